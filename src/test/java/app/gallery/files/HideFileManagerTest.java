/*
 * Exercises the hidden-folder tree under .SG_DoNotDelete on Robolectric's external storage.
 * Folders are made, renamed and deleted through HideFileOps. HideFileManager loads them into
 * HideFolderModel lists and records rows through HideFileRepository. Hidden files carry a
 * hex-encoded name plus ".hf": 612e6a7067 is "a.jpg", as HexConverterTest shows. Each test starts
 * from the mounted volume that setUp registers.
 */
package app.gallery.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.model.HideFolderModel;
import com.jalrito.utilscommon.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.storage.HexConverter;
import app.storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class HideFileManagerTest {

    private Context context;
    private String root;

    /**
     * Runs before each test so StorageUtils sees a mounted root with registered sizes.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        File rootDir = Environment.getExternalStorageDirectory();
        root = rootDir.getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(rootDir, 1000, 500, 500);
        StorageUtils.refreshVolumes(context);
    }

    @Test
    public void hiddenFolderIsCreatedRenamedAndDeleted() throws IOException {
        assertTrue(HideFileOps.createNoMediaFile(root, context));
        assertTrue(new File(root, ".SG_DoNotDelete/.nomedia").isFile());

        assertTrue(HideFileOps.createPhotoFolder(root, "Trip", context));
        // Creating the same folder twice fails, so a name is unique within the photo area.
        assertFalse(HideFileOps.createPhotoFolder(root, "Trip", context));
        String trip = HideFileOps.findPhotoFolder(root, "Trip");
        // Photo folders sit under .SG_DoNotDelete/2 and keep their plain name.
        assertEquals(root + "/.SG_DoNotDelete/2/Trip", trip);
        touch(trip + "/612e6a7067.hf");
        // A nested file checks that renaming and deleting cover subfolders too.
        touch(trip + "/inner/622e6a7067.hf");

        String holiday = root + "/.SG_DoNotDelete/2/Holiday";
        assertTrue(HideFileOps.renameHideFolder(trip, holiday, context));
        assertNull(HideFileOps.findPhotoFolder(root, "Trip"));
        assertTrue(new File(holiday, "inner/622e6a7067.hf").exists());
        // The old path no longer exists after the first rename, so a second rename from it fails.
        assertFalse(HideFileOps.renameHideFolder(trip, holiday + "2", context));

        HideFileOps.deleteFolder(holiday, context);
        // The folder still holds files and a subfolder, so the delete must remove them as well.
        assertFalse(new File(holiday).exists());
    }

    @Test
    public void loadFoldersRecordsHiddenFilesRehidesPlainOnesAndDropsStaleRows() throws IOException {
        HideFileOps.createPhotoFolder(root, "Trip", context);
        String trip = HideFileOps.findPhotoFolder(root, "Trip");
        touch(trip + "/612e6a7067.hf");
        // A plain image and a non-media file sit next to an already hidden file.
        touch(trip + "/b.png");
        touch(trip + "/notes.txt");

        List<HideFolderModel> folders = HideFileManager.loadPhotoFolders(context);
        assertEquals(1, folders.size());
        assertEquals("Trip", folders.get(0).getFolderName());
        Set<String> titles = new TreeSet<>();
        for (HideFile f : folders.get(0).getHideFiles()) titles.add(f.getTitle());
        // The .hf file is titled by its decoded name and the plain b.png is recorded too;
        // notes.txt is left out.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("a.jpg", "b.png")), titles);
        assertFalse(new File(trip, "b.png").exists());
        // Loading also hides the plain file by renaming it to its hex name plus ".hf".
        assertTrue(new File(trip, HexConverter.encodeHex("b.png") + ".hf").exists());
        assertEquals(2, HideFileRepository.findPhotosInFolder(context, trip).size());
        // Listing folders only reads no files.
        assertTrue(HideFileManager.listPhotoFolders(context).get(0).getHideFiles().isEmpty());

        new File(trip, "612e6a7067.hf").delete();
        // Reloading after the .hf file is removed drops its stale row, leaving only b.png.
        HideFileManager.loadPhotoFolders(context);
        List<HideFile> rows = HideFileRepository.findPhotosInFolder(context, trip);
        assertEquals(1, rows.size());
        assertEquals("b.png", rows.get(0).getTitle());
    }

    @Test
    public void videoMetadataIsReadInBackgroundAndStored() throws Exception {
        // The metadata shadow is keyed by path, so it is registered under the exact hidden file
        // name.
        HideFileOps.createVideoFolder(root, "Movies", context);
        String path = HideFileOps.findVideoFolder(root, "Movies") + "/" + HexConverter.encodeHex("clip.mp4") + ".hf";
        touch(path);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");

        HideFileManager.loadVideoFolders(context);
        HideFile stored = null;
        // Polls up to 500 times, 10 ms apart, idling the main looper so work posted back to it
        // runs, until the row has a duration.
        for (int i = 0; i < 500 && (stored == null || stored.getDuration() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Drop cached entities so the row is read back from the database.
            ((MainApplication) context).getDaoSession().getHideFileDao().detachAll();
            stored = HideFileRepository.findByPath(context, path).get(0);
        }
        assertEquals(Long.valueOf(5000), stored.getDuration());
        // Duration is stored as a Long and width as an Integer, parsed from the "5000" and "640"
        // strings.
        assertEquals(Integer.valueOf(640), stored.getWidth());
    }

    private static void touch(String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        f.createNewFile();
    }
}
