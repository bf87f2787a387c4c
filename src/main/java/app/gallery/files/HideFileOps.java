/*
 * Performs the filesystem steps behind hiding: building paths under a storage root's hide
 * directory, creating and deleting folders, and renaming single files between a plain name and a
 * hex-encoded name ending in ".hf". Every create, move and delete goes through FileOps with the
 * caller's Context. renameHideFileToRestore and renameHideFileToPlay form a round trip. The first
 * encodes the whole name, extension included, and adds ".hf"; the second strips ".hf" and decodes
 * the rest.
 */
package app.gallery.files;

import android.content.Context;
import android.util.Log;

import com.jalrito.utilscommon.helper.Logger;

import app.storage.FileOps;
import app.storage.FileUtils;
import app.storage.HexConverter;

import java.io.File;

/**
 * File operations for hide directory
 */
public class HideFileOps {
    //create noMedia file in hide dir
    public static boolean createNoMediaFile(String dirPath, Context context) {
        // Stays false when FileOps fails or throws; an exception is logged with its stack trace
        // and is not rethrown.
        boolean b = false;
        File file = new File(dirPath + File.separator + HideFileManager.hideDirName + File.separator + ".nomedia");
        try {
            b = FileOps.createFile(file, context);
        } catch (Exception e) {
            Logger.error("com.jalrito.secret.gallery", "ERROR"
                    + "createHideNoMedia" + dirPath + " : " + FileUtils.stackTraceToString(e));
        }
        return b;
    }

    //create photo folder
    public static boolean createPhotoFolder(String storePath, String folderName, Context context) {
        return createSubfolder(storePath, HideFileManager.photoDir, folderName, context);
    }

    //create video folder
    public static boolean createVideoFolder(String storePath, String folderName, Context context) {
        return createSubfolder(storePath, HideFileManager.videoDir, folderName, context);
    }

    //create storePath/typeDir/folderName
    public static boolean createSubfolder(String storePath, String typeDir, String folderName, Context context) {
        // Builds storePath/typeDir/folderName with the platform separator; typeDir is one of the
        // relative type paths held by HideFileManager.
        return FileOps.createFolder(new File(storePath + File.separator + typeDir + File.separator + folderName), context);
    }

    //Rename hide folder
    public static boolean renameHideFolder(String oldPath, String newPath, Context context) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // A missing source returns false without attempting the move or logging.
        if (oldFile.exists()) {
            if (FileOps.moveFile(oldFile, newFile, context)) {
                Logger.verbose("com.jalrito.secret.gallery", "renameHideFolder : \n"
                        + oldFile.getAbsolutePath() + " \nTo : " + newFile.getAbsolutePath());
                return true;
            } else {
                Log.e("com.jalrito.secret.gallery", "ERROR renameHideFolder : \n"
                        + oldFile.getAbsolutePath() + " \nTo : " + newFile.getAbsolutePath());
            }
        }
        return false;
    }

    //Rename a hidden file to its decoded name (the ".hf" extension is dropped)
    public static String renameHideFileToPlay(String currentPath, Context context) {
        // Splits at the last separator and the last dot; a path lacking either makes substring
        // throw.
        String fName = currentPath.substring(currentPath.lastIndexOf(File.separator) + 1);
        String folderPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
        String noExtHideName = fName.substring(0, fName.lastIndexOf("."));
        String ext = fName.substring(fName.lastIndexOf(".") + 1);
        // A wrong extension is only logged; the name is still decoded and the move still
        // attempted.
        if (!"hf".equals(ext))
            Log.e("com.jalrito.secret.gallery", "ERROR INCORRECT EXTENSION : " + ext);
        String newName = HexConverter.decodeHex(noExtHideName);
        File oldFile = new File(currentPath);
        File newFile = new File(folderPath + File.separator + newName);

        // Returns the new absolute path on success and an empty string otherwise, which callers
        // test for.
        if (oldFile.exists()) {
            if (FileOps.moveFile(oldFile, newFile, context)) {
                Logger.verbose("com.jalrito.secret.gallery", "renameHideFile to play : \n"
                        + oldFile.getAbsolutePath() + " \nTo : " + newFile.getAbsolutePath());
                return newFile.getAbsolutePath();
            } else {
                Logger.error("com.jalrito.secret.gallery", "ERROR nameHideFile to play : \n"
                        + oldFile.getAbsolutePath() + " \nTo : " + newFile.getAbsolutePath());
            }
        }
        return "";
    }

    public static String renameHideFileToRestore(String currentPath, Context context) {
        String fName = currentPath.substring(currentPath.lastIndexOf(File.separator) + 1);
        String folderPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
        String ext = fName.substring(fName.lastIndexOf(".") + 1);
        // Only logged; a file with any extension is still renamed.
        if (!FileScanner.mediaExtensions.contains(ext.toLowerCase()))
            Log.e("com.jalrito.secret.gallery", "ERROR INCORRECT EXTENSION : " + ext);
        // The whole name, extension included, is encoded, so the hidden file carries ".hf" as its
        // only extension and the original name comes back on decoding.
        String newName = HexConverter.encodeHex(fName);
        File oldFile = new File(currentPath);
        File newFile = new File(folderPath + File.separator + newName + ".hf");

        if (oldFile.exists()) {
            if (FileOps.moveFile(oldFile, newFile, context)) {
                Logger.verbose("com.jalrito.secret.gallery", "renameHideFile to restore : \n"
                        + oldFile.getAbsolutePath() + " \nTo : " + newFile.getAbsolutePath());
                return newFile.getAbsolutePath();
            } else {
                Logger.error("com.jalrito.secret.gallery", "ERROR nameHideFile to restore : \n"
                        + oldFile.getAbsolutePath() + " \nTo : " + newFile.getAbsolutePath());
            }
        }
        return "";
    }

    public static String findVideoFolder(String storePath, String videoName) {
        return findSubfolder(storePath, HideFileManager.videoDir, videoName);
    }

    public static String findPhotoFolder(String storePath, String photoName) {
        return findSubfolder(storePath, HideFileManager.photoDir, photoName);
    }

    public static Boolean deleteFileAt(String currentPath, Context context) {
        return FileOps.deleteFile(new File(currentPath), context);
    }

    public static void deleteFolder(String folderPath, Context context) {
        deleteFolderRecursive(new File(folderPath), context);
    }

    /**
     * Depth-first: each subdirectory's contents go before the directory itself, and the folder is
     * deleted last. A path that is missing or not a directory is ignored.
     */
    public static void deleteFolderRecursive(File f, Context context) {
        if (f.exists() && f.isDirectory()) {
            for (File child : f.listFiles()) {
                if (child.isDirectory())
                    deleteFolderRecursive(child, context);
                FileOps.deleteFile(child, context);
            }
            FileOps.deleteFile(f, context);
        }
    }


    /**
     * Returns null, not an empty string as the rename methods do, when the path is not an existing
     * directory.
     */
    public static String findSubfolder(String storePath, String folderName, String subfolder) {
        String subfolderPath = storePath + File.separator + folderName + File.separator + subfolder;
        if (new File(subfolderPath).isDirectory())
            return subfolderPath;
        else
            return null;
    }

}
