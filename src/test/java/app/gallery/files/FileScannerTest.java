/*
 * Builds a small tree on Robolectric's external storage, scans it with FileScanner and checks
 * which files come back and with what type. It then saves the result through ActiveFileStore and
 * checks how photos and videos are grouped into folders. The scan is asynchronous: its listener
 * copies the result and counts down a latch that the test waits on. Non-media files, dot-named
 * files, anything under a dot folder and anything under Android are expected to be absent.
 */
package app.gallery.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.LocalFile;
import com.jalrito.secret.gallery.model.FolderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.storage.FileUtils;
import app.storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    @Test
    public void scanRecordsMediaSkipsDotAndAndroidFoldersAndStoreGroupsByFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        // Mounted state and StatFs sizes are set before refreshVolumes, so the volume list is
        // built from them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        StorageUtils.refreshVolumes(context);
        // The uppercase JPG still counts as a photo; the .txt, the dot-named file and the two
        // files under .SG_DoNotDelete and Android are all expected to be left out.
        touch(root, "DCIM/a.JPG");
        touch(root, "DCIM/clip.mp4");
        touch(root, "DCIM/notes.txt");
        touch(root, "DCIM/.thumb.jpg");
        touch(root, "Pictures/trip/b.png");
        touch(root, ".SG_DoNotDelete/2/Private/c.jpg");
        touch(root, "Android/data/d.jpg");

        final List<LocalFile> found = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        FileScanner scanner = new FileScanner(3, context);
        scanner.setListener(new FileScanner.ScanListener() {
            @Override
            public void onScanFinished(List<LocalFile> files) {
                found.addAll(files);
                done.countDown();
            }
        });
        scanner.scan(Collections.singletonList(root.getPath()));
        // Fails the test if the listener is not called within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        Map<String, String> types = new TreeMap<>();
        // Keys are paths relative to the root: the root path and one separator are cut off, so
        // root/DCIM/a.JPG becomes DCIM/a.JPG.
        for (LocalFile f : found)
            types.put(f.getName().substring(root.getPath().length() + 1), f.getType());
        Map<String, String> expected = new TreeMap<>();
        expected.put("DCIM/a.JPG", FileTypes.typePhoto);
        expected.put("DCIM/clip.mp4", FileTypes.typeVideo);
        expected.put("Pictures/trip/b.png", FileTypes.typePhoto);
        assertEquals(expected, types);

        ActiveFileStore.saveFiles(context, FileUtils.toActiveFiles(found));
        Map<String, Integer> photoFolders = new TreeMap<>();
        for (FolderModel folder : ActiveFileStore.getImageFolders(context)) {
            photoFolders.put(folder.getName(), folder.getFiles().size());
            // Each folder's path must equal the direct folder of its first file.
            assertEquals(((ActiveFile) folder.getFiles().get(0)).getFolderDirect(), folder.getPath());
        }
        Map<String, Integer> expectedFolders = new TreeMap<>();
        // Folders are named by their last segment, so Pictures/trip is listed as trip; DCIM counts
        // one photo because clip.mp4 goes to the video folders.
        expectedFolders.put("DCIM", 1);
        expectedFolders.put("trip", 1);
        assertEquals(expectedFolders, photoFolders);
        List<FolderModel> videoFolders = ActiveFileStore.getVideoFolders(context);
        assertEquals(1, videoFolders.size());
        assertEquals(new File(root, "DCIM").getPath(), videoFolders.get(0).getPath());
    }

    /**
     * Creates missing parent folders first; an empty file is enough, since only names are checked.
     */
    private static void touch(File root, String path) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
    }
}
