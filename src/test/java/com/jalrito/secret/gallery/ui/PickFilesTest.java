/*
 * Drives the video picking screen for one folder. Before each test, three stored videos are set up
 * with distinct sizes, times and name case; start() then opens the screen on their folder. The
 * helpers read row titles, check marks, toolbar checks and the selection bar. The tests cover the
 * stored sort and menu re-sorts, selecting files, and hiding a picked video into a new folder on a
 * second volume, with the hide job run by hand on the test thread.
 */
package com.jalrito.secret.gallery.ui;

import static com.jalrito.secret.gallery.ui.MediaTestSupport.dialog;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.file;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.idle;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.row;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.stored;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.storage;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;

@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {
    /**
     * Values written here before start() are what the screen reads when it opens; afterwards they
     * show what the screen stored.
     */
    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
    private File folder;
    private VideoActivity screen;

    @Before
    public void setUp() throws Exception {
        // Sizes 30, 10 and 20 bytes and times 2000, 3000 and 1000 seconds give each sort a
        // different order, and the capital C shows whether names are compared ignoring case.
        folder = new File(storage(), "Movies");
        stored(file(folder, "b.mp4", 30, 2000), FileTypes.typeVideo);
        stored(file(folder, "a.mp4", 10, 3000), FileTypes.typeVideo);
        stored(file(folder, "C.mp4", 20, 1000), FileTypes.typeVideo);
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("INTENT_KEY_FOLDER_MODEL", folder.getAbsolutePath());
        // setup() takes the activity through create, start and resume; the idle then runs posted
        // work, such as filling the list, before any test reads rows.
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recycler);
    }

    /**
     * Compares the titles of the laid-out rows, top to bottom, with the given titles; rows that
     * have no text view are left out.
     */
    private void assertOrder(String... titles) {
        assertEquals(Arrays.asList(titles), texts(list(), R.id.text));
    }

    /**
     * Reads the check state of a sort or order item in the toolbar menu; the screen keeps it in
     * step with the stored choice.
     */
    private boolean checked(int itemId) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isChecked();
    }

    private ActionBarContextView selectionBar() {
        return screen.findViewById(R.id.action_mode_bar);
    }

    private String selectionTitle() {
        return selectionBar().getTitle().toString();
    }

    /** Picks an item of the selection bar's menu, as a tap on it does. */
    private void selectionAction(int itemId) {
        // The bar's menu lives in its ActionMenuView child; the item must be visible, so a hidden
        // action fails the test instead of being run.
        ViewGroup bar = selectionBar();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                Menu menu = ((ActionMenuView) bar.getChildAt(i)).getMenu();
                assertTrue(menu.findItem(itemId).isVisible());
                // performIdentifierAction runs the item's handler as a tap would, and the idle
                // lets the rows redraw their check marks.
                menu.performIdentifierAction(itemId, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no selection menu");
    }

    private boolean shownChecked(String title) {
        return row(list(), R.id.text, title).findViewById(R.id.image_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void storedSortOrdersTheListAndAMenuChoiceResortsAndIsStored() {
        // Size descending gives b (30), C (20), a (10).
        settings.setSortBy("SORT_SIZE");
        settings.setOrderBy("DES");
        start();
        assertOrder("b.mp4", "C.mp4", "a.mp4");
        assertTrue(checked(R.id.size));
        assertTrue(checked(R.id.descending));

        // Name keeps the descending order and compares names ignoring case, so C comes before b
        // and a; a case-sensitive compare would put C last.
        shadowOf(screen).clickMenuItem(R.id.name);
        assertOrder("C.mp4", "b.mp4", "a.mp4");
        assertEquals("SORT_NAME", settings.getSortBy());

        shadowOf(screen).clickMenuItem(R.id.date);
        // Date ascending gives C (1000), b (2000), a (3000); descending then reverses that order.
        shadowOf(screen).clickMenuItem(R.id.ascending);
        assertOrder("C.mp4", "b.mp4", "a.mp4");
        shadowOf(screen).clickMenuItem(R.id.descending);
        assertOrder("a.mp4", "b.mp4", "C.mp4");
        // Each choice is stored at once, and exactly one sort item and one order item stay
        // checked.
        assertEquals("SORT_DATE", settings.getSortBy());
        assertEquals("DES", settings.getOrderBy());
        assertTrue(checked(R.id.date));
        assertFalse(checked(R.id.size));
        assertTrue(checked(R.id.descending));
        assertFalse(checked(R.id.ascending));
    }

    @Test
    public void tapOrLongPressSelectsAndSelectAllOrDeselectAllApplyToEveryFile() {
        start();
        assertOrder("a.mp4", "b.mp4", "C.mp4");

        // A long press starts the selection with b; the bar title counts selected files against
        // all three.
        assertTrue(row(list(), R.id.text, "b.mp4").performLongClick());
        idle();
        assertEquals("1/3 selected", selectionTitle());
        // While a selection is running, a plain tap adds the file to it.
        row(list(), R.id.text, "a.mp4").performClick();
        idle();
        assertEquals("2/3 selected", selectionTitle());
        assertTrue(shownChecked("a.mp4"));
        assertTrue(shownChecked("b.mp4"));
        assertFalse(shownChecked("C.mp4"));

        // Select all also marks C, which was never tapped; deselect all clears every mark but
        // leaves the bar showing 0/3.
        selectionAction(R.id.select_all);
        assertEquals("3/3 selected", selectionTitle());
        assertTrue(shownChecked("C.mp4"));

        selectionAction(R.id.deselect_all);
        assertEquals("0/3 selected", selectionTitle());
        assertFalse(shownChecked("a.mp4"));
        assertFalse(shownChecked("b.mp4"));
        assertFalse(shownChecked("C.mp4"));
    }

    /** A second volume, found through the app's external files dirs. */
    @Implements(className = "android.app.ContextImpl")
    public static class SecondVolume extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow itself, so the test sets the root before
         * the screen asks for the dirs.
         */
        static File root;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is the usual app dir on the main volume; the second places the same
            // kind of app path under root, so root shows up as a second volume.
            return new File[] {getExternalFilesDir(type), new File(root, "Android/data/x/files/" + type)};
        }
    }

    /**
     * With two volumes the new folder's volume is picked from a list; Done hides into that
     * folder and, after the result, opens it.
     */
    @Test
    @Config(shadows = SecondVolume.class)
    public void newFolderOnAPickedVolumeReceivesTheHiddenVideo() throws Exception {
        // sdcard1 is created next to the external storage dir, two levels above the Movies folder.
        SecondVolume.root = new File(folder.getParentFile().getParentFile(), "sdcard1");
        SecondVolume.root.mkdirs();
        // The volumes are read again, so the list now holds both the main storage and sdcard1.
        storage();
        start();
        row(list(), R.id.text, "a.mp4").performClick();
        screen.findViewById(R.id.fab).performClick();
        idle();
        // In the first dialog the negative button leads to naming a new folder; with two volumes,
        // confirming the name brings up a list of volumes.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        dialog().getInputEditText().setText("Clips");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        MaterialDialog volumes = dialog();
        assertEquals("Create folder \"Clips\" in", volumes.getTitleView().getText().toString());
        // Tapping sdcard1's row creates Clips in that volume's video dir and starts the hide job
        // as a service.
        row(volumes.getRecyclerView(), R.id.fullPath, SecondVolume.root.getAbsolutePath()).performClick();
        idle();
        File clips = new File(SecondVolume.root, HideFileManager.videoDir + "/Clips");
        assertTrue(clips.isDirectory());

        // Robolectric only records started services, so the job intent is taken from the record
        // and handed to the service by hand.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileTypes.typeVideo, job.getStringExtra("TYPE_FILE"));
        assertEquals(clips.getAbsolutePath(), job.getStringExtra("INTENT_TARGET_HIDE_FOLDER"));
        // Only create() is called, so the IntentService's own worker never receives the intent.
        ServiceController<ExecuteService> service = Robolectric.buildService(ExecuteService.class, job).create();
        // ResultReceiver results arrive on the sending thread here, so the job runs on this one.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        // onHandleIntent is protected, so reflection is used to call it directly.
        handle.setAccessible(true);
        handle.invoke(service.get(), job);
        service.destroy();
        idle();
        // After the job, a.mp4 is gone from the list and Clips holds exactly one entry.
        assertOrder("b.mp4", "C.mp4");
        assertEquals(1, clips.list().length);

        // The positive button of the result dialog opens the hidden-video screen on Clips.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HideVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clips.getAbsolutePath(), next.getStringExtra("INTENT_KEY_HIDE_FOLDER_MODEL"));
    }

    /** Tapping the only selected file again ends the selection. */
    @Test
    public void unselectingTheLastFileEndsTheSelection() {
        // With no selection running, a tap starts one, so the bar becomes visible.
        start();
        row(list(), R.id.text, "C.mp4").performClick();
        idle();
        assertEquals(View.VISIBLE, selectionBar().getVisibility());
        row(list(), R.id.text, "C.mp4").performClick();
        idle();
        assertFalse(shownChecked("C.mp4"));
        assertTrue(selectionBar().getVisibility() != View.VISIBLE);
    }
}
