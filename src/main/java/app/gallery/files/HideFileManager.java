/*
 * Keeps hidden media on every storage volume in step with the database. Each volume has a hide
 * directory with one numbered subfolder per type. scanFolders walks the user folders under it, and
 * scanFolder turns ".hf" files into HideFile records, first renaming any plain media of the
 * requested type into hidden form. syncFolders then deletes rows whose file is gone, inserts or
 * reuses rows for files present, and queues background metadata reads. HideFileOps does the
 * renames and HideFileRepository the database work.
 */
package app.gallery.files;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.model.HideFolderModel;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import app.storage.FileOps;
import app.storage.HexConverter;
import app.storage.StorageUtils;
import app.storage.StorageUtils.StorageInfo;

import tasks.BackgroundTask;
import tasks.TaskExecutor;
import tasks.TaskExecutors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * file manager for file hide
 */
public class HideFileManager {
    /**
     * Hide directory created at the root of each storage volume; the per-type paths below are
     * relative to a volume root, not absolute.
     */
    public static String hideDirName = ".SG_DoNotDelete";// hide dir name
    public static String videoDir = HideFileManager.hideDirName + File.separator + "1";
    public static String photoDir = HideFileManager.hideDirName + File.separator + "2";
    public static String documentDir = HideFileManager.hideDirName + File.separator + "3";
    public static String audioDir = HideFileManager.hideDirName + File.separator + "4";
    public static String otherDir = HideFileManager.hideDirName + File.separator + "5";

    /**
     * Places the .nomedia marker in the hide directory of every volume, internal and removable
     * alike, so Android media scanners skip its contents.
     */
    public static void createNoMediaFiles(Context context) {
        List<StorageInfo> mStorageList = StorageUtils.getVolumes(context.getApplicationContext());
        for (StorageInfo storage : mStorageList) {
            if (storage.internal) {
                HideFileOps.createNoMediaFile(storage.path, context);
            } else {
                HideFileOps.createNoMediaFile(storage.path, context);
            }
        }
    }

    /**
     * Default photo folders: two on internal volumes, one on each removable volume.
     */
    public static void createPhotoFolders(Context context) {
        List<StorageInfo> mStorageList = StorageUtils.getVolumes(context.getApplicationContext());
        for (StorageInfo storage : mStorageList) {
            if (storage.internal) {
                HideFileOps.createPhotoFolder(storage.path, "Private Photos", context);
                HideFileOps.createPhotoFolder(storage.path, "Images", context);
            } else {
                HideFileOps.createPhotoFolder(storage.path, "Photos in sdcard", context);
            }
        }
    }

    public static void createVideoFolders(Context context) {
        List<StorageInfo> mStorageList = StorageUtils.getVolumes(context.getApplicationContext());
        for (StorageInfo storage : mStorageList) {
            if (storage.internal) {
                HideFileOps.createVideoFolder(storage.path, "Private videos", context);
                HideFileOps.createVideoFolder(storage.path, "Movies", context);
            } else {
                HideFileOps.createVideoFolder(storage.path, "Videos in sdcard", context);
            }
        }
    }

    /**
     * Full scan with renaming and database sync, unlike listPhotoFolders.
     */
    public static List<HideFolderModel> loadPhotoFolders(Context context) {
        return syncFolders(context, FileTypes.typePhoto);
    }

    public static List<HideFolderModel> loadVideoFolders(Context context) {
        return syncFolders(context, FileTypes.typeVideo);
    }

    // folders only, without reading their files
    public static ArrayList<HideFolderModel> listPhotoFolders(Context context) {
        // The models come back with empty file lists; nothing is renamed and the database is not
        // touched.
        return scanFolders(true, FileTypes.typePhoto, context);
    }

    // folders only, without reading their files
    public static ArrayList<HideFolderModel> listVideoFolders(Context context) {
        return scanFolders(true, FileTypes.typeVideo, context);
    }

