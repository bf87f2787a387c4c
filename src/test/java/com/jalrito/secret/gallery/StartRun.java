/*
 * Asks the package manager for this package's single MAIN/LAUNCHER activity and builds it through
 * full setup. It keeps following the activity each screen starts while that screen is finishing.
 * settle() runs the main looper and also sleeps in real time, so work on other threads can post
 * back before each check. The last screen's decor view is drawn into an ARGB bitmap, and texts()
 * walks the shown view tree depth-first.
 */
package com.jalrito.secret.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Opens the app the way a user does: the launcher activity of the manifest, with the real
 * application class, following the activities it starts. The screen reached is drawn to
 * target/screen.png and its visible texts go to target/screen.txt. Runs only on request:
 * mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
        // Exactly one launcher entry is required, so the starting screen is not chosen at random.
        assertEquals(1, launchers.size());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, launchers.get(0).activityInfo.name);
        Activity screen = null;
        while (intent != null) {
            // The class comes from the intent's component, and the intent itself is passed along,
            // so each hop builds the activity the previous one asked for, with its extras.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            // A screen that finished during setup hands off to the activity it started. The loop
            // stops at the first screen still open, or when a finished screen started nothing and
            // getNextStartedActivity returns null.
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }

        View root = screen.getWindow().getDecorView();
        // The bitmap is sized from the decor view's layout, which follows the qualifiers in
        // @Config. Native graphics mode makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(new File("target", "screen.txt"), "UTF-8")) {
            txt.println("Screen: " + screen.getClass().getName());
            texts(root, txt);
        }
    }

    /** Lets posted work (image loading, ads) finish. */
    private static void settle() throws InterruptedException {
        // Forty rounds of idling with 50 ms real sleeps give background threads about two seconds
        // to post back. The final idle runs whatever the last sleep let them post.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void texts(View view, PrintWriter out) {
        // A view that is not shown is skipped with its whole subtree, since isShown is false when
        // any ancestor is hidden. Empty texts are not written.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
