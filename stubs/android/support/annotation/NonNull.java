// Stand-in for the support library's @NonNull (support-annotations is not served here): Glide 4.9.0's
// annotation processor writes it into the generated GlideApp classes.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