    /**
     * Returns the on-device folders of one type with their file lists reconciled against the
     * database. Pass one deletes every row of the type whose path is not on disk. Pass two matches
     * each scanned file by path to the rows of its folder. An unchanged lastModified swaps in the
     * stored row and skips the refresh. A changed one keeps the scanned values under the old row
     * id. Files still without an id are inserted, and every refreshed file gets its metadata read
     * in the background.
     */
    public static List<HideFolderModel> syncFolders(final Context context, final String type) {
        final List<HideFolderModel> listFolderOnDevice = scanFolders(false, type, context);
        List<HideFile> allHideFilesInDb = HideFileRepository.findByType(context, type);
        // Paths found on disk; it is a List, so each contains check below is linear in the number
        // of scanned files.
        List<String> filePathNotRemove = new ArrayList<>();
        for (HideFolderModel folderModel : listFolderOnDevice) {
            for (HideFile f : folderModel.getHideFiles())
                filePathNotRemove.add(f.getFilePath());
        }
        // A row whose file was removed outside the app, for example, is deleted here.
        for (HideFile f : allHideFilesInDb) {
            if (!filePathNotRemove.contains(f.getFilePath())) {
                Logger.verbose("com.jalrito.secret.gallery", "remove id" + f.getId() + ": " + f.getFilePath());
                HideFileRepository.deleteHideFile(context, f.getId());
                Logger.verbose("com.jalrito.secret.gallery", "size allHideFileInDb" + allHideFilesInDb.size());
            }
        }

        for (HideFolderModel folderModel : listFolderOnDevice) {
            final List<HideFile> files = folderModel.getHideFiles();
            List<HideFile> listFolderInDb = HideFileRepository.findByFolderAndType(context, folderModel.getFolderPath(), type);
            for (int i = 0; i < files.size(); i++) {
                boolean shouldFillInfo = true;
                for (HideFile file : listFolderInDb) {
                    if (file.getFilePath().equals(files.get(i).getFilePath())) {
                        // Unchanged timestamp: the stored row, with its metadata already filled,
                        // replaces the scanned object in the returned list and needs no refresh.
                        if (file.getLastModified().equals(files.get(i).getLastModified())) {
                            files.set(i, file);
                            shouldFillInfo = false;
                        } else {
                            // Changed file: the fresh path, size and timestamp are kept, and the
                            // row id is reused so the later update overwrites that row instead of
                            // adding one.
                            files.get(i).setId(file.getId());
                        }
                    }
                }
                if (shouldFillInfo) {
                    // No row in this folder matched by path, but a row with the same path may
                    // still exist under another folder or type, so it is looked up by path alone.
                    if (files.get(i).getId() == null) {
                        List<HideFile> rowsWithPath = HideFileRepository.findByFile(context, files.get(i));
                        if (rowsWithPath.size() <= 0) {
                            HideFileRepository.insertHideFile(context, files.get(i));
                        } else {
                            // Duplicate path: the old row is dropped before inserting so only one
                            // row per path remains, and the case is reported as an exception for
                            // logging.
                            HideFileRepository.deleteHideFile(context, rowsWithPath.get(0).getId());
                            HideFileRepository.insertHideFile(context, files.get(i));
                            MainApplication.logException(new Exception("add hide File 2 twice"));
                        }
                        Logger.verbose("com.jalrito.secret.gallery", "id" + files.get(i).getId() + ": " + files.get(i).getFilePath());
                    }
                    // The task reads the element by index from the same list this method returns,
                    // so callers may see duration and other fields fill in after the method has
                    // returned.
                    final int index = i;
                    // read the media metadata in the background and store it
                    TaskExecutor runner = TaskExecutors.newExecutor();
                    runner.setMode(1);
                    runner.execute(new BackgroundTask<Integer>() {
                        @Override
                        protected Integer doInBackground() {
                            // Only video and audio read metadata; photo and document types just
                            // rewrite the row with the scanned values.
                            if (FileTypes.typeVideo.equals(type)) {
                                readVideoMetadata(files.get(index));
                            } else if (FileTypes.typePhoto.equals(type)) {
                            } else if (FileTypes.typeDocument.equals(type)) {
                            } else if (FileTypes.typeAudio.equals(type)) {
                                readAudioMetadata(files.get(index));
                            }
                            // Runs for every refreshed file and relies on the record carrying the
                            // id of an existing row, set by the match or the insert above.
                            HideFileRepository.updateHideFile(context, files.get(index));
                            return index;
                        }

                        @Override
                        protected void onPostExecute(Integer pos) {

                        }
                    });

                }
            }
        }
        return listFolderOnDevice;
    }

