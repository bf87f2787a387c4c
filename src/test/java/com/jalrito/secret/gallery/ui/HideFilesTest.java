/*
 * Drives the photo grid screen under Robolectric through hiding photos. setUp stores two photos in
 * a Pics folder, makes two hidden folders, and opens PhotoActivity on Pics with Private Photos as
 * its hide target. Each test selects a photo with lockFirstPhoto and then picks or creates a
 * folder in the dialogs that follow. It then runs the started ExecuteService job in place with
 * runService and checks the job's intent extras, the moved file and the remaining grid. The
 * back-button tests read the log Robolectric captures to tell whether an interstitial was shown.
 */
package com.jalrito.secret.gallery.ui;

import static com.jalrito.secret.gallery.ui.MediaTestSupport.dialog;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.file;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.idle;

import static com.jalrito.secret.gallery.ui.MediaTestSupport.layout;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.row;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.storage;
import static com.jalrito.secret.gallery.ui.MediaTestSupport.storedPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.banner.SessionManager;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.storage.HexConverter;

@RunWith(RobolectricTestRunner.class)
public class HideFilesTest {
    private File pics;
    /**
     * privatePhotos is the target passed in the intent, so the folder dialog starts with it
     * marked; images is the folder the tests switch to or clash with.
     */
    private File privatePhotos;
    private File images;
    private PhotoActivity screen;

    @Before
    public void setUp() throws Exception {
        File root = storage();
        // Both hidden folders sit under HideFileManager.photoDir so the folder dialog can list
        // them; mkdirs also makes any missing parent directories.
        privatePhotos = new File(root, HideFileManager.photoDir + "/Private Photos");
        images = new File(root, HideFileManager.photoDir + "/Images");
        privatePhotos.mkdirs();
        images.mkdirs();
        pics = new File(root, "Pics");
        storedPhoto(file(pics, "a.jpg", 10, 1000));
        storedPhoto(file(pics, "b.jpg", 10, 1000));
        // The folder extra chooses which folder the grid shows, and the hide-target extra chooses
        // the folder that is preselected in the dialog, as the first test asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("INTENT_KEY_FOLDER_MODEL", pics.getAbsolutePath())
                .putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", privatePhotos.getAbsolutePath());
        screen = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        idle();
    }

