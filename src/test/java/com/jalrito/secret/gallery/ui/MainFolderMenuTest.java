/*
 * Drives the per-folder overflow menu on the main screen (rename, delete and unhide) and checks
 * the results on disk and in the folder list. `tapFolderMenu` opens a row's popup and clicks a
 * menu entry by its visible title, and `clickRow` lays out dialog lists so their rows exist before
 * they are clicked. The unhide test follows the whole path: the folder chooser dialog, the intent
 * handed to `ExecuteService`, running that service by hand, and the result dialog it leaves
 * behind. Failure cases cover a rename onto a name that is taken and an unhide without storage
 * read permission.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainFolderMenuTest extends MainScreenTestBase {

    /** Opens the menu of the folder in the given row and taps the item with the given title. */
    private static void tapFolderMenu(MainActivity activity, int row, int title) {
        folderRows(activity).get(row).findViewById(R.id.more_vert).performClick();
        idle();
        // The popup is not part of the activity's view tree, so it is fetched from the application
        // shadow as the latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(p);
            if (activity.getString(title).equals(item.getTitle().toString())) {
                list.performItemClick(null, p, list.getAdapter().getItemId(p));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /**
     * Depth-first search of the popup content for the first `ListView`; it returns null when the
     * tree has none, which `tapFolderMenu` would then fail on.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickRow(RecyclerView list, int row) {
        // Lays the list out at a fixed 800x2000 so that enough rows are created; `row` is a child
        // index among the laid-out rows, not an adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        list.getChildAt(row).performClick();
        idle();
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the text as UTF-8 and closes the stream with try-with-resources, even when
            // the write throws.
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void renameGivesTheHiddenFolderANewName() {
        hidden(volume, 1, "Old").mkdirs();
        MainActivity activity = startMain();

        tapFolderMenu(activity, 0, R.string.rename_folder);
        MaterialDialog dialog = latestDialog();
        // The rename dialog is prefilled with the folder's current name.
        assertEquals("Old", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Holiday");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertFalse(hidden(volume, 1, "Old").exists());
        assertTrue(hidden(volume, 1, "Holiday").isDirectory());
        assertEquals(Arrays.asList("Holiday"), folderNames(activity));
    }

    @Test
    public void deleteRemovesTheFolderWithItsFiles() throws IOException {
        hidden(volume, 2, "Keep").mkdirs();
        hidden(volume, 2, "Trash").mkdirs();
        write(new File(hidden(volume, 2, "Trash"), "a.jpg"), "jpeg");
        MainActivity activity = startMain();
        showTab(activity, 1);

        // Rows are in name order, so on the photo tab row 0 is "Keep" and row 1 is "Trash".
        tapFolderMenu(activity, 1, R.string.delete_folder);
        // The delete confirmation's positive button removes the folder together with the file
        // written into it.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertFalse(hidden(volume, 2, "Trash").exists());
        assertTrue(hidden(volume, 2, "Keep").isDirectory());
        assertEquals(Collections.singletonList("Keep"), folderNames(activity));
    }

    @Test
    public void unhideMovesEveryFileOfTheFolderIntoThePickedFolder() throws Exception {
        // Without this grant the chooser shows only an error, as the last test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File trip = hidden(volume, 2, "Trip");
        trip.mkdirs();
        // the tab hides plain photos found in a hidden folder as "<hex>.hf"
        write(new File(trip, "beach.jpg"), "sand");
        File target = new File(volume, "Restored");
        target.mkdirs();
        MainActivity activity = startMain();
        showTab(activity, 1);
        // Startup has already hidden the plain photo, so "beach.jpg" no longer exists under that
        // name before unhide begins.
        assertFalse(new File(trip, "beach.jpg").exists());

        tapFolderMenu(activity, 0, R.string.unhide_folder);
        MaterialDialog chooser = latestDialog();
        assertEquals(activity.getString(R.string.choose_folder_dialog), chooser.getTitleView().getText().toString());
        // The chooser keeps its positive button disabled until a folder has been navigated into.
        assertFalse(chooser.getActionButton(DialogAction.POSITIVE).isEnabled());
        clickRow(chooser.getRecyclerView(), 0);   // the storage volume
        clickRow(chooser.getRecyclerView(), 2);   // "Restored", after "Up" and the hidden ".SG_DoNotDelete"
        // After navigation the chooser's title shows the absolute path of the current folder.
        assertEquals(target.getAbsolutePath(), chooser.getTitleView().getText().toString());
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        MaterialDialog progress = latestDialog();
        assertEquals(activity.getString(R.string.process_photo), progress.getTitleView().getText().toString());
        // Starting the service only records the intent, so the test pulls it from the application
        // shadow to check its extras and run it itself.
        Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("UNHIDE", work.getStringExtra("HIDE_OR_UNHIDE"));
        assertEquals(target.getAbsolutePath(), work.getStringExtra("INTENT_TARGET_FOLDER"));
        ServiceController<ExecuteService> service = Robolectric.buildService(ExecuteService.class, work).create();
        // `onHandleIntent` is not public, so it is called through reflection, which runs the
        // unhide on the test thread before the result is checked.
        Method handle = ExecuteService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service.get(), work);
        service.destroy();
        idle();

        assertTrue(new File(target, "beach.jpg").isFile());
        // The hidden folder is left empty, with no ".hf" copy left behind.
        assertEquals(0, trip.list().length);
        assertFalse(progress.isShowing());
        MaterialDialog result = latestDialog();
        assertTrue(result.isShowing());
        // The title ends in " 1/1" for one file done out of one.
        assertTrue(result.getTitleView().getText().toString().endsWith(" 1/1"));
        MaterialSimpleListAdapter rows = (MaterialSimpleListAdapter) result.getRecyclerView().getAdapter();
        // The result list holds one row per processed file, named by the restored file name.
        assertEquals(1, rows.getItemCount());
        assertEquals("beach.jpg", rows.getItem(0).getContent().toString());
        clickRow(result.getRecyclerView(), 0);
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRenameThatFailsIsReported() throws IOException {
        hidden(volume, 1, "Old").mkdirs();
        hidden(volume, 1, "Taken").mkdirs();
        // "Taken" already exists and is not empty, so renaming "Old" to it must fail and leave
        // "Old" in place.
        write(new File(hidden(volume, 1, "Taken"), "clip.mp4.hf"), "mp4");
        MainActivity activity = startMain();

        tapFolderMenu(activity, 0, R.string.rename_folder);
        latestDialog().getInputEditText().setText("Taken");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(activity.getString(R.string.message_rename_folder_error), ShadowToast.getTextOfLatestToast());
        assertTrue(hidden(volume, 1, "Old").isDirectory());
    }

    @Test
    public void withoutStorageReadPermissionTheFolderPickerOnlyShowsAnError() {
        hidden(volume, 1, "Clips").mkdirs();
        MainActivity activity = startMain();

        tapFolderMenu(activity, 0, R.string.unhide_folder);

        MaterialDialog dialog = latestDialog();
        // Without the permission the chooser becomes an error dialog with no list at all.
        assertEquals(activity.getString(R.string.md_error_label), dialog.getTitleView().getText().toString());
        assertNull(dialog.getRecyclerView());
    }
}
