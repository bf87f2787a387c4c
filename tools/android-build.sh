#!/usr/bin/env bash
# Run by Maven (generate-sources), from the project folder: unpacks the AARs that Maven copied to
# target/aar, converts the support-library ones to androidx, puts their classes on the class paths,
# links src/main/res with their resources through Debian's aapt (R classes and target/resources.ap_),
# and tells Robolectric where the linked resources are.
set -euo pipefail
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/x"
res=() packages=(com.mopub.mobileads)
for aar in "$t"/aar/main/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/x/$name
  if [ ! -d "$dir" ]; then
    case $name in
      core-0.9*|commons-0.9*|library-1.4.2|glide-4.9.0|gifdecoder-4.9.0)
        java -cp "$JETIFIER_CLASSPATH" tools/Jetify.java "$aar" "$t/aar/x/$name.aar"
        aar=$t/aar/x/$name.aar ;;
    esac
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes"
    done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$t/aar/x/test.jar" && unzip -qo "$t/aar/x/test.jar" -x 'META-INF/*' -d "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK_RES" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jalrito.secret.gallery
EOT
