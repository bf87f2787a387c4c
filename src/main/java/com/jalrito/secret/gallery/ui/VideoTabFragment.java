/*
 * Shows the hidden-video folders as a grid, creates new folders, and unhides every video of the
 * selected folder through ExecuteService. onCreateView sets up the grid. onResume loads and sorts
 * the folders and builds a new adapter, while onRefreshData reloads them into the existing
 * adapter. onFilePicked shows a progress dialog and starts the service with matching lists of file
 * paths and ids. ExecuteReceiver updates that same dialog field and, when the service finishes,
 * rescans the source folder, refreshes the grid and replaces the progress dialog with a per-file
 * result list.
 */
package com.jalrito.secret.gallery.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.android.material.snackbar.Snackbar;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.secret.gallery.backend.service.MessageFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.model.HideFolderModel;
import com.jalrito.secret.gallery.ui.view.HideVideoFolderAdapter;
import com.jalrito.utilscommon.BaseFragment;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.gallery.files.HideFileOps;
import app.gallery.files.HideFileRepository;
import app.gallery.files.SettingsStore;
import app.storage.FileOps;
import app.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoTabFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Loaded and sorted in onResume and onRefreshData. It is null before the first onResume, and
     * getFolderCount treats that as zero.
     */
    private List<HideFolderModel> folderList;
    private HideVideoFolderAdapter folderAdapter;
    private int spanCount;
    /**
     * Shared by onFilePicked and ExecuteReceiver. It holds the progress dialog during an unhide,
     * and when the service finishes it is replaced by the result dialog.
     */
    private MaterialDialog progressDialog;

    /**
     * Keeps the input order, so entry i matches entry i of collectFileIds. It returns an
     * ArrayList, which the cast in onFilePicked relies on.
     */
    private List<String> collectFilePaths(List<HideFile> files) {
        List<String> paths = new ArrayList<>();
        for (HideFile file : files) {
            paths.add(file.getFilePath());
        }
        return paths;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on each resume, so the grid picks up folder changes made while
        // the fragment was in the background.
        folderList = HideFileManager.loadVideoFolders(getActivity());
        sortFoldersByName(folderList);
        folderAdapter = new HideVideoFolderAdapter(folderList, getActivity());
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void onLoadData() {
        // Opens the first folder after sorting, which is the alphabetically first one. With no
        // folders it only shows a snackbar asking the user to create one.
        if (folderList.size() > 0) {
            Intent intent = new Intent(getActivity(), FolderVideoActivity.class);
            intent.putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", folderList.get(0).getFolderPath());
            startActivity(intent);
        } else {
            Snackbar.make(getView(), R.string.please_create_folder, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefreshData() {
        //reload list folderList
        Logger.debug("VideoTabFragment", "reload VideoTabFragment");
        // Reuses the adapter from onResume, so this needs onResume to have run first.
        folderList = HideFileManager.loadVideoFolders(getActivity());
        sortFoldersByName(folderList);
        folderAdapter.setFolders(folderList);
    }

    @Override
    public int getFolderCount() {
        return folderList!=null? folderList.size() : 0;
    }

    /**
     * Each id is turned into its string form, in the same order as collectFilePaths.
     */
    private List<String> collectFileIds(List<HideFile> files) {
        List<String> fileIds = new ArrayList<>();
        for (HideFile file : files) {
            fileIds.add(file.getId().toString());
        }
        return fileIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("VideoTabFragment", "onCreateView videoTabRecyclerViewFragment");
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // The grid uses 4 columns in landscape and 2 in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 4;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
        }
        recyclerView = view.findViewById(R.id.recycler);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        return view;
    }

    /**
     * Sorts in place and ignores case: "beach", "Album", "cats" becomes "Album", "beach", "cats".
     * The sort is stable, so "Album" and "album" keep their input order.
     */
    public void sortFoldersByName(List<HideFolderModel> items) {
        Collections.sort(items, new Comparator<HideFolderModel>() {
            @Override
            public int compare(HideFolderModel d1, HideFolderModel d2) {
                // Compare names, ignoring case
                return String.CASE_INSENSITIVE_ORDER.compare(d1.getFolderName(), d2.getFolderName());
            }
        });
    }

    @Override
    public void onEntryChosen(String volumePath, String folderName) {
        // A folder is only created when the write-access check returns 1; any other result does
        // nothing here.
        if (((MainActivity) getActivity()).getStorageHelper().checkWriteAccess(new File(volumePath), getActivity().getApplicationContext()) == 1) {
            Logger.debug("VideoTabFragment", "createFolder VideoTabFragment");
            // A false result is reported to the user as a folder that already exists.
            if (!HideFileOps.createVideoFolder(volumePath,folderName , getActivity().getApplicationContext())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.message_create_folder_exist), Toast.LENGTH_LONG).show();
            } else {
                // The adapter is null before the first onResume, which will load the list anyway.
                if (folderAdapter != null) {
                    onRefreshData();
                }
            }
        }
    }

    @Override
    public void onFilePicked(File file) {
        //UnHide
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.process_video)
                .content(R.string.please_wait)
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 1000000, true)
                .positiveText(R.string.run_in_background)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Sets the static ExecuteService.foregroundMode flag. It is reset to false
                        // each time, just before the service starts.
                        ExecuteService.foregroundMode = true;
                    }
                });
        progressDialog = builder.show();
        // Back cannot close the dialog; the run-in-background button or the finish result closes
        // it.
        progressDialog.setCancelable(false);
        // Shows progress as megabytes, for example "12 MB / 250 MB".
        progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
        if (folderAdapter.getSelectedFolderPath() != null) {
            List<HideFile> hideFiles = HideFileRepository.findVideosInFolder(getActivity(), folderAdapter.getSelectedFolderPath());
            Intent intentService = new Intent(getActivity(), ExecuteService.class);
            intentService.putExtra("HIDE_OR_UNHIDE", "UNHIDE");
            intentService.putExtra("TYPE_FILE", FileTypes.typeVideo);
            // The path and id lists are parallel, so index i in each describes the same hidden
            // file.
            intentService.putStringArrayListExtra("INTENT_HIDE_FILES", (ArrayList<String>) collectFilePaths(hideFiles));
            intentService.putStringArrayListExtra("INTENT_HIDE_FILES_ID", (ArrayList<String>) collectFileIds(hideFiles));
            intentService.putExtra("INTENT_TARGET_FOLDER", file.getAbsolutePath());
            // The Handler is bound to the looper of the thread calling onFilePicked, so service
            // results are handled on that thread.
            intentService.putExtra("INTENT_RECEIVER", new ExecuteReceiver(new Handler()));
            ExecuteService.foregroundMode = false;
            getActivity().startService(intentService);
        } else {
            Toast.makeText(getActivity(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
            MainApplication.logException(new Exception("adapter.getFolderSelect() ==null"));
        }
    }

    /**
     * Turns the service's result codes into dialog updates. It reads and replaces the fragment's
     * progressDialog.
     */
    private class ExecuteReceiver extends ResultReceiver {
        public ExecuteReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update
            if (resultCode == 1230) {
                // Updates happen only while the dialog is showing. Byte counts pass through
                // FileUtils.bytesToMegabytes so they match the MB number format.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        Logger.debug("VideoTabFragment", "INTENT_RESULT_PROGRESS" + resultData.getInt("INTENT_RESULT_PROGRESS"));
                        progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                        progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                        progressDialog.setMaxProgress(FileUtils.bytesToMegabytes(resultData.getLong("INTENT_RESULT_LENGTH_FILE")));
                        progressDialog.setProgress(FileUtils.bytesToMegabytes(resultData.getLong("INTENT_RESULT_CURRENT_FILE")));
                    }
                }
            // message update
            } else if (resultCode == 1231) {
                // Title and message change only while the dialog is showing, but the message is
                // logged in every case.
                if (progressDialog != null)
                    if (progressDialog.isShowing()) {
                        progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                        progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                    }
                Logger.debug("VideoTabFragment", "INTENT_RESULT_MESSAGE" + resultData.getString("INTENT_RESULT_MESSAGE"));
            // all files finished
            } else if (resultCode == 1232) {
                Logger.debug("VideoTabFragment", "ExecuteService.FINISH_ALL" + resultData.getString("INTENT_RESULT_MESSAGE"));
                // Rescans the source hidden folder so the media index drops the files that were
                // moved out. The grid is then reloaded.
                if (folderAdapter.getSelectedFolderPath() != null) {
                    FileOps.scanFolder(new File(folderAdapter.getSelectedFolderPath()), getContext());
                }
                onRefreshData();
                // A failure while dismissing is only logged, so the result dialog below is still
                // shown.
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    Log.e(toString(), "ERROR_NORMAL: " + e.getMessage());
                }

                // One MessageFile per processed file, each with a ready flag and a path.
                final List<MessageFile> messageFiles = resultData.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        // The tapped row's index selects from messageFiles, so the rows must be in
                        // the same order as that list. A file that is not ready shows its path; a
                        // ready one shows the success text.
                        MessageFile messageFile = messageFiles.get(index);
                        if (!messageFile.getReady()) {// error
                            Toast.makeText(VideoTabFragment.this.getActivity(), messageFile.getPath(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(VideoTabFragment.this.getActivity(), VideoTabFragment.this.getString(R.string.success), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Passes the list adapter and the messages to SettingsStore.showNotifications.
                SettingsStore.showNotifications(getActivity(), adapter, messageFiles);
                try {
                    // Replaces the progress dialog with a result dialog titled from the service
                    // result. Its Done button only logs.
                    progressDialog = new MaterialDialog.Builder(getActivity())
                            .positiveText(R.string.done)
                            .title(resultData.getString("INTENT_RESULT_TITLE"))
                            .adapter(adapter, new LinearLayoutManager(getActivity()))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Logger.debug("VideoTabFragment", "done");
                                }
                            })
                            .show();
                } catch (Exception e) {
                    // If the result dialog cannot be shown, the user gets a success toast and the
                    // error is logged.
                    Toast.makeText(getActivity(), VideoTabFragment.this.getString(R.string.success), Toast.LENGTH_LONG).show();
                    Logger.error("VideoTabFragment", "ERROR " + e.getMessage());
                    MainApplication.logError("VideoTabFragment : dialog.show()");
                }
            }
        }
    }
}