    /** The photo cells of the grid, in list order (ad rows left out). */
    private List<View> cells() {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // A RecyclerView has child views only after a layout pass, so the list is laid out before
        // its children are counted.
        layout(list);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an image_check view are dropped; in the first test the first remaining
            // cell is a.jpg, as the INTENT_FILES extra shows.
            if (list.getChildAt(i).findViewById(R.id.image_check) != null) cells.add(list.getChildAt(i));
        }
        return cells;
    }

    private static String title(MaterialDialog dialog) {
        return dialog.getTitleView().getText().toString();
    }

    private static boolean marked(RecyclerView folders, String name) {
        // The row is found by the text of its fileName view, and its current radio button tells
        // whether that folder is the chosen target.
        return ((RadioButton) row(folders, R.id.fileName, name).findViewById(R.id.current)).isChecked();
    }

    /** Selects the first photo and opens the hide dialog of the lock button. */
    private MaterialDialog lockFirstPhoto() {
        cells().get(0).performClick();
        idle();
        screen.findViewById(R.id.fab).performClick();
        idle();
        return dialog();
    }

    /**
     * Runs the job the screen started. Robolectric hands ResultReceiver results over on the
     * sending thread, so the job runs on the main thread here instead of the service's worker.
     */
    private Intent runService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ExecuteService> service = Robolectric.buildService(ExecuteService.class, intent).create();
        // onHandleIntent is looked up on IntentService, where it is declared; it is protected, so
        // setAccessible is needed before invoke, and invoking it on the ExecuteService instance
        // runs that subclass's override.
        Method job = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        job.setAccessible(true);
        job.invoke(service.get(), intent);
        // Destroying closes the service lifecycle that the controller began with create.
        service.destroy();
        idle();
        // The started intent is returned so tests can check the extras the screen put on the job.
        return intent;
    }

    private void click(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        idle();
    }

    @Test
    public void doneHidesTheSelectionIntoTheChosenFolderAndOpensIt() throws Exception {
        MaterialDialog folders = lockFirstPhoto();
        assertEquals("Select folder", title(folders));
        RecyclerView rows = folders.getRecyclerView();
        layout(rows);
        // Private Photos starts marked because it is the hide target from setUp, and clicking the
        // Images row moves the single mark.
        assertTrue(marked(rows, "Private Photos"));
        assertFalse(marked(rows, "Images"));
        row(rows, R.id.fileName, "Images").performClick();
        layout(rows);
        assertTrue(marked(rows, "Images"));
        assertFalse(marked(rows, "Private Photos"));

        // The positive button only queues the job behind a progress dialog; nothing moves until
        // runService executes it.
        click(folders, DialogAction.POSITIVE);
        assertEquals("Processing photos", title(dialog()));
        Intent job = runService();
        assertEquals("HIDE", job.getStringExtra("HIDE_OR_UNHIDE"));
        assertEquals(FileTypes.typePhoto, job.getStringExtra("TYPE_FILE"));
        assertEquals(Arrays.asList(new File(pics, "a.jpg").getAbsolutePath()), job.getStringArrayListExtra("INTENT_FILES"));
        assertEquals(images.getAbsolutePath(), job.getStringExtra("INTENT_TARGET_HIDE_FOLDER"));

        // After the job, a.jpg is gone from Pics and exists in Images under its hex-encoded name
        // with .hf appended, leaving b.jpg as the only cell.
        assertFalse(new File(pics, "a.jpg").exists());
        assertTrue(new File(images, HexConverter.encodeHex("a.jpg") + ".hf").isFile());
        assertEquals(1, cells().size());
        MaterialDialog result = dialog();
        // The result title ends with a done/total count, here 1 of the 1 selected file, and the
        // dialog lists one entry.
        assertTrue(title(result).endsWith(" 1/1"));
        assertEquals(1, result.getRecyclerView().getAdapter().getItemCount());

        // The result dialog's positive button opens the hidden folder that was chosen, with
        // FLAG_ACTIVITY_CLEAR_TOP set on the intent.
        click(result, DialogAction.POSITIVE);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HidePhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(images.getAbsolutePath(), next.getStringExtra("INTENT_KEY_HIDE_FOLDER_MODEL"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** With two hidden folders, a new one costs a rewarded ad; the files then go into it. */
    @Test
    public void createFolderAfterTheRewardedAdHidesIntoTheNewFolder() throws Exception {
        // The negative button of the folder dialog is the create-folder path; without premium it
        // first leads to the rewarded-ad prompt.
        click(lockFirstPhoto(), DialogAction.NEGATIVE);
        MaterialDialog reward = dialog();
        assertEquals(screen.getString(R.string.watching_ad_create), title(reward));
        click(reward, DialogAction.POSITIVE);

        MaterialDialog create = dialog();
        // Accepting the ad replaces the prompt with a separate create dialog, which is why the two
        // must not be the same object.
        assertNotSame(reward, create);
        assertEquals("Create folder", title(create));
        create.getInputEditText().setText("Trips");
        click(create, DialogAction.POSITIVE);

        // The new folder is made under the same parent as images, and the hide job starts right
        // after creation without another tap.
        File trips = new File(images.getParentFile(), "Trips");
        assertTrue(trips.isDirectory());
        Intent job = runService();
        assertEquals(trips.getAbsolutePath(), job.getStringExtra("INTENT_TARGET_HIDE_FOLDER"));
        // Only a.jpg was selected, so the new folder holds exactly one file after the job.
        assertEquals(1, trips.list().length);
    }

    /** Premium skips the ad; a name already in use is refused and nothing is hidden. */
    @Test
    public void premiumCreatesWithoutAdAndAnExistingNameIsRefused() {
        // Premium is stored before the button press, so the negative button goes straight to the
        // create dialog.
        new AppSettings(RuntimeEnvironment.getApplication()).setPremium(true);
        click(lockFirstPhoto(), DialogAction.NEGATIVE);
        MaterialDialog create = dialog();
        assertEquals("Create folder", title(create));
        create.getInputEditText().setText("Images");
        click(create, DialogAction.POSITIVE);

        // The name Images is already taken, so creation is refused with a toast, no job is queued,
        // and the photo stays in Pics.
        assertEquals(screen.getString(R.string.message_create_folder_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(new File(pics, "a.jpg").exists());
    }

    private static boolean interstitialShown() {
        // An ad counts as shown when an INFO entry under the tag Answers has a message starting
        // with this prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            if (item.type == Log.INFO && item.msg.startsWith("Ads {name=INTERSTITIAL_")) return true;
        }
        return false;
    }

    @Test
    public void backShowsTheReadyInterstitialThenLeaves() {
        screen.onBackPressed();
        // Back does not finish at once while an interstitial is ready; the screen finishes only
        // once the looper has run after the ad.
        assertFalse(screen.isFinishing());
        assertTrue(interstitialShown());
        idle();
        assertTrue(screen.isFinishing());
    }

    /** Right after an ad the session holds the next one back, and back leaves at once. */
    @Test
    public void backDuringAnAdSessionLeavesWithoutAd() {
        new SessionManager(RuntimeEnvironment.getApplication()).startSession();
        screen.onBackPressed();
        // The check runs without idling, so the finish happened synchronously inside
        // onBackPressed.
        assertTrue(screen.isFinishing());
        assertFalse(interstitialShown());
    }
}
