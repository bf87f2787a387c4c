/*
 * Builds hidden files as the app keeps them, hex-named .hf files plus HideFile rows. It opens
 * HidePhotoActivity or HideVideoActivity on their folder and works them through clicks, long
 * presses, menus and dialogs. Helpers lay the RecyclerView out to an exact large size, so every
 * file row becomes a child, and keep only ItemHolder rows. Some checks finish on the main looper
 * through idle(); the video test waits in real time for another thread with await() and the log.
 * The unhide tests drive the folder chooser fragment, run the ExecuteService job that was started,
 * and check the disk, the store and the updated list.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.banner.recycler.ItemHolder;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.utilscommon.prefs.AppSettings;

import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.gallery.files.HideFileRepository;
import app.storage.HexConverter;
import app.storage.StorageUtils;
import folder.chooser.FolderChooserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The hidden-folder screens: list, open, delete, unhide, add and back. */
@RunWith(RobolectricTestRunner.class)
public class HiddenBrowseTest {
    /**
     * The Robolectric application, used as context for the stores, strings and system services.
     */
    private Application app;
    /**
     * Stored sort settings and the premium flag, which the screens read.
     */
    private AppSettings prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front, so the screens do not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // each test has its own external storage, mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers StatFs figures for the mounted root before StorageUtils rereads its volumes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        StorageUtils.refreshVolumes(app);
        prefs = new AppSettings(app);
    }

    private static File folder(String typeDir, String name) {
        // Folders sit under the storage root by type directory, for example the photo or video
        // directory, then the album name.
        File folder = new File(Environment.getExternalStorageDirectory(), typeDir + "/" + name);
        folder.mkdirs();
        return folder;
    }

    /** A hidden file as the app keeps it: "<hex of name>.hf" on disk and its HideFile row. */
    private HideFile hide(File folder, String name, String type, int size, long modified) throws IOException {
        // The on-disk name is the hex of the title plus .hf, and the row keeps the readable title.
        File file = new File(folder, HexConverter.encodeHex(name) + ".hf");
        // Contents are zero bytes of the given size, so size sorting and the later length check
        // have known values.
        Files.write(file.toPath(), new byte[size]);
        HideFile row = new HideFile();
        row.setFilePath(file.getAbsolutePath());
        row.setTitle(name);
        row.setSize((long) size);
        row.setLastModified(modified);
        row.setType(type);
        // The folder is recorded on the row, so listing by folder finds it, and a file in "Other"
        // stays out of "Album".
        row.setFolderDirect(folder.getAbsolutePath());
        HideFileRepository.insertHideFile(app, row);
        return row;
    }

    private <T extends Activity> T open(Class<T> screen, File folder) {
        Intent intent = new Intent(app, screen).putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", folder.getAbsolutePath());
        // setup runs create, start and resume; the idle afterwards lets the posted list loading
        // finish.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls in real time for up to 20 s in 20 ms steps. It never idles the main looper, so it
        // only waits for work done on other threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void layout(RecyclerView list) {
        // An exact 480 by 8000 pixel layout is tall enough for every row in these tests, so each
        // one becomes a child that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    /** The file rows on screen in list order, ad rows left out. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Ad rows use a holder that is not an ItemHolder, so they drop out here.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof ItemHolder) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) titles.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        return titles;
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Depth-first search in child order that returns the first view of the type, or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The bar a long press opens, and its menu. */
    private static ActionBarContextView selectionBar(Activity activity) {
        // The contextual bar is attached to the window's decor view, not to the content layout, so
        // the search starts there.
        return find(activity.getWindow().getDecorView(), ActionBarContextView.class);
    }

    private static Menu selectionMenu(Activity activity) {
        return find(selectionBar(activity), ActionMenuView.class).getMenu();
    }

    private static MaterialDialog latestDialog() {
        // Returns the last dialog shown, cast to MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsFolderInStoredSortAndResorts() throws IOException {
        // Stored as size, descending: a (30), c (20), b (10). The row in "Other" stays out of the
        // list.
        prefs.setSortBy("SORT_SIZE");
        prefs.setOrderBy("DES");
        File album = folder(HideFileManager.photoDir, "Album");
        hide(album, "b.jpg", FileTypes.typePhoto, 10, 3L);
        hide(album, "a.jpg", FileTypes.typePhoto, 30, 1L);
        hide(album, "c.jpg", FileTypes.typePhoto, 20, 2L);
        hide(folder(HideFileManager.photoDir, "Other"), "d.jpg", FileTypes.typePhoto, 40, 4L);
        HidePhotoActivity activity = open(HidePhotoActivity.class, album);

        assertEquals(Arrays.asList("a.jpg", "c.jpg", "b.jpg"), titles(activity));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.size).isChecked());
        // Date descending by modified time: b (3), c (2), a (1).
        shadowOf(activity).clickMenuItem(R.id.date);
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), titles(activity));
        // Ascending keeps the date key and reverses the order, and both choices are written back
        // to the settings.
        shadowOf(activity).clickMenuItem(R.id.ascending);
        assertEquals(Arrays.asList("a.jpg", "c.jpg", "b.jpg"), titles(activity));
        assertEquals("SORT_DATE", prefs.getSortBy());
        assertEquals("ASC", prefs.getOrderBy());
    }

    @Test
    public void tapShowsPhotoInViewerAndHidesItOnReturnOrScreenOff() throws IOException {
        File album = folder(HideFileManager.photoDir, "Album");
        File hidden = new File(hide(album, "beach.jpg", FileTypes.typePhoto, 10, 1L).getFilePath());
        File shown = new File(album, "beach.jpg");
        HidePhotoActivity activity = open(HidePhotoActivity.class, album);

        // A tap restores the real name next to the hidden file and opens it through the app's
        // content provider with a read grant.
        rows(activity).get(0).performClick();
        assertTrue(shown.exists());
        assertFalse(hidden.exists());
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(125, viewer.requestCode);
        assertEquals(Intent.ACTION_VIEW, viewer.intent.getAction());
        assertEquals("com.jalrito.secret.gallery.provider", viewer.intent.getData().getAuthority());
        assertTrue(viewer.intent.getType().startsWith("image/"));
        assertTrue((viewer.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The viewer's result for request 125 hides the file again.
        shadowOf(activity).receiveResult(viewer.intent, Activity.RESULT_OK, null);
        assertTrue(hidden.exists());
        assertFalse(shown.exists());

        rows(activity).get(0).performClick();
        assertTrue(shown.exists());
        // The file is shown again; screen-off hides it too once idle delivers the broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(hidden.exists());
        assertFalse(shown.exists());
    }

    private static ActivityManager.RunningAppProcessInfo foreground(String process) {
        // A process entry marked foreground, used to fake which app is in front.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = process;
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return info;
    }

    private static boolean logged(String start) {
        // True when any captured log message starts with the prefix; the watcher's progress can be
        // seen only in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(start)) return true;
        }
        return false;
    }

    /** AppWatcher sees the player come to the front and leave it, and the video is hidden again. */
    @Test
    public void tapPlaysVideoAndHidesItWhenThePlayerLeaves() throws Exception {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's own process starts out in front.
        shadowOf(manager).setProcesses(Collections.singletonList(foreground(app.getPackageName())));
        File movies = folder(HideFileManager.videoDir, "Movies");
        final File hidden = new File(hide(movies, "clip.mp4", FileTypes.typeVideo, 10, 1L).getFilePath());
        File shown = new File(movies, "clip.mp4");
        HideVideoActivity activity = open(HideVideoActivity.class, movies);

        rows(activity).get(0).performClick();
        assertTrue(shown.exists());
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(125, player.requestCode);
        assertTrue(player.intent.getType().startsWith("video/"));

        // Waits until the watcher has logged a check, so it is running before the front process
        // changes.
        await(() -> logged(" processNames.size() : "));
        // Another process comes to the front, as if the player opened; the test waits until the
        // watcher logs its name.
        shadowOf(manager).setProcesses(Collections.singletonList(foreground("com.example.player")));
        await(() -> logged("appname : com.example.player"));
        // The app returns to the front, and the test waits in real time until the video is hidden
        // again.
        shadowOf(manager).setProcesses(Collections.singletonList(foreground(app.getPackageName())));
        await(hidden::exists);
        assertFalse(shown.exists());
    }

    @Test
    public void tapOnVanishedFileOnlyTellsSo() throws IOException {
        File album = folder(HideFileManager.photoDir, "Album");
        // The row stays, but its file is gone before the screen opens.
        new File(hide(album, "gone.jpg", FileTypes.typePhoto, 10, 1L).getFilePath()).delete();
        HidePhotoActivity activity = open(HidePhotoActivity.class, album);

        rows(activity).get(0).performClick();
        // Nothing is started; a toast with file_processed is the only response.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.file_processed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesSelectedFilesAndShowsEmptyHelp() throws IOException {
        File album = folder(HideFileManager.photoDir, "Trip");
        File first = new File(hide(album, "a.jpg", FileTypes.typePhoto, 10, 1L).getFilePath());
        File second = new File(hide(album, "b.jpg", FileTypes.typePhoto, 10, 2L).getFilePath());
        HidePhotoActivity activity = open(HidePhotoActivity.class, album);

        // A long press selects the first row and opens the bar, which counts selected rows against
        // all rows.
        rows(activity).get(0).performLongClick();
        idle();
        assertEquals("1/2 selected", selectionBar(activity).getTitle().toString());
        selectionMenu(activity).performIdentifierAction(R.id.select_all, 0);
        assertEquals("2/2 selected", selectionBar(activity).getTitle().toString());
        selectionMenu(activity).performIdentifierAction(R.id.delete, 0);
        // Delete asks for confirmation first; the positive button carries it out.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(HideFileRepository.findPhotosInFolder(app, album.getAbsolutePath()).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());
        // With no rows left, the empty layout replaces the list and shows help_add_photo.
        assertEquals(app.getString(R.string.help_add_photo),
                ((TextView) activity.findViewById(R.id.help_add)).getText().toString());
    }

    @Test
    public void unhideMovesSelectedVideoToChosenFolder() throws Exception {
        File movies = folder(HideFileManager.videoDir, "Movies");
        // A 4096-byte file, so the restored length shows the bytes came through whole.
        HideFile clip = hide(movies, "clip.mp4", FileTypes.typeVideo, 4096, 1L);
        hide(movies, "keep.mp4", FileTypes.typeVideo, 10, 2L);
        HideVideoActivity activity = open(HideVideoActivity.class, movies);

        rows(activity).get(0).performLongClick();
        idle();
        selectionMenu(activity).performIdentifierAction(R.id.unhide, 0);
        idle();
        // Unhide opens the folder chooser as a fragment registered under this tag.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("[MD_FOLDER_SELECTOR]");
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        String storage = Environment.getExternalStorageDirectory().getPath();
        int root = 0;
        while (!StorageUtils.getVolumes(app).get(root).path.equals(storage)) root++;
        layout(dialog.getRecyclerView());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(root).itemView.performClick();
        // The first click enters the storage, and the positive button chooses it as the target.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(app.getString(R.string.process_video), latestDialog().getTitleView().getText().toString());
        // The service intent is only recorded here, and the test runs it itself below.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals("UNHIDE", job.getStringExtra("HIDE_OR_UNHIDE"));
        assertEquals(storage, job.getStringExtra("INTENT_TARGET_FOLDER"));
        // The job runs on this thread: Robolectric hands results to the receiver on the sending one.
        Robolectric.buildIntentService(ExecuteService.class, job).create().handleIntent().destroy();
        // Lets the screen handle the results, dropping the row and updating the progress dialog.
        idle();

        File restored = new File(storage, "clip.mp4");
        assertTrue(restored.exists());
        assertEquals(4096, restored.length());
        assertFalse(new File(clip.getFilePath()).exists());
        // The hidden file and its row are gone, and only keep.mp4 is still listed.
        assertNull(HideFileRepository.loadHideFile(app, clip.getId()));
        assertEquals(Collections.singletonList("keep.mp4"), titles(activity));
        assertTrue(latestDialog().getTitleView().getText().toString().endsWith(" 1/1"));
    }

    /** Opens the unhide chooser for the first row and steps into the primary storage. */
    private MaterialDialog chooseStorageToUnhide(HideVideoActivity activity) {
        rows(activity).get(0).performLongClick();
        idle();
        selectionMenu(activity).performIdentifierAction(R.id.unhide, 0);
        idle();
        MaterialDialog dialog = chooser(activity);
        // Same index lookup as above, so the click lands on the primary storage row.
        int root = 0;
        while (!StorageUtils.getVolumes(app).get(root).path.equals(Environment.getExternalStorageDirectory().getPath())) root++;
        layout(dialog.getRecyclerView());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(root).itemView.performClick();
        return dialog;
    }

    private static MaterialDialog chooser(AppCompatActivity activity) {
        // Looks the chooser fragment up by its tag and returns its dialog.
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("[MD_FOLDER_SELECTOR]")).getDialog();
    }

    private static List<String> folderNames(MaterialDialog dialog) {
        RecyclerView list = dialog.getRecyclerView();
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each laid-out row's fileName text, in list order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        }
        return names;
    }

    /** The unhide chooser asks for hidden folders and lists them; a chooser built plainly leaves them out. */
    @Test
    public void folderChooserListsHiddenFoldersOnlyWhenAsked() throws Exception {
        File movies = folder(HideFileManager.videoDir, "Movies");
        hide(movies, "clip.mp4", FileTypes.typeVideo, 10, 1L);
        // A dot-named folder shows only when hidden folders are asked for; Music is a plain
        // folder.
        new File(Environment.getExternalStorageDirectory(), ".private").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        HideVideoActivity activity = open(HideVideoActivity.class, movies);

        assertTrue(folderNames(chooseStorageToUnhide(activity)).contains(".private"));

        // Builds a second chooser with the screen's own file handler, but without asking for
        // hidden folders.
        new FolderChooserDialog.Builder(activity, activity.getFileHandler()).showDialog();
        idle();
        List<String> names = folderNames(chooser(activity));
        assertTrue(names.contains("Music"));
        assertFalse(names.contains(".private"));
    }

    /** After the process was killed with the unhide chooser open, Choose still starts the unhide. */
    @Test
    public void unhideChooserRestoredFromSavedStateStillChooses() throws Exception {
        File movies = folder(HideFileManager.videoDir, "Movies");
        hide(movies, "clip.mp4", FileTypes.typeVideo, 10, 1L);
        Intent intent = new Intent(app, HideVideoActivity.class).putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", movies.getAbsolutePath());
        // The controller is kept so its lifecycle can be driven through saving and stopping.
        ActivityController<HideVideoActivity> killed = Robolectric.buildActivity(HideVideoActivity.class, intent).setup();
        idle();
        chooseStorageToUnhide(killed.get());
        Bundle state = new Bundle();
        // pause, save and stop come in the order the system uses before it can kill a stopped
        // activity.
        killed.pause().saveInstanceState(state).stop();
        // The saved state goes through a parcel, as when the system restores a killed process.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The parcel is read back with the test's class loader, so the app classes inside the
        // saved state can be rebuilt.
        restored.setClassLoader(getClass().getClassLoader());

        // setup with the saved state recreates the activity and its fragments, the chooser among
        // them.
        HideVideoActivity activity = Robolectric.buildActivity(HideVideoActivity.class, intent).setup(restored).get();
        idle();
        chooser(activity).getActionButton(DialogAction.POSITIVE).performClick();
        // The restored chooser still starts the unhide, which shows the process_video dialog.
        assertEquals(app.getString(R.string.process_video), latestDialog().getTitleView().getText().toString());
    }

    @Test
    public void addOpensDeviceFoldersWithThisTargetAfterInterstitial() {
        File album = folder(HideFileManager.photoDir, "Album");
        HidePhotoActivity activity = open(HidePhotoActivity.class, album);

        activity.findViewById(R.id.fab).performClick();
        // Nothing starts on the click itself; the next screen starts only once the main looper
        // runs the posted work.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The folder screen receives this album as its hide target.
        assertEquals(album.getAbsolutePath(), next.getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET"));
    }

    @Test
    public void homeGoesToMainScreenAtOnceWithoutAd() {
        // Premium is set before the screen opens, so it reads the flag from the start.
        prefs.setPremium(true);
        HideVideoActivity activity = open(HideVideoActivity.class, folder(HideFileManager.videoDir, "Empty"));
        assertEquals(app.getString(R.string.help_add_video),
                ((TextView) activity.findViewById(R.id.help_add)).getText().toString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Home starts MainActivity with no idle in between, so the start happens at once on the
        // click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
