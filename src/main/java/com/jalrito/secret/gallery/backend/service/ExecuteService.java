/*
 * Runs hide and unhide jobs on the IntentService worker thread. Each intent names the action, the
 * file type, the items and a target folder. The service moves each file and updates the
 * hidden-file and active-file records, then reports back through a ResultReceiver passed in the
 * intent. onHandleIntent loads the items and calls hideFiles or unhideFiles. It then refreshes the
 * media index and sends one summary with code 1232 that holds a done/total title and every
 * per-item MessageFile. Each file is first renamed; if that fails it is copied in 8 KiB chunks and
 * the source deleted. Percent progress goes out as code 1230 and each finished item as code 1231,
 * or progress goes to a notification instead when the static foregroundMode is set. The helpers
 * read shared instance state (messages, fileType, title, resultReceiver), so onHandleIntent sets
 * all of it before calling them.
 */
package com.jalrito.secret.gallery.backend.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import app.gallery.files.ActiveFileStore;
import app.gallery.files.FileScanner;
import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.gallery.files.HideFileRepository;
import app.storage.FileOps;
import app.storage.HexConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExecuteService extends IntentService {

    /**
     * Set while an intent is being handled; cleared when its summary is sent and in onDestroy, so
     * a further intent queued to this same instance is handled in turn.
     */
    private static boolean running;
    /**
     * Static, so it can be set from outside before an intent runs. When true, per-file progress
     * goes to updateNotification instead of the receiver, and the 1230 and 1231 sends are skipped.
     * The final 1232 summary is still sent.
     */
    public static boolean foregroundMode;
    /**
     * Taken from the INTENT_RECEIVER extra of each intent. Every progress, item and summary send
     * goes through it, so it must be set before hideFiles or unhideFiles runs.
     */
    private ResultReceiver resultReceiver;
    /**
     * Created on the first updateNotification call and reused afterwards, so later calls only
     * change the progress value.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Number of items actually loaded for the current intent and the denominator of the summary
     * title. IDs whose records could not be loaded are not counted.
     */
    private int totalCount;
    /**
     * Starts as the processing text for fileType and prefixes the i/n counter in hideFiles sends.
     * It is replaced by the success text just before the summary is built.
     */
    private String title = "";
    /**
     * The TYPE_FILE extra. It picks every message string, decides whether video or audio metadata
     * is copied, and decides whether the active-file store is touched, which it is not for
     * typeOther.
     */
    private String fileType;
    /**
     * One entry per processed item, both successes and failures. A fresh list is taken for each
     * intent, so the success count and the final summary cover that intent's entries only.
     */
    private ArrayList<MessageFile> messages = new ArrayList<>();

    public ExecuteService() {
        // IntentService uses this name for its worker thread, where intents are handled one at a
        // time.
        super("com.jalrito.secret.gallery");
    }

    /**
     * Shows determinate progress out of 100 under notification id 10, the same id onDestroy
     * cancels. The builder, and on Android O and later a low-importance channel, are set up once
     * per instance. Any failure is logged and swallowed, so a notification problem does not
     * interrupt the copy loop that called it.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification(int progress, String message) {
        Logger.verbose("ExecuteService", "updateNotification" + progress + " " + message);
        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationBuilder == null) {
                // Notification channels exist only from API 26; on older versions the channel ID
                // given to the compat builder is ignored.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String channelId = "foreground_screen.recorder.success";
                    String channelName = "Name";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
                } else {
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "foreground_screen.recorder.success");
                }
                notificationBuilder.setSmallIcon(R.drawable.ic_av_play_circle_video);
                notificationBuilder.setContentTitle(getString(R.string.process_video));
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentText(getString(R.string.please_wait));
                // Visibility exists only from Lollipop; VISIBILITY_PRIVATE hides the content on a
                // secure lock screen.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
                }
            }
            notificationBuilder.setProgress(100, progress, false);
            Notification notification = notificationBuilder.build();
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(10, notification);
        } catch (Exception e) {
            MainApplication.logException(e);
        }
    }

    /**
     * Failure text for an item whose source file is missing when the move starts, built from that
     * file's name.
     */
    private String notFoundError(String fileName) {
        return getString(R.string.error) + ": " + fileName + " " + getString(R.string.has_not_exist);
    }

    /**
     * Duplicate failure text chosen by fileType, with null, typeOther or unknown types falling to
     * the "other" text. hideFiles uses it when a hidden record already has the target path;
     * unhideFiles uses it when the destination file already exists.
     */
    private String duplicateError() {
        if (FileTypes.typeVideo.equals(fileType)) {
            return getString(R.string.error) + ": " + getString(R.string.video_has_exist);
        } else if (FileTypes.typePhoto.equals(fileType)) {
            return getString(R.string.error) + ": " + getString(R.string.photo_has_exist);
        } else if (FileTypes.typeDocument.equals(fileType)) {
            return getString(R.string.error) + ": " + getString(R.string.document_has_exist);
        } else if (FileTypes.typeAudio.equals(fileType)) {
            return getString(R.string.error) + ": " + getString(R.string.audio_has_exist);
        } else {
            return getString(R.string.error) + ": " + getString(R.string.other_has_exist);
        }
    }

    /**
     * Reported by hideFiles whenever opening the destination output stream throws, whatever the
     * actual cause.
     */
    private String filenameTooLongError() {
        return getString(R.string.error) + ": " + getString(R.string.filename_too_long);
    }

    /**
     * Replaces the exception's own message for any IOException raised during the chunked copy.
     */
    private String noSpaceError() {
        return getString(R.string.error) + ": " + getString(R.string.no_space_available);
    }

    /**
     * Counts the entries marked ready in messages. For example, three successes and one failure
     * give 3, the numerator of a 3/4 summary.
     */
    private int getSuccessCount() {
        int count = 0;
        for (MessageFile message : messages) {
            if (message.getReady()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Final title for a hide run, chosen by fileType. typeOther, null and unknown types all get
     * the "others" text.
     */
    public String getHideSuccessMessage() {
        if (FileTypes.typeVideo.equals(fileType)) {
            return getResources().getString(R.string.hide_success_videos);
        } else if (FileTypes.typePhoto.equals(fileType)) {
            return getResources().getString(R.string.hide_success_photos);
        } else if (FileTypes.typeDocument.equals(fileType)) {
            return getResources().getString(R.string.hide_success_documents);
        } else if (FileTypes.typeAudio.equals(fileType)) {
            return getResources().getString(R.string.hide_success_audios);
        } else {
            return getResources().getString(R.string.hide_success_others);
        }
    }

    /**
     * Same choice as getHideSuccessMessage, used as the final title for unhide runs.
     */
    public String getUnhideSuccessMessage() {
        if (FileTypes.typeVideo.equals(fileType)) {
            return getResources().getString(R.string.unhide_success_videos);
        } else if (FileTypes.typePhoto.equals(fileType)) {
            return getResources().getString(R.string.unhide_success_photos);
        } else if (FileTypes.typeDocument.equals(fileType)) {
            return getResources().getString(R.string.unhide_success_documents);
        } else if (FileTypes.typeAudio.equals(fileType)) {
            return getResources().getString(R.string.unhide_success_audios);
        } else {
            return getResources().getString(R.string.unhide_success_others);
        }
    }


    /**
     * Deletes MediaStore video rows whose DATA column equals the path of a successful entry. In a
     * hide run those paths are the original locations the files were moved away from. Errors are
     * logged and swallowed, and the cursor is closed in finally.
     */
    public void deleteMediaEntries() {
        Cursor cursor = null;
        try {
            List<String> pathsString = new ArrayList<>();
            for (MessageFile messageFile : messages) {
                if (messageFile.getReady()) {
                    Logger.verbose(this.toString(), "removeMedia" + messageFile.getPath());
                    pathsString.add(messageFile.getPath());
                }
            }
            String[] columns = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE
            };
            // With no successes the selection below would stay empty and select every video row,
            // each of which the loop would then delete, so the method returns first.
            if (pathsString.size() == 0)
                return;

            // Builds one DATA=? term per path joined with OR, with the paths as the bound
            // arguments. For example, two paths give "DATA=? OR DATA=?" bound to those two paths.
            String selection = "";
            String[] paths = pathsString.toArray(new String[0]);
            for (String path : paths) {
                if (!selection.equals("")) {
                    selection += " OR ";
                }
                selection += MediaStore.Video.Media.DATA + "=?";
            }
            // Only the external video collection is queried, whatever fileType is.
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = getContentResolver().query(uri, columns,
                    selection, paths, null);
            // Walks every matching row and deletes it through its _ID appended to the same
            // collection URI.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Logger.verbose(this.toString(), "TITLE" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Uri delUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                getContentResolver().delete(delUri, null, null);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("com.jalrito.secret.gallery", "Error : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears running so a later intent on a new instance is not refused. Cancels notification id
     * 10 only if updateNotification ever ran in this instance, since that is where
     * notificationManager is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("ExecuteService", "onDestroy");
        running = false;
        try {
            if (notificationManager != null) {
                notificationManager.cancel(10);
            }
        } catch (Exception e) {
            MainApplication.logException(e);
        }
    }

    /**
     * Handles one hide or unhide job and ends by sending the 1232 summary. Extras read are
     * INTENT_RECEIVER, HIDE_OR_UNHIDE and TYPE_FILE. UNHIDE also reads INTENT_HIDE_FILES_ID and
     * INTENT_TARGET_FOLDER; HIDE reads INTENT_FILES_ID or INTENT_FILES, plus
     * INTENT_TARGET_HIDE_FOLDER. Any other action skips both branches and sends a summary with no
     * entries.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.verbose("ExecuteService", "onHandleIntent");
        // Returns without sending any result, so the caller never receives 1232 for this intent.
        // IntentService handles one intent at a time, and running is cleared after each summary.
        if (running) {
            Logger.verbose("ExecuteService", "Service is runing twice");
            return;
        }
        running = true;
        // Starts a fresh list per intent so the counts and media updates cover only this job.
        // messages, resultReceiver, fileType and title are all set here before any helper reads
        // them.
        messages = new ArrayList<>();
        resultReceiver = intent.getParcelableExtra("INTENT_RECEIVER");
        String action = intent.getStringExtra("HIDE_OR_UNHIDE");
        fileType = intent.getStringExtra("TYPE_FILE");
        title = getProcessMessage();
        if ("UNHIDE".equals(action)) {
            // IDs arrive as strings and are parsed with Long.parseLong. Records the repository
            // cannot load are logged and left out, so five IDs with one missing give totalCount 4.
            List<String> fileIds = intent.getStringArrayListExtra("INTENT_HIDE_FILES_ID");
            List<HideFile> items = new ArrayList<>();
            for (String fileId : fileIds) {
                HideFile file = HideFileRepository.loadHideFile(getApplicationContext(), Long.parseLong(fileId));
                if (file != null) {
                    items.add(file);
                    Logger.verbose(ExecuteService.class.getSimpleName(), "File execute : " + file.getFilePath());
                } else {
                    MainApplication.logException(new Exception("ExecuteService ERROR: UNHIDE video not exist in db"));
                }
            }
            totalCount = items.size();
            // unhideFiles checks this folder with isDirectory for each item and records nothing
            // for items when it is not a directory.
            File targetFolder = new File(intent.getStringExtra("INTENT_TARGET_FOLDER"));
            // Whatever unhideFiles finished before an exception stays in messages. The finally
            // block still scans those restored paths and the target folder, and the summary
            // reports them.
            try {
                unhideFiles(getApplicationContext(), items, targetFolder);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                scanCompletedFiles();
                notifyMediaScanner(intent.getStringExtra("INTENT_TARGET_FOLDER"));
            }
            title = getUnhideSuccessMessage();
        } else if ("HIDE".equals(action)) {
            List<ActiveFile> items = new ArrayList<>();
            String parentFolder = null;
            // Typed media arrive as IDs from the active-file store. typeOther items arrive as raw
            // paths and get an ActiveFile filled from the file on disk, with no store record
            // behind them.
            if (!FileTypes.typeOther.equals(fileType)) {
                List<String> fileIds = intent.getStringArrayListExtra("INTENT_FILES_ID");
                for (String fileId : fileIds) {
                    Logger.verbose(this.toString(), "File id  : " + fileId);
                    ActiveFile file = ActiveFileStore.getFileById(getApplicationContext(), Long.parseLong(fileId));
                    if (file != null) {
                        Logger.verbose(this.toString(), "File execute : " + file.getFilePath());
                        // Only the first loaded item's folder is kept; it is the one folder
                        // rescanned after hiding.
                        if (parentFolder == null) {
                            parentFolder = new File(file.getFilePath()).getParent();
                        }
                        items.add(file);
                    } else {
                        Logger.error(this.toString(), "ERROR: video not exist in db");
                        MainApplication.logException(new Exception("ExecuteService ERROR: HIDE video not exist in db"));
                    }
                }
            } else {
                List<String> filesPath = intent.getStringArrayListExtra("INTENT_FILES");
                for (String path : filesPath) {
                    Logger.verbose(this.toString(), "File  : " + path);
                    File realFile = new File(path);
                    ActiveFile file = new ActiveFile();
                    FileScanner.fillFileInfo(file, realFile);
                    Logger.verbose(this.toString(), "File execute : " + file.getFilePath());
                    if (parentFolder == null) {
                        parentFolder = new File(file.getFilePath()).getParent();
                    }
                    items.add(file);
                }
            }
            totalCount = items.size();
            // Exceptions from hideFiles are logged. The finally block still clears MediaStore rows
            // for items already hidden and rescans the first item's folder.
            try {
                hideFiles(getApplicationContext(), items, intent.getStringExtra("INTENT_TARGET_HIDE_FOLDER"));
            } catch (Exception e) {
                MainApplication.logException(e);
            } finally {
                deleteMediaEntries();
                if (parentFolder != null) {
                    notifyMediaScanner(parentFolder);
                }
            }
            title = getHideSuccessMessage();
        }
        // The summary title is the success text plus successes over loaded items, such as " 3/4",
        // sent with the full MessageFile list including failures. running is cleared only after
        // this send.
        Bundle b = new Bundle();
        b.putString("INTENT_RESULT_TITLE", title + " " + getSuccessCount() + "/" + totalCount);
        b.putParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT", messages);
        resultReceiver.send(1232, b);
        running = false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public String getProcessMessage() {
        if (FileTypes.typeVideo.equals(fileType)) {
            return getResources().getString(R.string.process_video);
        } else if (FileTypes.typePhoto.equals(fileType)) {
            return getResources().getString(R.string.process_photo);
        } else if (FileTypes.typeDocument.equals(fileType)) {
            return getResources().getString(R.string.process_document);
        } else if (FileTypes.typeAudio.equals(fileType)) {
            return getResources().getString(R.string.process_audio);
        } else {
            return getResources().getString(R.string.process_other);
        }
    }

    public void notifyMediaScanner(String path) {
        try {
            Uri uri = Uri.parse("file://" + path);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("com.jalrito.secret.gallery", "Error : " + e.getMessage());
        }
    }

    /**
     * Asks MediaScannerConnection to index the path of every successful entry; after an unhide
     * those are the restored destination paths. The call returns without waiting, and the callback
     * only logs each completed scan.
     */
    public void scanCompletedFiles() {
        List<String> pathsString = new ArrayList<>();
        for (MessageFile messageFile : messages) {
            if (messageFile.getReady()) {
                pathsString.add(messageFile.getPath());
            }
        }
        if (pathsString.size() == 0)
            return;
        String[] paths = pathsString.toArray(new String[0]);
        MediaScannerConnection.scanFile(getApplicationContext(),
                paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.verbose(this.toString(), "SCAN COMPLETED: " + path);
                    }
                });
    }

    /**
     * Hides each item under targetFolder as its encoded title plus ".hf", adding one MessageFile
     * per item. After each success it builds and inserts the hidden-file record from the
     * destination, and deletes the item's active-file record for typed media. Exceptions not
     * handled per item, such as failing to open the source stream, end the loop and reach
     * onHandleIntent.
     */
    public void hideFiles(Context context, List<ActiveFile> items, String targetFolder) throws Exception {
        Iterator<ActiveFile> iterator = items.iterator();
        // 1-based position of the current item, used in the i/n titles. It also counts items that
        // are refused or missing.
        int i = 0;
        while (iterator.hasNext()) {
            ActiveFile file = iterator.next();
            i++;
            // Titles that encode the same give the same path, so the second such item is refused
            // as a duplicate by the lookup below. For example, folder F and encoded title E give
            // F/E.hf.
            String hideFileString = targetFolder + File.separator + HexConverter.encodeHex(file.getTitle()) + ".hf";
            Logger.verbose("com.jalrito.secret.gallery", "hideFileString: " + hideFileString);
            // Refuses the item when a hidden record already has this exact path. Refused and
            // missing items get only a failure entry, with no 1231 send.
            if (HideFileRepository.findByPath(context, hideFileString).size() <= 0) {
                File srcFile = new File(file.getFilePath());
                File dstFile = new File(hideFileString);
                long startBenchmarkTimemillis = System.currentTimeMillis();
                if (srcFile.exists()) {
                    // The stream copy runs only when the rename returns false. A successful rename
                    // sends no 1230 progress for that item.
                    if (!FileOps.renameFile(srcFile, dstFile, getApplicationContext())) {
                        int count;
                        byte[] buffer = new byte[8 * 1024];
                        InputStream in = new FileInputStream(srcFile);
                        OutputStream out;
                        try {
                            // Any exception here is recorded as a filename-too-long failure. The
                            // input stream is closed, a 1231 send is made unless in foreground
                            // mode, and the loop moves to the next item.
                            out = FileOps.openOutputStream(dstFile, getApplicationContext());
                        } catch (Exception e) {
                            in.close();
                            messages.add(new MessageFile(file.getTitle(), file.getFilePath(), false, filenameTooLongError()));
                            if (!foregroundMode) {
                                Bundle b = new Bundle();
                                b.putString("INTENT_RESULT_TITLE", title + " " + i + "/" + items.size());
                                b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                                resultReceiver.send(1231, b);
                            }
                            continue;
                        }
                        long bytesRead = 0;
                        long length = srcFile.length();
                        int currentProgressPercent = 0;
                        try {
                            // Progress is reported only when the whole-number percent rises, so
                            // there are at most 100 updates per file. A 20000-byte file read in
                            // 8192-byte chunks gives 40, then 81, then 100. An empty file never
                            // enters the loop, so a length of 0 is never divided by.
                            while ((count = in.read(buffer)) > 0) {
                                bytesRead += count;
                                if ((int) (100 * bytesRead / length) > currentProgressPercent) {
                                    currentProgressPercent = (int) (100 * bytesRead / length);
                                    if (!foregroundMode) {
                                        Bundle b = new Bundle();
                                        b.putInt("INTENT_RESULT_PROGRESS", currentProgressPercent);
                                        b.putLong("INTENT_RESULT_CURRENT_FILE", bytesRead);
                                        b.putLong("INTENT_RESULT_LENGTH_FILE", length);
                                        b.putString("INTENT_RESULT_TITLE", title + " " + i + "/" + items.size());
                                        b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                                        resultReceiver.send(1230, b);
                                    } else {
                                        updateNotification(currentProgressPercent, file.getTitle());
                                    }
                                }
                                out.write(buffer, 0, count);
                            }
                            in.close();
                            out.close();
                        } catch (Exception e) {
                            String errorLog = e.getMessage();
                            // Any IOException while copying is reported as no space; other
                            // exceptions carry their own message. Both streams are closed and the
                            // partial destination is deleted before moving on.
                            if (e instanceof IOException) {
                                errorLog = noSpaceError();
                            }
                            in.close();
                            out.close();
                            FileOps.deleteFile(dstFile, getApplicationContext());
                            messages.add(new MessageFile(file.getTitle(), file.getFilePath(), false, errorLog));
                            if (!foregroundMode) {
                                Bundle b = new Bundle();
                                b.putString("INTENT_RESULT_TITLE", title + " " + i + "/" + items.size());
                                b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                                resultReceiver.send(1231, b);
                            }
                            continue;
                        }
                        // The source is deleted only once the destination exists after copying.
                        if (dstFile.exists()) {
                            Logger.verbose("com.jalrito.secret.gallery", "file success follow move : \n" + srcFile.getAbsolutePath() + " \nTo : " + dstFile.getAbsolutePath());
                            FileOps.deleteFile(srcFile, getApplicationContext());
                        }
                    } else {
                        Logger.verbose("com.jalrito.secret.gallery", "moveIn video success : \n" + srcFile.getAbsolutePath() + " \nTo : " + dstFile.getAbsolutePath());
                    }
                    // Reached after a rename or a completed copy. The entry keeps the original
                    // path, which deleteMediaEntries later uses to remove the old MediaStore row.
                    messages.add(new MessageFile(file.getTitle(), file.getFilePath(), true, ""));
                    if (!foregroundMode) {
                        Bundle b = new Bundle();
                        b.putString("INTENT_RESULT_TITLE", title + " " + i + "/" + items.size());
                        b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                        resultReceiver.send(1231, b);
                    }
                    Logger.verbose("com.jalrito.secret.gallery", "Benchmark moveIn file" + (System.currentTimeMillis() - startBenchmarkTimemillis));

                    // The hidden record is built from the destination file and fileType, taking
                    // video or audio metadata from the active record when the type is video or
                    // audio.
                    HideFile hideFile = new HideFile();
                    HideFileManager.fillHideFileInfo(hideFile, dstFile, fileType);
                    if (FileTypes.typeVideo.equals(fileType)) {
                        HideFileManager.copyVideoMetadata(hideFile, file);
                    } else if (FileTypes.typeAudio.equals(fileType)) {
                        HideFileManager.copyAudioMetadata(hideFile, file);
                    }
                    // typeOther items were built from paths and have no store record, so only
                    // typed media have their active-file record deleted.
                    if (!FileTypes.typeOther.equals(fileType)) {
                        ActiveFileStore.deleteFileById(context, file.getId());
                    }
                    // Re-checks the hidden path right before inserting so one file gets at most
                    // one hidden record; a clash is only logged.
                    if (HideFileRepository.findByPath(context, hideFile.getFilePath()).size() <= 0) {
                        //insert db hide file
                        HideFileRepository.insertHideFile(context, hideFile);
                    } else {
                        MainApplication.logException(new Exception("add hide 2 twice"));
                    }
                } else {
                    Log.e("com.jalrito.secret.gallery", "ERROR move file not exist : \n" + srcFile.getAbsolutePath() + " \nTo : " + dstFile.getAbsolutePath());
                    messages.add(new MessageFile(file.getTitle(), file.getFilePath(), false, notFoundError(srcFile.getName())));
                }
            } else {
                Logger.error("com.jalrito.secret.gallery", "ERROR:  file exist in db " + file.getFilePath());
                messages.add(new MessageFile(file.getTitle(), file.getFilePath(), false, duplicateError()));
            }
        }
    }

    /**
     * Restores each hidden item into targetFolder under its stored title, adding one MessageFile
     * per item that carries the destination path. It uses the same rename-then-copy move and
     * progress sends as hideFiles, but each progress send rebuilds the title from
     * getProcessMessage. After a success the hidden record is deleted, whether or not an active
     * record is added.
     */
    public void unhideFiles(Context context, List<HideFile> items, File targetFolder) throws Exception {
        Iterator<HideFile> iterator = items.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            HideFile file = iterator.next();
            i++;
            // When targetFolder is not a directory, the item is passed over with no entry. It
            // still counts toward totalCount but is neither a success nor a failure.
            if (targetFolder.isDirectory()) {
                String title = file.getTitle();
                File srcFile = new File(file.getFilePath());
                File dstFile = new File(targetFolder.getAbsoluteFile() + File.separator + title);
                //check not exist
                if (!dstFile.exists()) {
                    long startBenchmarkTimemillis = System.currentTimeMillis();
                    if (srcFile.exists()) {
                        boolean success = FileOps.renameFile(srcFile, dstFile, getApplicationContext());
                        if (!success) {
                            int count;
                            byte[] buffer = new byte[8 * 1024];
                            InputStream in = new FileInputStream(srcFile);
                            OutputStream out;
                            try {
                                // Unlike hideFiles, a failure opening the output is rethrown after
                                // closing the input. That stops all remaining items and adds no
                                // entry for this one; onHandleIntent catches it and still scans
                                // and reports what was done.
                                out = FileOps.openOutputStream(dstFile, getApplicationContext());
                            } catch (Exception e) {
                                in.close();
                                throw e;
                            }
                            long bytesRead = 0;
                            long length = srcFile.length();
                            int currentProgress = 0;
                            try {
                                while ((count = in.read(buffer)) > 0) {
                                    bytesRead += count;
                                    if ((int) (100 * bytesRead / length) > currentProgress) {
                                        currentProgress = (int) (100 * bytesRead / length);
                                        if (!foregroundMode) {
                                            Bundle b = new Bundle();
                                            b.putInt("INTENT_RESULT_PROGRESS", currentProgress);
                                            b.putLong("INTENT_RESULT_CURRENT_FILE", bytesRead);
                                            b.putLong("INTENT_RESULT_LENGTH_FILE", length);
                                            // Writes the counter title into the field on every
                                            // send. onHandleIntent replaces it with the success
                                            // text after this method returns, so the summary is
                                            // unaffected.
                                            this.title = getProcessMessage() + " " + i + "/" + items.size();
                                            b.putString("INTENT_RESULT_TITLE", this.title);
                                            b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                                            resultReceiver.send(1230, b);
                                        } else {
                                            updateNotification(currentProgress, file.getTitle());
                                        }
                                    }
                                    out.write(buffer, 0, count);
                                }
                                in.close();
                                out.close();
                            } catch (Exception e) {
                                // As in hideFiles, an IOException during the copy is reported as
                                // no space. The partial destination is deleted, so the hidden
                                // source is left in place.
                                String errorLog = e.getMessage();
                                if (e instanceof IOException) {
                                    errorLog = noSpaceError();

                                }
                                in.close();
                                out.close();
                                FileOps.deleteFile(dstFile, getApplicationContext());
                                messages.add(new MessageFile(file.getTitle(), dstFile.getAbsolutePath(), false, errorLog));
                                if (!foregroundMode) {
                                    Bundle b = new Bundle();
                                    this.title = getProcessMessage() + " " + i + "/" + items.size();
                                    b.putString("INTENT_RESULT_TITLE", this.title);
                                    b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                                    resultReceiver.send(1231, b);
                                }
                                continue;
                            }
                            if (dstFile.exists()) {
                                Logger.verbose("com.jalrito.secret.gallery", "file success follow move : \n" + srcFile.getAbsolutePath() + " \nTo : " + dstFile.getAbsolutePath());
                                FileOps.deleteFile(srcFile, getApplicationContext());

                            }
                        } else {
                            Logger.verbose("com.jalrito.secret.gallery", "file success follow renameTo : \n" + srcFile.getAbsolutePath() + " \nTo : " + dstFile.getAbsolutePath());
                        }
                        // Success entries here carry the destination path, which
                        // scanCompletedFiles then indexes.
                        messages.add(new MessageFile(file.getTitle(), dstFile.getAbsolutePath(), true, ""));
                        if (!foregroundMode) {
                            Bundle b = new Bundle();
                            this.title = getProcessMessage() + " " + i + "/" + items.size();
                            b.putString("INTENT_RESULT_TITLE", this.title);
                            b.putString("INTENT_RESULT_MESSAGE", file.getTitle());
                            resultReceiver.send(1231, b);
                        }
                        Logger.verbose("com.jalrito.secret.gallery", "Benmark move file" + (System.currentTimeMillis() - startBenchmarkTimemillis));

                        //insert db video
                        if (!FileTypes.typeOther.equals(fileType)) {
                            ActiveFile activeFile = new ActiveFile();
                            FileScanner.fillFileInfo(activeFile, dstFile);
                            if (FileTypes.typeVideo.equals(fileType)) {
                                FileScanner.copyVideoDetails(activeFile, file);
                            } else if (FileTypes.typeAudio.equals(fileType)) {
                                FileScanner.copyAudioDetails(activeFile, file);
                            }
                            // Inserts only when no active record already has the restored path.
                            if (ActiveFileStore.findFilesByPath(context, activeFile.getFilePath()).size() <= 0) {
                                //insert db video
                                ActiveFileStore.insertFile(context, activeFile);
                            } else {
                                // The file has already been moved and marked successful above, and
                                // the active store already has its path; the hide record is still
                                // deleted below.
                                Log.e("com.jalrito.secret.gallery", "ERROR: file exist in db " + activeFile.getFilePath());
                            }
                        }

                        //delete db video
                        HideFileRepository.deleteHideFile(context, file.getId());
                    } else {
                        Logger.error("com.jalrito.secret.gallery", "ERROR move file not exist : \n" + srcFile.getAbsolutePath() + " \nTo : " + dstFile.getAbsolutePath());
                        // Here title is the local item title, not the field. The entry carries the
                        // destination path and a not-found message.
                        messages.add(new MessageFile(title, dstFile.getAbsolutePath(), false, notFoundError(srcFile.getName())));
                    }
                } else {
                    Log.e("com.jalrito.secret.gallery", "ERROR: video file exist in db " + file.getTitle());
                    messages.add(new MessageFile(file.getTitle(), dstFile.getAbsolutePath(), false, duplicateError()));
                }
            }
        }
    }
}
