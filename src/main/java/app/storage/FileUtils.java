/*
 * Static helpers for the gallery. They turn stored file records into display entries split into
 * folder and title, test a path's extension against the scanner's image and video lists or "hf",
 * and format millisecond durations. They also convert units, open the app's store page, check
 * settings for an open count and turn a stack trace into text. The methods share no state and can
 * be called in any order.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import app.gallery.files.FileScanner;
import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.LocalFile;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class FileUtils  {

    /**
     * Returns null for null input, otherwise one entry per record in input order. Each record's
     * name is taken as a full path and split at its last separator, so "/sdcard/DCIM/a.jpg" gives
     * folder "/sdcard/DCIM" and title "a.jpg". A name with no separator makes lastIndexOf return
     * -1, and the folder substring then throws.
     */
    public static ArrayList<ActiveFile> toActiveFiles(List<LocalFile> files){
        if (files == null)
            return null;
        int size = files.size();
        Logger.debug("com.jalrito.secret.gallery","size" + size);
        ArrayList<ActiveFile> activeFiles = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ActiveFile activeFile = new ActiveFile();
            activeFile.setFilePath(files.get(i).getName());
            String folderDirect =
                    activeFile.getFilePath().substring(0, activeFile.getFilePath().lastIndexOf(File.separator));

            activeFile.setTitle(activeFile.getFilePath().substring(activeFile.getFilePath().lastIndexOf(File.separator)+1));
            activeFile.setSize(files.get(i).getSize());
            activeFile.setType(files.get(i).getType());
            activeFile.setLastModified(files.get(i).getLastModified());

            activeFile.setFolderDirect(folderDirect);

            activeFiles.add(activeFile);
        }
        return activeFiles;
    }

    public static boolean hasImageExtension(String path){
        try{
        // With no dot, lastIndexOf gives -1, so the start index is 0 and the whole path is
        // compared as the extension. The match ignores case, so "A.JPG" matches a "jpg" entry.
        String extension = path.substring(path.lastIndexOf(".")+1);
        if (extension != null){
            for (String ext : FileScanner.imageExtensions){
                if (extension.equalsIgnoreCase(ext))
                    return true;
            }
        }
        } catch (StringIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean hasVideoExtension(String path){
        try{
            // Same extension rule as hasImageExtension, checked against the scanner's video list.
            String extension = path.substring(path.lastIndexOf(".")+1);
            if (extension != null){
                for (String ext : FileScanner.videoExtensions){
                    if (extension.equalsIgnoreCase(ext))
                        return true;
                }
            }
        } catch (StringIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return  false;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each padded to two digits, and leaves
     * the hours part out when it is zero. For example 3725000 gives "01:02:05" and 65000 gives
     * "01:05".
     */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000 % 60;
        long minutes = duration / (60*1000) % 60;
        long hours = duration / (60*60*1000);

        //noinspection StringBufferReplaceableByString
        StringBuilder sb = new StringBuilder();
        if (hours != 0) sb.append(((hours == 0) ? "00" : (hours < 10) ? "0" + hours : String.valueOf(hours))).append(":");
        return sb .append(((minutes==0) ? "00" : (minutes<10) ? "0" + minutes : String.valueOf(minutes)))
                .append(":").append(((seconds!=0) ? ((seconds<10) ? "0"+seconds : String.valueOf(seconds)) : "00"))  .toString();
    }

    public static boolean isHfFile(String path) {
        try {
            // Only the text after the last dot counts, so "clip.hf" matches and "clip.hf.jpg" does
            // not.
            String extension = path.substring(path.lastIndexOf(".") + 1);
            if (extension != null && extension.equalsIgnoreCase("hf"))
                return true;
        } catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static int bytesToMegabytes(long size){
        // Integer division truncates, so 1,572,864 bytes (1.5 MB) gives 1.
        return (int)(size/(1024*1024));
    }

    public static int dpToPx(int dp, Context context){
    // At 240 dpi the ratio is 240/160 = 1.5, so 10 dp gives 15 px, and the cast drops any
    // fraction.
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // The density ratio is taken in floating point, so 1.5x and low-density screens scale right.
    return (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
}

    //Intent for Google play
    public static void openPlayStore(Context context) {
        // The market: URI opens the store app. If starting that activity throws, the same page is
        // opened through its web URL instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        }
        catch (Exception e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }}

        /**
         * True only when the force-remove flag is set and the open count is above three, so a
         * count of 4 passes and 3 does not.
         */
        public static boolean isEligible(AppSettings settings){
            if (settings.getForceRemoveOpenApp()){
                if (settings.getCountOpenApp() > 3){
                    return true;
                }
            }
            return false;
        }

    /**
     * Prints the trace into an in-memory writer and returns the text, which StorageUtils logs when
     * reading mounts fails.
     */
    public static String stackTraceToString(Throwable e) {

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

}
