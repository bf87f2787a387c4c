/*
 * Shared Robolectric setup and helpers for the main-screen tests. Before each test `mountStorage`
 * mounts the default external directory, gives it sizes through `ShadowStatFs` and rebuilds the
 * app's volume list. Subclasses then create hidden folders with `hidden`, start the activity with
 * `startMain` and read the current tab's rows through `folderRows` and `folderNames`. `TwoVolumes`
 * and `addSecondVolume` work together to add a second volume; the shadow reads a static field that
 * `addSecondVolume` sets.
 */
package com.jalrito.secret.gallery.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrito.secret.gallery.R;

import app.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** One mounted storage volume with a size, as the storage scan needs, and helpers for the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTestBase {
    /**
     * The mounted primary volume, set again before each test.
     */
    protected File volume;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        volume = Environment.getExternalStorageDirectory();
        // Registers 1000 total blocks with 500 free and 500 available for the volume's path, so
        // size queries on it return numbers.
        ShadowStatFs.registerStats(volume, 1000, 500, 500);
        // The volume list is rebuilt after mounting; if it ran earlier, the scan would not see the
        // mounted directory.
        StorageUtils.refreshVolumes(RuntimeEnvironment.getApplication());
    }

    /**
     * A second, removable volume, found through the app's external files dirs; the test needs
     * {@code @Config(shadows = TwoVolumes.class)}.
     */
    protected File addSecondVolume() {
        // The second volume sits next to the primary one, and the field must be set before
        // `refreshVolumes` because the shadow reads it during that scan.
        TwoVolumes.second = new File(volume.getParentFile(), "sdcard1");
        TwoVolumes.second.mkdirs();
        StorageUtils.refreshVolumes(RuntimeEnvironment.getApplication());
        return TwoVolumes.second;
    }

    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        /**
         * Static so that the shadow instance, which Robolectric creates, can see the path set by
         * the test; it stays null unless `addSecondVolume` runs.
         */
        static File second;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Returns the primary app files dir plus a path with the same app-specific layout
            // under the second volume, so that the scan sees two volumes.
            return new File[] {getExternalFilesDir(type),
                    new File(second, "Android/data/com.jalrito.secret.gallery/files/" + type)};
        }
    }

    /** type 1 = videos, 2 = photos. */
    protected File hidden(File vol, int type, String name) {
        // Hidden folders live at `<volume>/.SG_DoNotDelete/<type>/<name>`; the `File` is only
        // built here, and callers make it or check it.
        return new File(vol, ".SG_DoNotDelete/" + type + "/" + name);
    }

    protected MainActivity startMain() {
        // `setup` takes the activity through create, start and resume, and `idle` then runs work
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task that is queued on the paused main looper, so posted UI work and dialog
        // callbacks finish before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows tab 0 (Video) or 1 (Photo). */
    protected static void showTab(MainActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // Draining the looper lets the page change and its listeners finish before the tab is
        // read.
        idle();
    }

    /** The folder rows of the current tab, laid out. */
    protected static List<View> folderRows(MainActivity activity) {
        // Reads the fragment of the current page, so callers must switch tabs with `showTab`
        // first.
        RecyclerView recycler = activity.getCurrentFragment().getView().findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A fixed 1080x4000 layout makes the RecyclerView create its rows; only rows that fit in
        // that height are returned.
        recycler.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    protected static List<String> folderNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : folderRows(activity)) {
            // Each row's label is read from its `R.id.text` view, in list order.
            names.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    /** Whether a TextView under root shows text. */
    protected static boolean showsText(View root, String text) {
        // Depth-first search that returns true at the first exact text match; views that are
        // neither a `TextView` nor a `ViewGroup` yield false.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
