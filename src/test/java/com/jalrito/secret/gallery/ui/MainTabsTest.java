/*
 * Checks how the main screen's two tabs list hidden folders and what the FAB menu's hide-file
 * entry does on each tab. Folders are made on the mounted volume before the activity starts, and
 * the tests then read row names or the intent that was started. `tapHideFile` expands the FAB menu
 * before clicking hide-file, the same order the create-folder tests use. They also cover the case
 * with no folder, and that the FAB labels follow the current tab and the menu closes on a page
 * change.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrito.secret.gallery.R;

import app.gallery.files.HideFileManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTabsTest extends MainScreenTestBase {

    private static void tapHideFile(MainActivity activity) {
        // The hide-file button is reached only after the menu label expands the FAB menu.
        activity.findViewById(R.id.menu_label).performClick();
        activity.findViewById(R.id.hide_file).performClick();
        idle();
    }

    @Test
    public void tabsListTheHiddenFoldersOnStorageInNameOrder() {
        // the default folders made at first start, plus one whose name starts in lower case
        HideFileManager.createVideoFolders(RuntimeEnvironment.getApplication());
        HideFileManager.createPhotoFolders(RuntimeEnvironment.getApplication());
        // The lower-case "album" sorts before "Images", so the ordering ignores case.
        hidden(volume, 2, "album").mkdirs();

        MainActivity activity = startMain();

        // The video tab is shown first, so these are the type 1 folders.
        assertEquals(Arrays.asList("Movies", "Private videos"), folderNames(activity));
        showTab(activity, 1);
        assertEquals(Arrays.asList("album", "Images", "Private Photos"), folderNames(activity));
    }

    @Test
    public void hideFileOpensTheFilePickerForTheTabsFirstFolder() {
        hidden(volume, 1, "Zoo").mkdirs();
        // "beach" is picked over "Zoo", so the first folder is the first in case-insensitive name
        // order.
        hidden(volume, 1, "beach").mkdirs();
        hidden(volume, 2, "Receipts").mkdirs();
        MainActivity activity = startMain();

        tapHideFile(activity);
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderVideoActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(hidden(volume, 1, "beach").getAbsolutePath(),
                videos.getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET"));

        showTab(activity, 1);
        tapHideFile(activity);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderPhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(hidden(volume, 2, "Receipts").getAbsolutePath(),
                photos.getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET"));
    }

    @Test
    public void hideFileWithoutAFolderAsksForOne() {
        MainActivity activity = startMain();

        tapHideFile(activity);

        // With no folder on the tab no activity is started, and a prompt to create one is shown in
        // the window instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.please_create_folder)));
    }

    @Test
    public void theFabMenuNamesTheCurrentTabAndClosesWhenThePageChanges() {
        MainActivity activity = startMain();
        showTab(activity, 1);
        activity.findViewById(R.id.menu_label).performClick();
        // Both FAB labels join the action and the tab's name with a space, here for the photo tab.
        assertEquals(activity.getString(R.string.hide_file) + " " + activity.getString(R.string.photo),
                ((TextView) activity.findViewById(R.id.hide_file_title)).getText().toString());
        assertEquals(activity.getString(R.string.create_folder) + " " + activity.getString(R.string.photo),
                ((TextView) activity.findViewById(R.id.fab_title)).getText().toString());

        showTab(activity, 0);

        // Changing the page collapses the FAB menu and hides its background layer.
        assertEquals(View.GONE, activity.findViewById(R.id.fabBGLayout).getVisibility());
    }
}
