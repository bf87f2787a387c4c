/*
 * Shows the videos of one hidden folder as a grid with native ad rows between them, and lets the
 * user re-sort the grid, add videos through the floating button, unhide a selection into a chosen
 * folder, and put unhidden videos back. reloadHideFiles fills the shared hideFiles list from
 * HideFileRepository and sorts it by the saved order and key. The same list feeds the adapter, the
 * empty-state views and the ad spacing. onFolderSelection hands the selected paths to
 * ExecuteService, and ExecuteReceiver turns the service's result codes into progress and summary
 * dialogs. restoreHiddenVideos runs on screen-off, when the AppWatcher finishes, and on return
 * from request 125.
 */
package com.jalrito.secret.gallery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrito.advertisement.banner.InterstitialAdManager;
import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.secret.gallery.backend.service.MessageFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.ui.view.RecyclerViewHideVideoAdapter;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.jalrito.utilscommon.view.RecyclerViewFastScroller;

import app.gallery.files.AppWatcher;
import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.gallery.files.HideFileOps;
import app.gallery.files.HideFileRepository;
import app.gallery.files.SettingsStore;
import app.storage.FileUtils;
import app.storage.WriteChecker;
import folder.chooser.FolderChooserDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HideVideoActivity extends BaseActivity
        implements RecyclerViewHideVideoAdapter.SelectionListener, FolderChooserDialog.FolderCallback {
    private RecyclerView recyclerView;
    private FloatingActionButton floatingButton;
    public WriteChecker fileHandler;
    /**
     * Replaced, not changed in place, by each reloadHideFiles call. The adapter gets the new list
     * through its constructor or setFiles.
     */
    private List<HideFile> hideFiles;
    /**
     * Absolute path of the hidden folder, read from the launching intent. getFolderName, the
     * restore pass and the add-video intent all depend on it.
     */
    private String folderPath;
    /**
     * Holds the unhide progress dialog first, then the result summary dialog that replaces it once
     * the service reports completion.
     */
    private MaterialDialog progressDialog;
    private LinearLayout emptyLayout;
    private RelativeLayout recyclerContainer;

    private RecyclerViewHideVideoAdapter videoAdapter;
    private AdRecyclerAdapter adapterWrapper;
    /**
     * Grid column count: 2 in portrait, 4 in landscape. It also scales the fast-scroller
     * threshold, the ad interval and the first ad position.
     */
    private int spanCount = 2;
    private InterstitialAdManager interstitialAd;
    private SessionManager sessionManager;
    private Menu optionsMenu;
    /**
     * Created only in startTaskRunner, so it stays null until that is called. onActivityResult
     * cancels it for request 125 before running the restore itself.
     */
    private AppWatcher taskRunner;


    /**
     * When set, restoreHiddenVideos acts on this one path and then clears it. While it is null, a
     * restore covers the whole folder.
     */
    public String pendingVideoPath;

    /**
     * Returns the text after the last separator, so "/x/Hidden/Trip" gives "Trip". A path with no
     * separator gives lastIndexOf -1, and the whole string is returned.
     */
    private String getFolderName() {
        String separator = File.separator;
        int lastSeparator = folderPath.lastIndexOf(separator);
        return folderPath.substring(lastSeparator + 1);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so screen-off restores happen only
     * while this activity exists.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.debug("com.jalrito.secret.gallery", "BroadcastReceiver android.intent.action.SCREEN_OFF");
                restoreHiddenVideos();
            }

        }
    };

    /**
     * Synchronized so that the screen-off receiver, the AppWatcher callback and onActivityResult
     * cannot run overlapping restores or race on clearing pendingVideoPath.
     */
    private synchronized void restoreHiddenVideos() {
        if (pendingVideoPath != null && pendingVideoPath != "") {
            Logger.debug(this.toString(), "videoPlay" + pendingVideoPath);
            // Clearing the path afterwards means a later trigger falls through to the folder-wide
            // pass instead of repeating this file.
            HideFileOps.renameHideFileToRestore(pendingVideoPath, getApplicationContext());
            pendingVideoPath = null;
        } else {
            //Restore all videos in this hidden folder
            File hiddenDirectory = new File(folderPath);
            // listFiles returns null when the path is not a readable directory. len then stays 0,
            // and the loop does nothing.
            File[] files = hiddenDirectory.listFiles();
            int len = 0;
            if (files != null && files.length > 0) {
                len = files.length;
            }
            for (int i = 0; i < len; ++i) {
                File file = files[i];
                // Subfolders are skipped, and only files that HideFileManager classifies as video
                // are passed to the restore call.
                if (!file.isDirectory() &&
                        HideFileManager.isMediaOfType(file.getAbsolutePath(), FileTypes.typeVideo)) {
                    Logger.debug(this.toString(), "restore video when change rotation : ");
                    HideFileOps.renameHideFileToRestore(file.getAbsolutePath(),getApplicationContext());
                }
            }
        }
    }

    /**
     * True past eight rows of items: more than 16 files in portrait (2 columns) or more than 32 in
     * landscape (4 columns).
     */
    private boolean needsFastScroller() {
        return hideFiles.size() > (spanCount * 8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_hide_file);
        Intent myIntent = getIntent(); // gets the previously created intent
        // Must be read before getFolderName and reloadHideFiles, since both use folderPath.
        folderPath = myIntent.getStringExtra("INTENT_KEY_HIDE_FOLDER_MODEL");
        setupToolbar(getFolderName() + " (" + getString(R.string.locked) + ")");
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(20);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Any other orientation value keeps the default of 2 columns.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 4;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
        }
        // Must be set before reloadHideFiles below, because sortHideFiles reads the order and key
        // from these settings.
        preferences = new AppSettings(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        fileHandler = new WriteChecker(this);
        interstitialAd = new InterstitialAdManager(this);

        floatingButton = findViewById(R.id.fab);
        floatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When an interstitial may show, opening FolderVideoActivity waits for onAdClosed
                // and the ad session is started. Otherwise it opens at once with the same folder
                // path.
                if (interstitialAd != null && interstitialAd.canShow(sessionManager)) {
                    interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(HideVideoActivity.this, FolderVideoActivity.class);
                            intent.putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", folderPath);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdReady() {

                        }
                    });
                    interstitialAd.showAd();
                    sessionManager.startSession();
                } else {
                    Intent intent = new Intent(HideVideoActivity.this, FolderVideoActivity.class);
                    intent.putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", folderPath);
                    startActivity(intent);
                }
            }
        });
        recyclerView = findViewById(R.id.recycler);
        emptyLayout = findViewById(R.id.empty_layout);
        // Loaded before the adapter is built, because the adapter's constructor takes this list.
        reloadHideFiles();
        videoAdapter = new RecyclerViewHideVideoAdapter(hideFiles, this);
        videoAdapter.setSelectionListener(this);
        recyclerContainer = findViewById(R.id.recyclerview);
        // Checked once at creation. refreshList does not add or remove the scroller when the file
        // count later crosses the threshold.
        if (needsFastScroller()) {
            RecyclerViewFastScroller fastScroller = findViewById(R.id.fastscroller);
            ImageView handle = findViewById(R.id.scroll_bar);

            // Connect the recycler to the scroller (to let the scroller scroll the list)
            fastScroller.setRecyclerView(recyclerView);

            // Views used for the scroll bar handle
            fastScroller.setViewsToUseWithScrollBar(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_handle, handle);
        }

        // Wraps the video adapter so ad rows can be mixed in. The video adapter keeps a back
        // reference to the wrapper.
        adapterWrapper = new AdRecyclerAdapter(this);
        adapterWrapper.setLayoutType(NativeAdLoader.LayoutType.BANNER2);
        adapterWrapper.setContentAdapter(videoAdapter);
        videoAdapter.setAdapter(adapterWrapper);
        // Premium users get no ads. Everyone else gets at most two.
        adapterWrapper.setMaxAdCount(preferences.getPremium() ? 0 : 2);
        // Always a multiple of spanCount, and at least five rows' worth. With 2 columns and 30
        // files: 30 / 4 = 7, max(5, 7) = 7, so the interval is 14. With 8 files: 8 / 4 = 2, raised
        // to 5, so the interval is 10.
        adapterWrapper.setAdInterval(spanCount * Math.max(5, hideFiles.size() / (spanCount * 2)));
        // With a fast scroller the first ad comes after two full rows, for example position 4 in
        // portrait. Otherwise it comes at the top.
        adapterWrapper.setFirstAdIndex(needsFastScroller() ? spanCount * 2 : 0);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ad rows take the full width
                return adapterWrapper.getItemViewType(position) == 1 ?
                        spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterWrapper);
        updateEmptyState();
        // A registration failure is only logged. The activity keeps working without screen-off
        // restores.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        } catch (Exception ex) {
            Logger.error("HideVideoActivity", "registerReceiver" + ex.getMessage());
        }
    }

    /**
     * Runs in onCreate and in refreshList. Each call queries the repository again and sorts the
     * result in place.
     */
    private void reloadHideFiles() {
        hideFiles = HideFileRepository.findVideosInFolder(getApplicationContext(), folderPath);
        sortHideFiles(hideFiles);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hide_file_menu, menu);
        optionsMenu = menu;
        updateSortMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns early when called before the menu exists. A saved order or key that matches no case
     * leaves the check marks as they are.
     */
    private void updateSortMenu() {
        if (optionsMenu == null) {
            return;
        }

        MenuItem ascendingItem = optionsMenu.findItem(R.id.ascending);
        MenuItem descendingItem = optionsMenu.findItem(R.id.descending);
        MenuItem nameItem = optionsMenu.findItem(R.id.name);
        MenuItem dateItem = optionsMenu.findItem(R.id.date);
        MenuItem sizeItem = optionsMenu.findItem(R.id.size);

        switch (preferences.getOrderBy()) {
            case "ASC":
                ascendingItem.setChecked(true);
                descendingItem.setChecked(false);
                break;
            case "DES":
                descendingItem.setChecked(true);
                ascendingItem.setChecked(false);
                break;
        }
        // Only the matching sort item is set checked here. This switch unchecks nothing.
        switch (preferences.getSortBy()) {
            case "SORT_NAME":
                nameItem.setChecked(true);
                break;
            case "SORT_DATE":
                dateItem.setChecked(true);
                break;
            case "SORT_SIZE":
                sizeItem.setChecked(true);
                break;
        }
    }

    /**
     * Sorts the files by the saved order and sort key.
     */
    public void sortHideFiles(List<HideFile> hideFilesSort) {
        // The list is sorted in place with Collections.sort, a stable sort, so entries that
        // compare equal keep their repository order.
        Comparator<HideFile> comparatorByNameAsc = new Comparator<HideFile>() {
            @Override
            public int compare(HideFile p1, HideFile p2) {
                // Name comparison ignores case, so "apple" and "Banana" sort as a, b.
                return String.CASE_INSENSITIVE_ORDER.compare(p1.getTitle(), p2.getTitle());
            }
        };
        Comparator<HideFile> comparatorByDateAsc = new Comparator<HideFile>() {
            @Override
            public int compare(HideFile p1, HideFile p2) {
                return p1.getLastModified().compareTo(p2.getLastModified());
            }
        };
        Comparator<HideFile> comparatorBySizeAsc = new Comparator<HideFile>() {
            @Override
            public int compare(HideFile p1, HideFile p2) {
                return p1.getSize().compareTo(p2.getSize());
            }
        };
        //des
        Comparator<HideFile> comparatorByNameDes = new Comparator<HideFile>() {
            @Override
            public int compare(HideFile p1, HideFile p2) {
                return String.CASE_INSENSITIVE_ORDER.compare(p2.getTitle(), p1.getTitle());
            }
        };
        Comparator<HideFile> comparatorByDateDes = new Comparator<HideFile>() {
            @Override
            public int compare(HideFile p1, HideFile p2) {
                return p2.getLastModified().compareTo(p1.getLastModified());
            }
        };
        Comparator<HideFile> comparatorBySizeDes = new Comparator<HideFile>() {
            @Override
            public int compare(HideFile p1, HideFile p2) {
                return p2.getSize().compareTo(p1.getSize());
            }
        };
        // Only the exact strings "ASC" / "DES" and "SORT_NAME" / "SORT_DATE" / "SORT_SIZE" sort
        // anything. For example, ASC with SORT_DATE puts the oldest file first, and an unknown
        // value leaves the list unsorted.
        if (preferences.getOrderBy().equals("ASC")) { //sap xep ASC
            if (preferences.getSortBy().equals("SORT_NAME")) // NAME
            {
                Collections.sort(hideFilesSort, comparatorByNameAsc);
            } else if (preferences.getSortBy().equals("SORT_DATE")) //DATE
            {
                Collections.sort(hideFilesSort, comparatorByDateAsc);
            } else if (preferences.getSortBy().equals("SORT_SIZE")) // SIZE
            {
                Collections.sort(hideFilesSort, comparatorBySizeAsc);
            }
        } else if (preferences.getOrderBy().equals("DES")) //sap xep DES
        {
            if (preferences.getSortBy().equals("SORT_NAME")) // NAME
            {
                Collections.sort(hideFilesSort, comparatorByNameDes);
            } else if (preferences.getSortBy().equals("SORT_DATE")) //DATE
            {
                Collections.sort(hideFilesSort, comparatorByDateDes);
            } else if (preferences.getSortBy().equals("SORT_SIZE")) // SIZE
            {
                Collections.sort(hideFilesSort, comparatorBySizeDes);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Sort-key and order items only save the choice and break out to the shared refresh below.
        // Home and unknown items return from inside the switch.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.name:
                preferences.setSortBy("SORT_NAME");
                break;
            case R.id.date:
                preferences.setSortBy("SORT_DATE");
                break;
            case R.id.size:
                preferences.setSortBy("SORT_SIZE");
                break;
            case R.id.ascending:
                preferences.setOrderBy("ASC");
                break;
            case R.id.descending:
                preferences.setOrderBy("DES");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // The check marks are updated before the list is reloaded and re-sorted with the new
        // preference.
        updateSortMenu();
        refreshList();

        return true;
    }

    private void updateEmptyState() {
        // The empty layout's help texts are set to the video-specific strings each time the list
        // is empty.
        if (hideFiles.size() == 0) {
            recyclerContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            //Change text
            TextView helpAdd = findViewById(R.id.help_add);
            helpAdd.setText(getText(R.string.help_add_video));
            TextView helpHide = findViewById(R.id.sub_help_hide);
            helpHide.setText(getText(R.string.sub_help_hide_video));
        } else {
            recyclerContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public WriteChecker getFileHandler() {
        return fileHandler;
    }

    /**
     * The adapter gets the freshly sorted list. The ad interval, first ad index and fast scroller
     * keep the values computed in onCreate.
     */
    public void refreshList() {
        reloadHideFiles();
        videoAdapter.setFiles(hideFiles);
        updateEmptyState();
    }

    /**
     * The AppWatcher's finish callback runs restoreHiddenVideos. Without this call taskRunner
     * stays null, and that callback never fires.
     */
    public void startTaskRunner() {
        Log.d(this.toString(), "getApplicationContext().getPackageName()" + getApplicationContext().getPackageName());
        taskRunner = new AppWatcher(this);
        taskRunner.setListener(new AppWatcher.OnFinishListener() {
            @Override
            public void finish() {
                restoreHiddenVideos();
            }
        });
        taskRunner.startWatching();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(this.toString(), "onActivityResult" + requestCode);
        // restore any video that was unhidden for playback
        if (requestCode == 125) {
            if (interstitialAd != null && interstitialAd.canShow(sessionManager)) {
                interstitialAd.showAd();
                sessionManager.startSession();
            }
            if (taskRunner != null) {
                taskRunner.cancel();
            }
            restoreHiddenVideos();
        }
        // Results for request 3 are handed to WriteChecker only when the user confirmed. Cancelled
        // results are ignored.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            fileHandler.handleResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so this activity is not finished here. It opens MainActivity,
        // after the interstitial closes when one is shown.
        if (interstitialAd != null && interstitialAd.canShow(sessionManager)) {
            interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
                @Override
                public void onAdClosed() {
                    Intent mainActivity = new Intent(HideVideoActivity.this, MainActivity.class);
                    startActivity(mainActivity);
                }

                @Override
                public void onAdReady() {

                }
            });
            interstitialAd.showAd();
            sessionManager.startSession();
        } else {
            Intent mainActivity = new Intent(HideVideoActivity.this, MainActivity.class);
            startActivity(mainActivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, an idle interstitial is reloaded if the session allows, and the ad manager is
        // told about the resume.
        if (interstitialAd != null) {
            interstitialAd.reloadIfIdle(sessionManager);
            interstitialAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (interstitialAd != null) {
            interstitialAd.onPause();
        }
        // Sets the static flag that ExecuteService shares with this class. The "run in background"
        // button also sets it to true, and the unhide start sets it to false.
        ExecuteService.foregroundMode= true;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad wrapper and interstitial, then unregisters the screen-off receiver. An
        // unregister failure, for example after a failed registration, is only logged.
        super.onDestroy();
        if (adapterWrapper != null) {
            adapterWrapper.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroyAds();
        }
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception ex) {
            Logger.error("HideVideoActivity", "registerReceiver" + ex.getMessage());
        }
    }

    /*----------------------------------FolderChooserDialog.FolderCallback----------------------------------------*/
    @Override
    public void onFolderSelection(File file) {
        // Only an access result of 1 starts the unhide. Any other value does nothing here.
        int access = fileHandler.checkWriteAccess(file, getApplicationContext());
        if (access == 1) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // The max of 1000000 is only a starting value. ExecuteReceiver replaces it with the
            // real file size in megabytes on each progress update.
            builder.title(R.string.process_video)
                    .content(R.string.please_wait)
                    .contentGravity(GravityEnum.CENTER)
                    .progress(false, 1000000, true)
                    .positiveText(R.string.run_in_background)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    ExecuteService.foregroundMode = true;
                }
            });
            // The dialog cannot be dismissed by the user. It stays until the completion code
            // arrives or "run in background" is pressed.
            progressDialog = builder.show();
            progressDialog.setCancelable(false);

            progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
            //Unhide files in background
            Intent i = new Intent(HideVideoActivity.this, ExecuteService.class);
            i.putExtra("HIDE_OR_UNHIDE", "UNHIDE");
            i.putExtra("TYPE_FILE", FileTypes.typeVideo);
            // The casts require the adapter to return ArrayList instances. Paths and ids are sent
            // as two parallel lists.
            i.putStringArrayListExtra("INTENT_HIDE_FILES", (ArrayList<String>) videoAdapter.getSelectedPaths());
            i.putStringArrayListExtra("INTENT_HIDE_FILES_ID", (ArrayList<String>) videoAdapter.getSelectedIds());
            i.putExtra("INTENT_TARGET_FOLDER", file.getAbsolutePath());
            // new Handler() binds to the looper of the thread calling onFolderSelection, so
            // results are delivered on that thread.
            i.putExtra("INTENT_RECEIVER", new ExecuteReceiver(new Handler()));
            // Cleared just before the service starts, because the progress dialog is in front.
            // Pressing "run in background" sets it back to true.
            ExecuteService.foregroundMode = false;
            startService(i);
        }

    }

    /**
     * Handles the three result codes sent by ExecuteService: 1230 for progress, 1231 for a status
     * message, and 1232 for completion. Any other code is ignored.
     */
    private class ExecuteReceiver extends ResultReceiver {
        public ExecuteReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 1230) {
                // Progress is applied only while the progress dialog is still showing, so updates
                // after it was dismissed are dropped.
                if (progressDialog != null && progressDialog.isShowing()) {
                    Logger.debug(this.toString(), "INTENT_RESULT_PROGRESS" + resultData.getInt("INTENT_RESULT_PROGRESS"));
                    progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                    progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                    // Both the max and the current value are converted from bytes to megabytes, to
                    // match the "MB / MB" number format set when the dialog was built.
                    progressDialog.setMaxProgress(FileUtils.bytesToMegabytes(resultData.getLong("INTENT_RESULT_LENGTH_FILE")));
                    progressDialog.setProgress(FileUtils.bytesToMegabytes(resultData.getLong("INTENT_RESULT_CURRENT_FILE")));
                }
            } else if (resultCode == 1231) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                    progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                }
                Logger.debug(this.toString(), "INTENT_RESULT_MESSAGE" + resultData.getString("INTENT_RESULT_MESSAGE"));
            } else if (resultCode == 1232) {
                // Selection mode is ended and the list reloaded before the summary, so the
                // unhidden videos are already gone from the grid.
                videoAdapter.finishActionMode();
                refreshList();
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    Log.e(this.toString(), "ERROR_NORMAL: " + ex.getMessage());
                }
                // Adapter positions match indexes in this list. Tapping an entry shows that file's
                // error when it is not ready, or a success toast when it is.
                final List<MessageFile> messages = resultData.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
                MaterialSimpleListAdapter messagesAdapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int position, MaterialSimpleListItem holder) {
                        MessageFile message = messages.get(position);
                        if (!message.getReady()) {
                            Toast.makeText(HideVideoActivity.this,
                                    message.getError(),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(HideVideoActivity.this,
                                    getString(R.string.success),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // SettingsStore receives the same adapter and message list before the summary
                // dialog is built.
                SettingsStore.showNotifications(HideVideoActivity.this, messagesAdapter, messages);
                try {


                    MaterialDialog.Builder builder = new MaterialDialog.Builder(HideVideoActivity.this);
                    builder.positiveText(R.string.done).title(resultData.getString("INTENT_RESULT_TITLE")).adapter
                            (messagesAdapter, new LinearLayoutManager(HideVideoActivity.this));
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    Logger.debug(this.toString(), "done");
                }
            });
                    // The progressDialog field now holds the summary dialog, so any later 1230 or
                    // 1231 update would be applied to this dialog.
                    progressDialog = builder.show();
                    progressDialog.setCancelable(false);
                } catch (Exception ex) {
                    Toast.makeText(HideVideoActivity.this,
                            getString(R.string.success),
                            Toast.LENGTH_LONG).show();
                    Logger.error("HideVideoActivity", "ERROR " + ex.getMessage());
                    MainApplication.logError("HideVideoActivity : dialog.show()");
                }


            }
        }
    }
}
