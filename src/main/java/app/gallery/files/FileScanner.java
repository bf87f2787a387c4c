/*
 * Walks directory trees with several worker threads to collect media files, and sorts paths into
 * video, photo, document, audio or other by file extension. scan puts the root paths on a shared
 * concurrent queue. Each ScanWorker takes entries from it, records plain files into the shared
 * synchronized list, and pushes a directory's subdirectories and media-extension children back
 * onto the queue. A monitor thread polls the per-worker progress slots, which stay at -1 until a
 * worker reports its count, and then hands the collected list to the ScanListener. Static helpers
 * fill ActiveFile fields from a File, copy metadata from a HideFile, or read it from a video.
 */
package app.gallery.files;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import app.storage.StorageUtils;

import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.db.LocalFile;
import com.jalrito.utilscommon.helper.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileScanner {

    /**
     * Static fields initialize in textual order, so the video and image lists must stay above
     * mediaExtensions, whose builder copies them; otherwise addAll would receive null.
     */
    public static final List<String> videoExtensions = videoExtensionList();
    public static final List<String> imageExtensions = imageExtensionList();
    public static final List<String> documentExtensions = documentExtensionList();
    public static final List<String> audioExtensions = audioExtensionList();

    public static final List<String> mediaExtensions = mediaExtensionList();

    // Returns a drawable resource id for the given storage item type.
    public static int getIconResId(String path) {
        // The argument is a type key rather than a filesystem path; any key not listed falls
        // through to the same id as I_TYPE_PHONE, and a null key throws NullPointerException in
        // the string switch.
        switch (path) {
            case "I_TYPE_ROOT":
            case "I_TYPE_FOLDER":
                return 2131230887;
            case "I_TYPE_PHONE":
                return 2131230898;
            case "I_TYPE_DCIM":
                return 2131230899;
            case "I_TYPE_SDCARD":
                return 2131230901;
            case "I_TYPE_DOWNLOAD":
                return 2131230886;
            case "I_TYPE_UP":
                return 2131230878;
        }


        return 2131230898;
    }
    /**
     * Several workers append at the same time, so the list is wrapped for synchronized access.
     */
    public List<LocalFile> files = Collections.synchronizedList(new ArrayList<LocalFile>());
    /**
     * Work queue of File entries shared by all workers: the roots from scan plus the directory
     * children the workers push.
     */
    private final Queue pendingFiles = new ConcurrentLinkedQueue();
    private final Context context;
    /**
     * One slot per worker; -1 means that worker has not yet reported, otherwise the slot holds the
     * number of files the worker recorded.
     */
    private int[] progress;
    /**
     * Per-worker flag that is set while the worker handles an entry; workers stop only once every
     * flag is false and the queue is empty.
     */
    private boolean[] workerBusy;
    private ScanListener listener;

    /**
     * scanningThreads fixes how many workers scan starts. With zero, no workers start and the
     * monitor finds no -1 slot, so the listener fires after one poll with whatever files already
     * holds.
     */
    public FileScanner(int scanningThreads, Context context) {
        this.context = context;
        this.progress = new int[scanningThreads];
        this.workerBusy = new boolean[scanningThreads];

        for (int i = 0; i < progress.length; i++) {
            progress[i] = -1;
        }
    }

    private static List<String> documentExtensionList() {
        List<String> docExtensions = new ArrayList<String>();

        docExtensions.add("chm");
        docExtensions.add("epub");
        docExtensions.add("fb2");
        docExtensions.add("htm");
        docExtensions.add("html");
        docExtensions.add("mobi");
        docExtensions.add("odp");
        docExtensions.add("pps");
        docExtensions.add("ppt");
        docExtensions.add("pptx");
        docExtensions.add("ppx");
        docExtensions.add("rtf");
        docExtensions.add("xla");
        docExtensions.add("xlc");
        docExtensions.add("xlm");
        docExtensions.add("xls");
        docExtensions.add("xlsb");
        docExtensions.add("xlsm");
        docExtensions.add("xlsx");
        docExtensions.add("xlt");
        docExtensions.add("xlt");
        docExtensions.add("doc");
        docExtensions.add("docx");
        docExtensions.add("pdf");
        docExtensions.add("text");
        docExtensions.add("txt");

        return docExtensions;
    }

    private static List<String> imageExtensionList() {
        List<String> imageExtensions = new ArrayList<String>();

        imageExtensions.add("jpeg");
        imageExtensions.add("jpg");
        imageExtensions.add("png");
        imageExtensions.add("gif");
        imageExtensions.add("bmp");

        return imageExtensions;
    }

    private static List<String> videoExtensionList() {
        List<String> videoExtensions = new ArrayList<String>();

        videoExtensions.add("mov");
        videoExtensions.add("264");
        videoExtensions.add("3g2");
        videoExtensions.add("3gp");
        videoExtensions.add("3gp2");
        videoExtensions.add("3gpp");
        videoExtensions.add("3gpp2");
        videoExtensions.add("asf");
        videoExtensions.add("avi");
        videoExtensions.add("divx");
        videoExtensions.add("dv");
        videoExtensions.add("f4v");
        videoExtensions.add("hdmov");
        videoExtensions.add("m2ts");
        videoExtensions.add("m4v");
        videoExtensions.add("mkv");
        videoExtensions.add("mov");
        videoExtensions.add("movie");
        videoExtensions.add("mp4");
        videoExtensions.add("mp4v");
        videoExtensions.add("mpe");
        videoExtensions.add("mpeg");
        videoExtensions.add("mpeg4");
        videoExtensions.add("mpg");
        videoExtensions.add("mts");
        videoExtensions.add("nsv");
        videoExtensions.add("ogv");
        videoExtensions.add("qt");
        videoExtensions.add("rm");
        videoExtensions.add("tod");
        videoExtensions.add("ts");
        videoExtensions.add("vob");
        videoExtensions.add("wmv");
        videoExtensions.add("xvid");
        videoExtensions.add("flv");
        videoExtensions.add("webm");

        return videoExtensions;
    }

    private static List<String> mediaExtensionList() {
        List<String> mediaExtensions = new ArrayList<String>();

        mediaExtensions.addAll(videoExtensions);
        mediaExtensions.addAll(imageExtensions);

        return mediaExtensions;
    }

    private static List<String> audioExtensionList() {
        List<String> audioExtensions = new ArrayList<String>();

        audioExtensions.add("mp3");
        audioExtensions.add("m4a");
        audioExtensions.add("flac");
        audioExtensions.add("ape");
        audioExtensions.add("amr");
        audioExtensions.add("wav");
        audioExtensions.add("wma");
        audioExtensions.add("tta");
        audioExtensions.add("ogg");
        audioExtensions.add("oga");
        audioExtensions.add("aac");
        audioExtensions.add("aiff");

        return audioExtensions;
    }

    /**
     * Builds the path of the Android directory on each storage volume; workers compare directory
     * paths against these exactly and skip any match.
     */
    public List<String> getAndroidDirs() {
        List<String> androidDirs = new ArrayList();

        for (StorageUtils.StorageInfo volume : StorageUtils.getVolumes(context)) {
            androidDirs.add(volume.path + File.separator + "Android");
        }

        return androidDirs;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * True when no worker is marked busy; workers call this to decide whether an empty queue means
     * the whole walk is done.
     */
    public Boolean isIdle() {
        if (workerBusy == null) return true;

        for (int i = 0; i < workerBusy.length; i++) {
            if (workerBusy[i])
                return false;
        }
        return true;
    }

    /**
     * Takes the text after the last dot, lowercased, and checks the lists in the order video,
     * photo, document, audio. Example: /sdcard/Clip.MP4 gives mp4, a video. With no dot the whole
     * path is compared, and a dot only in a folder name, as in /a.b/file, gives b/file; both yield
     * the other type.
     */
    public static String getFileType(String filePath) {
        String ext = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();

        if (videoExtensions.contains(ext)) {
            return FileTypes.typeVideo;
        } else if (imageExtensions.contains(ext)) {
            return FileTypes.typePhoto;
        } else if (documentExtensions.contains(ext)) {
            return FileTypes.typeDocument;
        } else if (audioExtensions.contains(ext)) {
            return FileTypes.typeAudio;
        }
        return FileTypes.typeOther;
    }

    /**
     * The wait relies on every progress slot still being -1, which only the constructor sets, so
     * one FileScanner serves one scan. The listener is called on the monitor thread, not on the
     * caller's thread.
     */
    public void scan(List<String> paths) {
        final long startTime = System.currentTimeMillis();
        for (String path : paths) {
            File pathFile = new File(path);
            pendingFiles.add(pathFile);
        }

        for (int i = 0; i < progress.length; i++) {
            // Workers start only after all roots are queued; a worker that found the queue empty
            // with no worker busy would exit at once.
            ScanWorker worker = new ScanWorker(i, this);
            new Thread(worker).start();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stillScanning = true;

                while (stillScanning) {
                    stillScanning = false;

                    // Any slot still at -1 means that worker has not finished, so polling
                    // continues every 2 ms. Read under the lock reportProgress writes under.
                    synchronized (FileScanner.this) {
                        for (int i = 0; i < progress.length; i++) {
                            if (progress[i] == -1) {
                                stillScanning = true;
                                break;
                            }
                        }
                    }

                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                Logger.debug("com.jalrito.secret.gallery", "total time (ms) : " + (System.currentTimeMillis() - startTime));
                Logger.debug("com.jalrito.secret.gallery", "total file  : " + FileScanner.this.files.size());
                if (listener != null) listener.onScanFinished(FileScanner.this.files);
            }

        }).start();
    }

    public static void copyVideoDetails(ActiveFile activeFile, HideFile hideFile) {
        activeFile.setDuration(hideFile.getDuration());
        activeFile.setHeight(hideFile.getHeight());
        activeFile.setWidth(hideFile.getWidth());
    }

    /**
     * Synchronized so that the monitor thread, which reads the slots under the same lock, sees
     * each worker's final count.
     */
    public synchronized void reportProgress(int i, int progress) {
        Logger.debug("com.jalrito.secret.gallery", "done of " + i + "files : " + progress);

        this.progress[i] = progress;
    }

    /**
     * filePath is set first because title and folderDirect are both cut from it. Example:
     * /sdcard/DCIM/a.jpg gives title a.jpg, folderDirect /sdcard/DCIM and the photo type.
     */
    public static void fillFileInfo(ActiveFile activeFile, File file) {
        activeFile.setFilePath(file.getAbsolutePath());
        activeFile.setTitle(activeFile.getFilePath().substring(activeFile.getFilePath().lastIndexOf(File.separator) + 1));
        activeFile.setLastModified(file.lastModified());
        activeFile.setSize(file.length());
        activeFile.setType(getFileType(file.getAbsolutePath()));
        activeFile.setFolderDirect(activeFile.getFilePath().substring(0, activeFile.getFilePath().lastIndexOf(File.separator)));
    }

    public static void copyAudioDetails(ActiveFile activeFile, HideFile hideFile) {
        activeFile.setDuration(hideFile.getDuration());
        activeFile.setAlbum(hideFile.getAlbum());
        activeFile.setArtist(hideFile.getArtist());
        activeFile.setGenre(hideFile.getGenre());
    }

    /**
     * Reads duration, height and width from the file's metadata, and sets each value only when it
     * is present and non-empty, so missing keys leave the existing fields untouched. Any failure,
     * such as an unreadable file or a non-numeric value, is logged, and fields not yet set keep
     * their values. The retriever is released whether or not a path was present.
     */
    public static void readVideoInfo(ActiveFile activeFile) {
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        if (activeFile.getFilePath() != null) {
            long startTime = System.currentTimeMillis();
                try {
                    metaRetriver.setDataSource(activeFile.getFilePath());
                    String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String height = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    if (!TextUtils.isEmpty(duration)) {
                        activeFile.setDuration(Long.valueOf(duration));
                    }
                    if (!TextUtils.isEmpty(height)) {
                        activeFile.setHeight(Integer.valueOf(height));
                    }
                    if (!TextUtils.isEmpty(width)) {
                        activeFile.setWidth(Integer.valueOf(width));
                    }
                } catch (Exception e) {
                    Log.e("com.jalrito.secret.gallery", "ERROR: setInfoVideo - " + e.getMessage());
                }
            Logger.debug("com.jalrito.secret.gallery", "Benmark each video" + (System.currentTimeMillis() - startTime ));

        }
        try {
            metaRetriver.release();
        } catch (IOException ignored) {
        }
    }

    public interface ScanListener {
        void onScanFinished(List<LocalFile> files);
    }

    /**
     * Inner class, so files in recordFile is the outer scanner's shared list; scanner refers to
     * the same FileScanner that created the worker.
     */
    class ScanWorker implements Runnable {

        public int fileCount = 0;
        private int index;
        public FileScanner scanner;

        public ScanWorker(int index, FileScanner scanner) {
            this.index = index;
            this.scanner = scanner;
        }

        /**
         * Stores the absolute path as the LocalFile name and counts the file toward this worker's
         * reported total.
         */
        private void recordFile(File it) {
            LocalFile fileModel = new LocalFile();
            fileModel.setName(it.getAbsolutePath());
            fileModel.setLastModified(it.lastModified());
            fileModel.setSize(it.length());
            fileModel.setType(getFileType(it.getAbsolutePath()));

            files.add(fileModel);
            fileCount++;
        }

        @Override
        public void run() {

            boolean stillScanning = true;

            while (stillScanning) {
                // An empty queue does not end this worker while another is busy, because that
                // worker may still push children; it marks itself idle and polls every 2 ms.
                if (scanner.pendingFiles.isEmpty()) {
                    scanner.workerBusy[index] = false;
                    if (scanner.isIdle()) {
                        stillScanning = false;
                    } else {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                } else {
                    scanner.workerBusy[index] = true;
                }

                try {
                    // Another worker can take the last entry between the isEmpty check and this
                    // call; remove then throws, the catch below absorbs it, and the loop tries
                    // again.
                    File pathFile = (File) scanner.pendingFiles.remove();

                    // Entries whose name starts with a dot are skipped, so hidden directories are
                    // never entered.
                    if (!pathFile.exists() ||
                            pathFile.getName().startsWith(".")) {
                        continue;
                    }

                    // Plain files are recorded with no extension check here. Children pass the
                    // filter below first, but a root path that is a file is kept whatever its
                    // type.
                    if (!pathFile.isDirectory()) {
                        recordFile(pathFile);
                        continue;
                    }

                    // The volume list is rebuilt for each directory visited.
                    if (getAndroidDirs().contains(pathFile.getAbsolutePath()))
                        continue;

                    // Keeps subdirectories and files whose extension is in mediaExtensions, so
                    // documents and audio are never recorded from inside a directory.
                    File[] files = pathFile.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                return true;
                            } else {
                                String ext = pathname.getAbsolutePath();
                                ext = ext.substring(ext.lastIndexOf(".") + 1).toLowerCase();
                                return mediaExtensions.contains(ext);
                            }
                        }
                    });

                    // listFiles returns null when the directory cannot be read, in which case
                    // nothing is queued.
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            scanner.pendingFiles.add(files[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reporting the count fills this worker's slot, which is what lets the monitor thread
            // finish.
            scanner.reportProgress(index, fileCount);
        }
    }
}
