/*
 * Runs FolderPhotoActivity and FolderVideoActivity against files written into a fresh storage root
 * from MediaTestSupport. It waits with idleUntil until the folder grid shows the expected names
 * and counts. Each screen is started with a hide target that must travel on to the screen a row
 * opens. The tests cover filtering photos from videos, the refresh button's spin while a rescan
 * runs, how a rescan updates ActiveFileStore rows, and the empty-storage help texts.
 */
package com.jalrito.secret.gallery.ui;

import static com.jalrito.secret.gallery.ui.MediaTestSupport.file;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.idleUntil;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.row;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.storage;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.ActiveFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.gallery.files.ActiveFileStore;

@RunWith(RobolectricTestRunner.class)
public class FolderScreensTest {
    /**
     * Storage root of the current test, reset in setUp.
     */
    private File root;

    @Before
    public void setUp() {
        root = storage();
    }

    private <T extends Activity> T start(Class<T> screen) {
        // Every screen gets the same hide target, so the tests can check that it is passed on
        // unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", "/hidden/target");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler);
    }

    private static View refresh(Activity a) {
        // The refresh button is the action view of the toolbar menu item; its animation is present
        // only while a scan runs.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh).getActionView();
    }

    /** Waits until the grid shows exactly these folder names. */
    private static void awaitFolders(Activity a, String... names) {
        // texts lists the grid's folder names in display order, so both the set and the order must
        // match.
        idleUntil(() -> texts(list(a), R.id.text).equals(Arrays.asList(names)));
    }

    @Test
    public void photoFoldersAreScannedCountedRefreshedAndOpened() throws Exception {
        // Two photos in DCIM/Camera, one in Pictures, and a video that the photo scan must leave
        // out.
        file(new File(root, "DCIM/Camera"), "a.jpg", 10, 1000);
        file(new File(root, "DCIM/Camera"), "b.png", 10, 1000);
        file(new File(root, "Pictures"), "c.jpg", 10, 1000);
        file(new File(root, "Movies"), "v.mp4", 10, 1000);

        FolderPhotoActivity screen = start(FolderPhotoActivity.class);
        awaitFolders(screen, "Camera", "Pictures");
        // Counts follow the grid order: Camera has 2 and Pictures has 1.
        assertEquals(Arrays.asList("2", "1"), texts(list(screen), R.id.text_number));
        assertNull(refresh(screen).getAnimation());

        // A new file appears only after refresh, which raises the Pictures count from 1 to 2.
        file(new File(root, "Pictures"), "d.jpg", 10, 1000);
        refresh(screen).performClick();
        // The button spins while the rescan runs and stops once the counts are updated.
        assertNotNull(refresh(screen).getAnimation());
        idleUntil(() -> texts(list(screen), R.id.text_number).equals(Arrays.asList("2", "2")));
        assertNull(refresh(screen).getAnimation());

        row(list(screen), R.id.text, "Camera").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        // The folder is passed as its absolute path.
        assertEquals(new File(root, "DCIM/Camera").getAbsolutePath(), next.getStringExtra("INTENT_KEY_FOLDER_MODEL"));
        assertEquals("/hidden/target", next.getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET"));
    }

    @Test
    public void videoFoldersListOnlyVideosAndOpenTheVideoScreen() throws Exception {
        file(new File(root, "Movies"), "v.mp4", 10, 1000);
        file(new File(root, "Movies"), "w.mkv", 10, 1000);
        // A photo in DCIM must not show up on the video screen.
        file(new File(root, "DCIM"), "a.jpg", 10, 1000);

        FolderVideoActivity screen = start(FolderVideoActivity.class);
        awaitFolders(screen, "Movies");
        // mp4 and mkv are both counted as videos.
        assertEquals(Arrays.asList("2"), texts(list(screen), R.id.text_number));

        row(list(screen), R.id.text, "Movies").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(root, "Movies").getAbsolutePath(), next.getStringExtra("INTENT_KEY_FOLDER_MODEL"));
        assertEquals("/hidden/target", next.getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET"));
    }

    /** A rescan drops a deleted file and replaces, not duplicates, the row of a changed one. */
    @Test
    public void rescanDropsDeletedFilesAndKeepsOneRowPerChangedFile() throws Exception {
        File a = file(new File(root, "Pictures"), "a.jpg", 10, 1000);
        File b = file(new File(root, "Pictures"), "b.jpg", 10, 1000);
        FolderPhotoActivity screen = start(FolderPhotoActivity.class);
        awaitFolders(screen, "Pictures");

        b.delete();
        // Rewrites a.jpg with size 30 and time argument 2000, so the rescan has to update its row.
        file(a.getParentFile(), "a.jpg", 30, 2000);
        refresh(screen).performClick();
        idleUntil(() -> texts(list(screen), R.id.text_number).equals(Arrays.asList("1")));

        List<ActiveFile> rows = ActiveFileStore.getImageFiles(RuntimeEnvironment.getApplication());
        // Exactly one row is left: b.jpg's row is gone, and a.jpg's row was not added twice.
        assertEquals(1, rows.size());
        assertEquals(a.getAbsolutePath(), rows.get(0).getFilePath());
        // The time argument 2000 comes back as 2000000, so the helper's value is scaled by 1000
        // before it is stored.
        assertEquals(2000000L, (long) rows.get(0).getLastModified());
        assertEquals(30L, (long) rows.get(0).getSize());
    }

    /** "Please wait" while the first scan runs, then the no-photos help once it found none. */
    @Test
    public void emptyStorageShowsWaitThenHelp() {
        // Only onCreate runs, so the first scan has not reported yet and the help still reads
        // please_wait.
        FolderPhotoActivity screen = Robolectric.buildActivity(FolderPhotoActivity.class).create().get();
        TextView help = screen.findViewById(R.id.help_no);
        assertEquals(screen.getString(R.string.please_wait), help.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.sub_help_no).getVisibility());

        // Once the scan finds no photos, the help switches to help_no_photo, the empty layout
        // replaces the list, and the sub-help appears.
        idleUntil(() -> help.getText().toString().equals(screen.getString(R.string.help_no_photo)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerview).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_help_no).getVisibility());
    }
}
