/*
 * Runs ExecuteService as an IntentService on the test thread to hide and unhide photos between
 * DCIM and a hidden "Private" folder. Results come back through a ResultReceiver in each request
 * intent. setUp mounts the emulated external storage, registers its StatFs figures and refreshes
 * StorageUtils' volumes before any folder is created. Each test checks the files on disk, the
 * ActiveFileStore and HideFileRepository rows, and the result codes and MessageFile lists that the
 * service sends.
 */
package com.jalrito.secret.gallery.backend.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.HideFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.gallery.files.ActiveFileStore;
import app.gallery.files.FileScanner;
import app.gallery.files.FileTypes;
import app.gallery.files.HideFileOps;
import app.gallery.files.HideFileRepository;
import app.storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class ExecuteServiceTest {

    private Context context;
    private File dcim;
    private String hideFolder;
    /**
     * Every result code received, in order. Tests clear it between two requests so that each run
     * is counted on its own.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Bundle of the latest result; the run's final result carries the MessageFile list.
     */
    private Bundle lastResult;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the storage root (1000 total, 500 free, 500 available), so
        // space queries on that path get figures.
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        // Called only after the storage is mounted and its stats registered.
        StorageUtils.refreshVolumes(context);
        dcim = new File(root, "DCIM");
        dcim.mkdirs();
        // Creates the hidden "Private" photo folder under the root and reads back its path, which
        // every hide request targets.
        HideFileOps.createPhotoFolder(root.getPath(), "Private", context);
        hideFolder = HideFileOps.findPhotoFolder(root.getPath(), "Private");
    }

    @Test
    public void hideMovesPhotosIntoHiddenFolderAndUnhidePutsThemBack() throws IOException {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(addActive(write(new File(dcim, "a.jpg"), "AAA")));
        ids.add(addActive(write(new File(dcim, "b.png"), "BB")));

        Intent hide = intent("HIDE");
        hide.putStringArrayListExtra("INTENT_FILES_ID", ids);
        hide.putExtra("INTENT_TARGET_HIDE_FOLDER", hideFolder);
        run(hide);

        // The hidden copy keeps the original bytes under a fixed hex-encoded name with the .hf
        // suffix.
        File hiddenA = new File(hideFolder, "612e6a7067.hf");
        assertTrue(hiddenA.exists());
        assertEquals("AAA", read(hiddenA));
        assertFalse(new File(dcim, "a.jpg").exists());
        assertFalse(new File(dcim, "b.png").exists());
        // A hidden file loses its active row, so looking up its old id returns null.
        assertNull(ActiveFileStore.getFileById(context, Long.parseLong(ids.get(0))));
        List<HideFile> hidden = HideFileRepository.findPhotosInFolder(context, hideFolder);
        assertEquals(2, hidden.size());
        // Two ready items: 2 per-file codes plus the closing code, and two ready messages.
        assertCodesAndMessages(true, true);

        codes.clear();
        ArrayList<String> hiddenIds = new ArrayList<>();
        // Unhide takes the HideFile row ids, not the earlier active ids.
        for (HideFile f : hidden) hiddenIds.add(String.valueOf(f.getId()));
        Intent unhide = intent("UNHIDE");
        unhide.putStringArrayListExtra("INTENT_HIDE_FILES_ID", hiddenIds);
        unhide.putExtra("INTENT_TARGET_FOLDER", dcim.getPath());
        run(unhide);

        assertEquals("AAA", read(new File(dcim, "a.jpg")));
        assertEquals("BB", read(new File(dcim, "b.png")));
        assertFalse(hiddenA.exists());
        assertEquals(0, HideFileRepository.findPhotosInFolder(context, hideFolder).size());
        // Both files are back on disk and recorded again as active images in DCIM.
        assertEquals(2, ActiveFileStore.getImageFilesInFolder(context, dcim.getPath()).size());
        assertCodesAndMessages(true, true);
    }

    @Test
    public void existingNameIsReportedNotOverwritten() throws IOException {
        // Hide: the target name is already recorded as hidden.
        ArrayList<String> ids = new ArrayList<>();
        // A row already records the name that a.jpg would be hidden under. Only the row exists, no
        // file, so the clash is found through the store.
        ids.add(addActive(write(new File(dcim, "a.jpg"), "NEW")));
        HideFile old = new HideFile();
        old.setFilePath(hideFolder + File.separator + "612e6a7067.hf");
        old.setType(FileTypes.typePhoto);
        HideFileRepository.insertHideFile(context, old);
        Intent hide = intent("HIDE");
        hide.putStringArrayListExtra("INTENT_FILES_ID", ids);
        hide.putExtra("INTENT_TARGET_HIDE_FOLDER", hideFolder);
        run(hide);
        // The source keeps its content, and the single not-ready message carries the error text.
        assertEquals("NEW", read(new File(dcim, "a.jpg")));
        MessageFile m = assertCodesAndMessages(false).get(0);
        assertEquals("Error: A photo with this name already exists", m.getError());

        // Unhide: a file with the title already sits in the target folder.
        codes.clear();
        // The hidden file's on-disk name differs from the name it restores to; unhide uses the
        // row's title, and b.jpg already exists in DCIM.
        File hidden = write(new File(hideFolder, "622e6a7067.hf"), "HIDDEN");
        write(new File(dcim, "b.jpg"), "VISIBLE");
        HideFile hf = new HideFile();
        hf.setFilePath(hidden.getPath());
        hf.setTitle("b.jpg");
        hf.setType(FileTypes.typePhoto);
        HideFileRepository.insertHideFile(context, hf);
        ArrayList<String> hiddenIds = new ArrayList<>();
        hiddenIds.add(String.valueOf(hf.getId()));
        Intent unhide = intent("UNHIDE");
        unhide.putStringArrayListExtra("INTENT_HIDE_FILES_ID", hiddenIds);
        unhide.putExtra("INTENT_TARGET_FOLDER", dcim.getPath());
        run(unhide);
        assertEquals("VISIBLE", read(new File(dcim, "b.jpg")));
        assertEquals("HIDDEN", read(hidden));
        // A clash leaves both files as they were and names the item in the failed message.
        assertEquals("b.jpg", assertCodesAndMessages(false).get(0).getName());
    }

    @Test
    public void secondRequestQueuedToTheSameServiceIsHandledAndAnswered() throws IOException {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(addActive(write(new File(dcim, "a.jpg"), "AAA")));
        Intent hide = intent("HIDE");
        hide.putStringArrayListExtra("INTENT_FILES_ID", ids);
        hide.putExtra("INTENT_TARGET_HIDE_FOLDER", hideFolder);
        IntentServiceController<ExecuteService> controller =
                Robolectric.buildIntentService(ExecuteService.class, hide).create().handleIntent();
        assertCodesAndMessages(true);

        codes.clear();
        ArrayList<String> hiddenIds = new ArrayList<>();
        hiddenIds.add(String.valueOf(HideFileRepository.findPhotosInFolder(context, hideFolder).get(0).getId()));
        Intent unhide = intent("UNHIDE");
        unhide.putStringArrayListExtra("INTENT_HIDE_FILES_ID", hiddenIds);
        unhide.putExtra("INTENT_TARGET_FOLDER", dcim.getPath());
        // Called directly on the same instance; destroy comes only after both requests have been
        // handled.
        controller.get().onHandleIntent(unhide);
        controller.destroy();
        assertEquals("AAA", read(new File(dcim, "a.jpg")));
        assertCodesAndMessages(true);
        // The title's count covers only this request's single item, so it ends with " 1/1".
        assertTrue(lastResult.getString("INTENT_RESULT_TITLE").endsWith(" 1/1"));
    }

    @Test
    public void failedCopyLeavesNoHandleOpenOnTheSource() throws IOException {
        // Rename fails into a folder that is gone, so the copy opens the source and then fails.
        File source = write(new File(dcim, "a.jpg"), "AAA");
        ArrayList<String> ids = new ArrayList<>();
        ids.add(addActive(source));
        Intent hide = intent("HIDE");
        hide.putStringArrayListExtra("INTENT_FILES_ID", ids);
        // The target folder does not exist, so the move cannot succeed and the service has to fall
        // back to copying the opened source.
        hide.putExtra("INTENT_TARGET_HIDE_FOLDER", hideFolder + File.separator + "gone");
        run(hide);
        // Read straight from the bundle, because this test checks only readiness, not the codes.
        List<MessageFile> messages = lastResult.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
        assertFalse(messages.get(0).getReady());
        assertTrue(source.exists());
        // On Linux, /proc/self/fd lists this process's open descriptors, and readSymbolicLink
        // gives the path each one points to; none may still point at the source.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().equals(source.getAbsolutePath()));
            } catch (IOException ignored) {
                // closed while listing
            }
        }
    }

    private Intent intent(String action) {
        // Every request carries the action, the photo type and a receiver. With a null handler,
        // ResultReceiver calls onReceiveResult directly on the sending thread, so codes and
        // lastResult are filled by the time the service returns.
        Intent intent = new Intent(context, ExecuteService.class);
        intent.putExtra("HIDE_OR_UNHIDE", action);
        intent.putExtra("TYPE_FILE", FileTypes.typePhoto);
        intent.putExtra("INTENT_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                lastResult = resultData;
            }
        });
        return intent;
    }

    private void run(Intent intent) {
        // Create, handle and destroy on a fresh service, so the whole job finishes before run
        // returns.
        Robolectric.buildIntentService(ExecuteService.class, intent).create().handleIntent().destroy();
    }

    // Successful items send 1231 each; every run ends with 1232 carrying one MessageFile per item.
    private List<MessageFile> assertCodesAndMessages(boolean... ready) {
        // The arguments list readiness per item in request order; for example, (false) expects one
        // code, 1232, and one message that is not ready.
        int perFile = 0;
        for (boolean r : ready) if (r) perFile++;
        assertEquals(perFile + 1, codes.size());
        assertEquals(1232, (int) codes.get(codes.size() - 1));
        List<MessageFile> messages = lastResult.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
        assertEquals(ready.length, messages.size());
        for (int i = 0; i < ready.length; i++) assertEquals(ready[i], messages.get(i).getReady());
        return messages;
    }

    private String addActive(File file) {
        ActiveFile active = new ActiveFile();
        // Fills the row's metadata from the file on disk. The id is read after the insert and
        // returned as a string, because the intents carry string ids.
        FileScanner.fillFileInfo(active, file);
        ActiveFileStore.insertFile(context, active);
        return String.valueOf(active.getId());
    }

    private static File write(File file, String content) throws IOException {
        // write and read both use the platform default charset, which is consistent for these
        // ASCII contents.
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
