/*
 * Exercises the main screen's create-folder flow under Robolectric: opening the FAB menu, typing a
 * name into the input dialog and checking where the hidden directory lands on disk.
 * `tapCreateFolder` and `enterName` are called in that order, and each one drains the main looper
 * so that the next dialog can be read as the latest one. The tests also cover a name that already
 * exists and a second storage volume, which adds a volume chooser after the name is entered. They
 * check when a rewarded-ad dialog is put in front of the name dialog and that premium users skip
 * it.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;

import app.gallery.files.HideFileManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainCreateFolderTest extends MainScreenTestBase {

    /** Opens the FAB menu and taps "create folder". */
    private static MaterialDialog tapCreateFolder(MainActivity activity) {
        // The FAB stays hidden until the menu label expands the menu, so the label must be clicked
        // before the create button.
        activity.findViewById(R.id.menu_label).performClick();
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The cast holds because every dialog this flow opens is a `MaterialDialog`; the ad dialog
        // in the rewarded test comes through this same path.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterName(MaterialDialog dialog, String name) {
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Draining the looper lets the folder creation and any follow-up dialog or toast happen
        // before the caller asserts.
        idle();
    }

    @Test
    public void createFolderTakesANameOf1To50CharactersAndCreatesItInTheCurrentTab() {
        MainActivity activity = startMain();
        // Tab 1 is the photo tab, so the folder is expected under type 2, not type 1.
        showTab(activity, 1);
        MaterialDialog dialog = tapCreateFolder(activity);
        assertEquals(activity.getString(R.string.create_folder), dialog.getTitleView().getText().toString());

        View create = dialog.getActionButton(DialogAction.POSITIVE);
        dialog.getInputEditText().setText("");
        assertFalse(create.isEnabled());
        dialog.getInputEditText().setText(new String(new char[51]).replace('\0', 'x'));
        assertFalse(create.isEnabled());
        dialog.getInputEditText().setText(new String(new char[50]).replace('\0', 'x'));
        assertTrue(create.isEnabled());
        enterName(dialog, "Trips");

        assertTrue(hidden(volume, 2, "Trips").isDirectory());
        assertFalse(hidden(volume, 1, "Trips").exists());
        // Reads the photo tab's rows after creation, so the new folder must appear in the list
        // without restarting the activity.
        assertEquals(Arrays.asList("Trips"), folderNames(activity));
    }

    @Test
    @Config(shadows = TwoVolumes.class)
    public void withTwoVolumesTheUserPicksWhereTheFolderGoes() {
        // The second volume must be registered before the activity starts, so that the storage
        // scan sees two volumes.
        File sd = addSecondVolume();
        MainActivity activity = startMain();
        enterName(tapCreateFolder(activity), "Clips");

        MaterialDialog volumes = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = volumes.getRecyclerView();
        // The RecyclerView only creates child rows once it is measured and laid out, so it gets an
        // exact 800x800 box; with two volumes, `getChildAt(1)` is the second volume.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        idle();

        // The test stays on tab 0, so the folder goes under type 1 (videos), and only on the
        // picked volume.
        assertTrue(hidden(sd, 1, "Clips").isDirectory());
        assertFalse(hidden(volume, 1, "Clips").exists());
        assertFalse(volumes.isShowing());
    }

    @Test
    public void anExistingNameIsReported() {
        // The hidden directory is made before start, so the app already lists "Clips" when the
        // same name is entered.
        hidden(volume, 1, "Clips").mkdirs();
        MainActivity activity = startMain();
        enterName(tapCreateFolder(activity), "Clips");

        assertEquals(activity.getString(R.string.message_create_folder_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromTheThirdFolderOnARewardedAdComesFirst() {
        // Creates the default video folders, which `MainTabsTest` expects to be "Movies" and
        // "Private videos", so the next one is the third and must go through the ad dialog.
        HideFileManager.createVideoFolders(RuntimeEnvironment.getApplication());
        MainActivity activity = startMain();

        MaterialDialog ad = tapCreateFolder(activity);
        assertEquals(activity.getString(R.string.watching_ad_create), ad.getTitleView().getText().toString());
        assertTrue(ad.getActionButton(DialogAction.POSITIVE).isEnabled());
        // Confirming the ad dialog opens the regular name dialog, which is then used like any
        // other create.
        ad.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.create_folder), name.getTitleView().getText().toString());
        enterName(name, "Third");
        assertTrue(hidden(volume, 1, "Third").isDirectory());
    }

    @Test
    public void aPremiumUserGetsNoRewardedAd() {
        // Premium is set in the settings before `startMain`, with the same two default folders, so
        // only the premium flag explains why the plain create dialog appears.
        new AppSettings(RuntimeEnvironment.getApplication()).setPremium(true);
        HideFileManager.createVideoFolders(RuntimeEnvironment.getApplication());
        MainActivity activity = startMain();

        MaterialDialog dialog = tapCreateFolder(activity);
        assertEquals(activity.getString(R.string.create_folder), dialog.getTitleView().getText().toString());
    }
}
