package app.storage;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File-system helpers used by the hide and unhide code.
 */
public class FileOps {

    // Creates an empty file, making missing parent folders first.
    public static boolean createFile(File file, Context context) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        return file.createNewFile();
    }

    // False when the folder already exists or cannot be made.
    public static boolean createFolder(File folder, Context context) {
        if (folder.exists())
            return false;
        return folder.mkdirs();
    }

    public static boolean moveFile(File src, File dst, Context context) {
        return src.renameTo(dst);
    }

    // False when a plain rename is not possible (e.g. across volumes); the caller then copies.
    public static boolean renameFile(File src, File dst, Context context) {
        return src.renameTo(dst);
    }

    public static boolean deleteFile(File file, Context context) {
        return file.delete();
    }

    // Unbuffered, so what was written is on disk once write returns.
    public static OutputStream openOutputStream(File file, Context context) throws IOException {
        return new FileOutputStream(file);
    }

    // Hands the files of a folder to the media scanner.
    public static void scanFolder(File folder, Context context) {
        List<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile())
                    paths.add(f.getAbsolutePath());
            }
        }
        if (paths.size() > 0)
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }
}