    /**
     * Fills a record from a file on disk. The title is the hex-decoded file name with its last
     * extension removed, so for a name of the form <hex>.hf it is the decoded hex part.
     * folderDirect is the path up to the last separator, and findByFolderAndType matches it
     * against a folder's absolute path.
     */
    public static void fillHideFileInfo(HideFile hideFile, File f, String type) {
        hideFile.setFilePath(f.getAbsolutePath());
        hideFile.setTitle(HexConverter.decodeHex(stripExtension(hideFile.getFilePath().substring(hideFile.getFilePath().lastIndexOf(File.separator) + 1))));
        hideFile.setLastModified(f.lastModified());
        hideFile.setSize(f.length());
        hideFile.setType(type);
        hideFile.setFolderDirect(hideFile.getFilePath().substring(0, hideFile.getFilePath().lastIndexOf(File.separator)));
    }

    /**
     * For each volume root it lists <root>/<type folder> and passes each subdirectory, in listing
     * order, to scanFolder, which appends to one shared list. A missing or unreadable type folder
     * makes listFiles return null and is skipped. With check true the models carry no files.
     */
    private static ArrayList<HideFolderModel> scanFolders(boolean check, String type, Context context) {
        String typeFolder = folderForType(type);
        ArrayList<HideFolderModel> mArrayHideFolder = new ArrayList<HideFolderModel>();
        List<StorageInfo> mStorageList = StorageUtils.getVolumes(context.getApplicationContext());
        List<String> hideDirPaths = new ArrayList<>();
        for (StorageInfo storage : mStorageList) {
            hideDirPaths.add(storage.path + File.separator + typeFolder);
        }
        for (String dirHide : hideDirPaths) {
            File f = new File(dirHide);
            File[] files = f.listFiles();
            int nFile = 0;
            if (files != null && files.length > 0) {
                nFile = files.length;
            }
            for (int i = 0; i < nFile; i++) {
                f = files[i];
                if (f.isDirectory()) {
                    scanFolder(f, mArrayHideFolder, check, type, context);
                }
            }
        }
        return mArrayHideFolder;
    }

    /**
     * Appends a model for the folder even when it holds no files. Without check, only direct
     * children are read. Subfolders are ignored, ".hf" files in any letter case become records,
     * and plain files of the requested type are renamed into hidden form and recorded under the
     * new path. Other files are left untouched.
     */
    private static void scanFolder(File folder, ArrayList<HideFolderModel> mArrayHideFolder, boolean check, String type, Context context) {
        if (folder == null) return;
        HideFolderModel folderModel = new HideFolderModel();
        folderModel.setFolderPath(folder.getAbsolutePath());
        folderModel.setFolderName(folderModel.getFolderPath().substring(folderModel.getFolderPath().lastIndexOf(File.separator) + 1));
        if (!check) {
            File[] listFile = folder.listFiles();
            int nFile = 0;
            if (listFile != null && listFile.length > 0) {
                nFile = listFile.length;
            }
            for (int i = 0; i < nFile; i++) {
                File f = listFile[i];
                if (!f.isDirectory()) {
                    if (f.getAbsolutePath().toLowerCase().endsWith(".hf")) {
                        HideFile hideFile = new HideFile();
                        fillHideFileInfo(hideFile, f, type);
                        folderModel.getHideFiles().add(hideFile);
                    } else if (isMediaOfType(f.getAbsolutePath(), type)) {
                        // Gives the new path, or an empty string when the file is missing or the
                        // move fails.
                        String pathOfRestore = HideFileOps.renameHideFileToRestore(f.getAbsolutePath(), context);
                        if ("".equals(pathOfRestore)) {
                            String fName = f.getName();
                            String folderPath = f.getParent();
                            // On failure, a name over 100 characters is cut to its first 50 and
                            // last 52 characters and the rename is retried once. A 130-character
                            // name thus becomes 102 characters and keeps its ending and extension.
                            // Names of 100 characters or fewer are not retried.
                            if (fName.length() > 100) {
                                String newPath = folderPath + File.separator + fName.substring(0, 50) + fName.substring(fName.length() - 52);
                                if (FileOps.moveFile(f, new File(newPath), context)) {
                                    pathOfRestore = HideFileOps.renameHideFileToRestore(newPath, context);
                                }
                            }
                        }
                        // A file that still could not be renamed stays on disk without a record.
                        if (!"".equals(pathOfRestore)) {
                            HideFile hideFile = new HideFile();
                            fillHideFileInfo(hideFile, new File(pathOfRestore), type);
                            folderModel.getHideFiles().add(hideFile);
                        }
                    }
                }
            }
        }
        mArrayHideFolder.add(folderModel);
    }

    /**
     * The extension is the text after the last dot, lower-cased; a path with no dot is compared
     * whole. OTHER accepts anything whose extension is not "hf", and an unknown type gives false.
     */
    public static boolean isMediaOfType(String filePath, String type) {
        String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
        if (FileTypes.typeVideo.equals(type) && FileScanner.videoExtensions.contains(ext.toLowerCase()))
            return true;
        if (FileTypes.typePhoto.equals(type) && FileScanner.imageExtensions.contains(ext.toLowerCase()))
            return true;
        if (FileTypes.typeDocument.equals(type) && FileScanner.documentExtensions.contains(ext.toLowerCase()))
            return true;
        if (FileTypes.typeAudio.equals(type) && FileScanner.audioExtensions.contains(ext.toLowerCase()))
            return true;
        if (FileTypes.typeOther.equals(type))
            return !"hf".equals(ext.toLowerCase());
        return false;
    }

    /**
     * Any type other than the four named ones, including null, maps to the other folder.
     */
    public static String folderForType(String type) {
        if (FileTypes.typeVideo.equals(type))
            return videoDir;
        if (FileTypes.typePhoto.equals(type))
            return photoDir;
        if (FileTypes.typeDocument.equals(type))
            return documentDir;
        if (FileTypes.typeAudio.equals(type))
            return audioDir;
        return otherDir;
    }

    /**
     * Throws StringIndexOutOfBoundsException when the name has no dot, because lastIndexOf returns
     * -1.
     */
    public static String stripExtension(String str) {
        return str.substring(0, str.lastIndexOf("."));
    }

    /**
     * Sets duration, height and width only when the retriever returned a non-empty value. Any
     * failure, including an unparsable number, is logged and leaves earlier values in place. The
     * retriever is released even when the path is null.
     */
    public static void readVideoMetadata(HideFile hideFile) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if (hideFile.getFilePath() != null) {
            long currentTime = System.currentTimeMillis();
            try {
                mmr.setDataSource(hideFile.getFilePath());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(duration))
                    hideFile.setDuration(Long.valueOf(duration));
                if (!TextUtils.isEmpty(height))
                    hideFile.setHeight(Integer.valueOf(height));
                if (!TextUtils.isEmpty(width))
                    hideFile.setWidth(Integer.valueOf(width));
            } catch (Exception ex) {
                Log.e("com.jalrito.secret.gallery", "ERROR: setInfoHideVideo - " + ex.getMessage());
            }
            Logger.verbose("com.jalrito.secret.gallery", "Benmark setInfoHideVideo" + (System.currentTimeMillis() - currentTime));
        }
        try {
            mmr.release();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies the three video fields from an ActiveFile without reading the file.
     */
    public static void copyVideoMetadata(HideFile hideFile, ActiveFile localFile) {
        hideFile.setDuration(localFile.getDuration());
        hideFile.setHeight(localFile.getHeight());
        hideFile.setWidth(localFile.getWidth());
    }

    /**
     * Same pattern as readVideoMetadata, for duration, album, artist and genre.
     */
    public static void readAudioMetadata(HideFile hideFile) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if (hideFile.getFilePath() != null) {
            long currentTime = System.currentTimeMillis();
            try {
                mmr.setDataSource(hideFile.getFilePath());

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                if (!TextUtils.isEmpty(duration))
                    hideFile.setDuration(Long.valueOf(duration));
                if (!TextUtils.isEmpty(album))
                    hideFile.setAlbum(album);
                if (!TextUtils.isEmpty(artist))
                    hideFile.setArtist(artist);
                if (!TextUtils.isEmpty(genre))
                    hideFile.setGenre(genre);

            } catch (Exception ex) {
                Log.e("com.jalrito.secret.gallery", "ERROR: setInfoHideAudio - " + ex.getMessage());
            }
            Logger.verbose("com.jalrito.secret.gallery", "Benmark setInfoHideAudio" + (System.currentTimeMillis() - currentTime));
        }
        try {
            mmr.release();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies all four audio fields unconditionally, unlike readAudioMetadata, which skips empty
     * values.
     */
    public static void copyAudioMetadata(HideFile hideFile, ActiveFile localFile) {
        hideFile.setDuration(localFile.getDuration());
        hideFile.setAlbum(localFile.getAlbum());
        hideFile.setArtist(localFile.getArtist());
        hideFile.setGenre(localFile.getGenre());
    }
}
