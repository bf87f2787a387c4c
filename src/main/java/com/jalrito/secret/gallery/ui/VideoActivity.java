/*
 * Shows the videos of one folder in a grid, lets the user pick some, and sends them to
 * ExecuteService to be hidden in a chosen hide folder. onCreate loads and sorts the files, then
 * wraps the video adapter in an ad adapter for the RecyclerView. The floating button opens a
 * folder picker whose "done" calls startHideService. ExecuteReceiver then turns the service's
 * result codes into progress updates and, at the end, a reloaded list and a result dialog.
 * targetFolder, files and progressDialog are shared by these steps, and interstitial ads can delay
 * leaving the screen.
 */
package com.jalrito.secret.gallery.ui;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrito.advertisement.banner.InterstitialAdManager;
import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.advertisement.banner.RewardedAds;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.secret.gallery.backend.service.MessageFile;
import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.model.HideFolderModel;
import com.jalrito.secret.gallery.ui.view.FileItem;
import com.jalrito.secret.gallery.ui.view.RadioFileAdapter;
import com.jalrito.secret.gallery.ui.view.RecyclerChoiceViewVideoAdapter;
import com.jalrito.secret.gallery.ui.view.SelectFileAdapter;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.jalrito.utilscommon.view.RecyclerViewFastScroller;


import app.gallery.files.ActiveFileStore;
import app.gallery.files.FileScanner;
import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.gallery.files.HideFileOps;
import app.gallery.files.SettingsStore;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import app.storage.WriteChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Registered on its own content adapter as the selection listener in onCreate.
 */
public class VideoActivity extends BaseActivity implements RecyclerChoiceViewVideoAdapter.VideoSelectionListener {

    private RecyclerView            recycler;
    private RecyclerChoiceViewVideoAdapter   adapter;
    /**
     * Source folder path from the launching intent; it is used to load the video list and to build
     * the toolbar title.
     */
    private String        folderPath;
    /**
     * Destination hide folder path. It starts from an intent extra, is changed by picker clicks
     * and by folder creation, and is read when the service starts and by the result dialog.
     */
    private String        targetFolder;
    /**
     * Reloaded on every floating button click and turned into picker rows by rebuildFolderItems.
     */
    private List<HideFolderModel> hideFolders;
    /**
     * Holds the progress dialog first, then the result dialog assigned in the receiver, so
     * onDestroy dismisses whichever is current.
     */
    private MaterialDialog progressDialog;
    /**
     * Storage-volume chooser shown when a new folder can go on two or more volumes.
     */
    private MaterialDialog folderDialog;
    /**
     * Current video list; it is sorted in place and replaced when the service reports completion.
     */
    private List<ActiveFile>  files;
    /**
     * Grid column count: 4 in landscape and 2 otherwise. It also sets the full-row span, the ad
     * spacing and the fast scroller threshold.
     */
    private int spanCount = 2;
    /**
     * Checks write access before anything is hidden; results for request code 3 are passed back to
     * it in onActivityResult.
     */
    private WriteChecker storageChecker;
    private FloatingActionButton    fab;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateSortMenu checks it.
     */
    private Menu          optionsMenu;
    private RewardedAds   rewardedAds;
    private AdRecyclerAdapter     adRecyclerAdapter;
    private InterstitialAdManager interstitialAds;
    /**
     * Consulted by canShow before each interstitial, and restarted right after one is shown.
     */
    private SessionManager            sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file);
        // Must be present: getFolderName, called on the next line, calls methods on this value.
        folderPath = getIntent().getStringExtra("INTENT_KEY_FOLDER_MODEL");
        // The title is the last path segment plus a storage label, e.g.
        // "/storage/emulated/0/Movies" gives "Movies (…)".
        this.setupToolbar(getFolderName()
                + " (" + getString(R.string.in_storage) +")");
        if(super.toolbar != null&&getSupportActionBar() != null) {
            getSupportActionBar().setElevation(20.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Orientations other than landscape or portrait keep the default of 2 columns.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            spanCount = 4;
        }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            spanCount = 2;
        }
        // Must be set before sortFiles below, which reads the saved sort key and order.
        preferences = new AppSettings(getApplicationContext());
        sessionManager = new SessionManager(this.getApplicationContext());

        targetFolder = getIntent ().getStringExtra ("INTENT_KEY_HIDE_FOLDER_TARGET");
        storageChecker = new WriteChecker(this);
        this.interstitialAds = new InterstitialAdManager(this);
        this.rewardedAds = new RewardedAds(this);

        recycler = findViewById(R.id.recycler);
        // Loads the folder's videos, then orders them by the saved preference before the adapter
        // receives them.
        files = ActiveFileStore.getVideoFilesInFolder(getApplicationContext(), folderPath);
        sortFiles(files);
        adapter = new RecyclerChoiceViewVideoAdapter(files, this, targetFolder);
        // The scroller is wired only for lists longer than eight rows of cells; see
        // shouldShowFastScroller.
        if (shouldShowFastScroller()) {
            RecyclerViewFastScroller fastScroller = findViewById(R.id.fastscroller);
            ImageView bar = findViewById(R.id.scroll_bar);
            fastScroller.setRecyclerView(recycler);
            fastScroller.setViewsToUseWithScrollBar(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_handle, bar);
        }
        adapter.setSelectionListener(this);
        // The video adapter is nested inside the ad adapter, and the ad adapter is the one set on
        // the RecyclerView. Positions seen by the layout manager therefore include ad rows.
        adRecyclerAdapter = new AdRecyclerAdapter(this);
        adRecyclerAdapter.setLayoutType(NativeAdLoader.LayoutType.BANNER);
        adRecyclerAdapter.setContentAdapter(adapter);
        adapter.setAdapter(adRecyclerAdapter);
        // Premium users get no ads; others get at most 2.
        adRecyclerAdapter.setMaxAdCount(this.preferences.getPremium() ? 0 : 2);
        // Spacing grows with the list. In portrait, 100 files give 100/4 = 25, then max(5,25) =
        // 25, so the interval is 2*25 = 50. With 10 files, 10/4 = 2 is raised to 5, so the
        // interval is 10.
        adRecyclerAdapter.setAdInterval(spanCount * Math.max(5, (files.size() / (spanCount*2))));
        // With the fast scroller the first ad comes after two rows (4 items in portrait);
        // otherwise it can appear at the very top.
        adRecyclerAdapter.setFirstAdIndex(shouldShowFastScroller() ? spanCount * 2 : 0);

        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        // Spans are looked up through the ad adapter because positions here count ad rows as well
        // as video cells.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 1 take the whole row
                int type = adRecyclerAdapter.getItemViewType(position);
                return type == 1 ? spanCount : 1;
            }
        });
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adRecyclerAdapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MainApplication.logAction("lock video FloatingActionButton");
                // Re-read on each click so folders created since the last open appear in the
                // picker.
                hideFolders = HideFileManager.listVideoFolders(getApplicationContext());
                // Must follow the reload above, since the rows come from hideFolders and their
                // checked state from targetFolder.
                rebuildFolderItems();
                folderPickerAdapter = new RadioFileAdapter(
                        folderItems,
                        new RadioFileAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // A row click only moves targetFolder and rebuilds the rows, so
                                // the clicked row becomes the only checked one; nothing is hidden
                                // until "done".
                                targetFolder = folderItems.get(position).getPath();
                                refreshFolderPicker();
                            }
                        });

                MaterialDialog.Builder builder = new MaterialDialog.Builder(VideoActivity.this);
                builder.title(R.string.select_folder);
                builder.adapter(folderPickerAdapter, new LinearLayoutManager (VideoActivity.this));
                builder.positiveText(R.string.done);
                // The negative button is used for "create folder", not for cancel.
                builder.negativeText(R.string.create_folder);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // With two or more existing folders, creating another goes through a
                        // rewarded ad first. If requestReward returns true, the create dialog
                        // opens from the reward listener set just before. If it returns false, the
                        // code falls through and opens the dialog directly.
                        if(folderItems.size()>=2) {
                            rewardedAds.setRewardListener((source, amount) -> {
                                showCreateFolderDialog();
                            });
                            if(rewardedAds.requestReward(VideoActivity.this.getString(R.string.watching_ad_create))) return;
                        }
                        showCreateFolderDialog();
                    }
                });
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Hides the current selection into whatever targetFolder holds when "done"
                        // is pressed.
                        startHideService();
                    }

                });
                builder.show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hide_file_menu, menu);
        // Kept so later sort changes can update the check marks; the saved choice is shown as soon
        // as the menu exists.
        this.optionsMenu = menu;
        updateSortMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads and open dialogs are released here so none outlive the activity.
        if(adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }
        if(interstitialAds != null) interstitialAds.destroyAds();
        if(rewardedAds != null) rewardedAds.destroyAds();
        if(progressDialog != null) progressDialog.dismiss();
        dismissFolderDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort and order items only save the preference and break out to the shared re-sort below;
        // home and unknown ids return early.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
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

        // Refreshes the check marks, re-sorts the same list in place, and hands it back to the
        // adapter to redraw.
        updateSortMenu();
        sortFiles(files);
        adapter.setFiles(files);

        return true;
    }

    private void updateSortMenu() {
        if (optionsMenu != null) {
            MenuItem ascending = optionsMenu.findItem(R.id.ascending);
            MenuItem descending = optionsMenu.findItem(R.id.descending);
            MenuItem name = optionsMenu.findItem(R.id.name);
            MenuItem date = optionsMenu.findItem(R.id.date);
            MenuItem size = optionsMenu.findItem(R.id.size);

            // An order value other than "ASC" or "DES" leaves both items as they are. For the sort
            // key, only the saved item is set checked.
            switch (preferences.getOrderBy()) {
                case "ASC":
                    ascending.setChecked(true);
                    descending.setChecked(false);
                    break;
                case "DES":
                    descending.setChecked(true);
                    ascending.setChecked(false);
                    break;
            }

            switch (preferences.getSortBy()) {
                case "SORT_NAME":
                    name.setChecked(true);
                    break;
                case "SORT_DATE":
                    date.setChecked(true);
                    break;
                case "SORT_SIZE":
                    size.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Only a successful result for request code 3 reaches the write checker; cancelled
                // results and other codes are ignored.
                if(resultCode == Activity.RESULT_OK)  storageChecker.handleResult(data);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.interstitialAds != null) this.interstitialAds.onPause();
        if(this.rewardedAds != null) this.rewardedAds.pauseAds();
        // Also set true by "run in background" and set false when the hide service is started.
        ExecuteService.foregroundMode = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.interstitialAds != null) {
            this.interstitialAds.reloadIfIdle(sessionManager);
            this.interstitialAds.onResume();
        }
        if(this.rewardedAds != null) this.rewardedAds.resumeAds();
    }

    @Override
    public void onBackPressed() {
        // When an interstitial may show, leaving is postponed. onAdClosed calls onBackPressed
        // again, and that second call reaches super only if canShow now returns false.
        if(interstitialAds != null && interstitialAds.canShow(sessionManager)){
            interstitialAds.setListener(new InterstitialAdManager.InterstitialListener() {
                @Override
                public void onAdClosed() {
                    VideoActivity.this.onBackPressed();
                }

                @Override
                public void onAdReady() {

                }
            });
            interstitialAds.showAd();
            sessionManager.startSession();
            return;
        }
        super.onBackPressed();
    }

    private boolean shouldShowFastScroller() {
        // In portrait the threshold is 2*4*2 = 16, so 17 or more files show the scroller; in
        // landscape it is 32.
        return files.size() > spanCount*4*2;
    }

    private void showProcessingDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.process_video);
        dialogBuilder.content(R.string.please_wait);
        dialogBuilder.contentGravity(GravityEnum.CENTER);
        // A determinate bar with a large starting maximum. The receiver replaces both maximum and
        // progress with megabyte values from the service.
        dialogBuilder.progress(false, 1000000, true);
        dialogBuilder.positiveText(R.string.run_in_background);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ExecuteService.foregroundMode = true;
            }
        });
        progressDialog = dialogBuilder.show();
        // Cannot be dismissed by back or outside taps; it closes when the service reports
        // completion, or when the activity is destroyed.
        progressDialog.setCancelable(false);
        // Shows current and total size in megabytes, matching the bytesToMegabytes conversion in
        // the receiver.
        progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
    }

    /**
     * Picker rows rebuilt from hideFolders; they are shared with the picker's click listener
     * through this field.
     */
    private ArrayList<FileItem> folderItems;
    private RadioFileAdapter folderPickerAdapter;
    /**
     * Builds one row per hide folder. The phone icon is used when getVolumeIndex is negative, the
     * SD card icon otherwise. A row is checked only when its path equals targetFolder, so a null
     * target checks none.
     */
    private void rebuildFolderItems() {
        folderItems = new ArrayList<FileItem>();
        for (HideFolderModel hideFolder : hideFolders) {
            FileItem fileItem = new FileItem();
            fileItem.setTitle(hideFolder.getFolderName());
            fileItem.setIconResource(adapter.getVolumeIndex(hideFolder.getFolderPath()) < 0 ? (FileScanner.getIconResId("I_TYPE_PHONE"))
                    : (FileScanner.getIconResId("I_TYPE_SDCARD")));
            fileItem.setPath(hideFolder.getFolderPath());
            fileItem.setChecked(hideFolder.getFolderPath().equals(targetFolder));
            folderItems.add(fileItem);
        }
    }

    /**
     * Rebuilds the rows from the current targetFolder and pushes them into the open picker to move
     * the check mark.
     */
    private void refreshFolderPicker() {
        rebuildFolderItems();
        folderPickerAdapter.setItems(folderItems);
    }

    private void showCreateFolderDialog() {
        // Asks for a folder name, then picks a storage volume for it. Two or more volumes open a
        // chooser, one volume is used directly, and none throws an Error out of the input
        // callback.
        new MaterialDialog.Builder (VideoActivity.this)
                .title (R.string.create_folder)
                .inputRangeRes (1, 50, R.color.error_color)
                .input (null, null, new MaterialDialog.InputCallback () {
                    @Override
                    public void onInput(MaterialDialog dialog,final CharSequence input) {
                        final String name = input.toString ();
                        final MaterialDialog.Builder builder;
                        List<FileItem> fileItems = new ArrayList<FileItem>();
                        Iterator iterator = StorageUtils.getVolumes(getApplicationContext()).iterator();
                        while (iterator.hasNext ()) {
                            StorageUtils.StorageInfo storage = (StorageUtils.StorageInfo) iterator.next ();
                            FileItem fileItem = new FileItem ();
                            fileItem.setTitle (storage.getDisplayName (getApplicationContext()));
                            // Internal storage gets the phone icon and every other volume the SD
                            // card icon, as in the picker rows.
                            fileItem.setIconResource (storage.internal ? (FileScanner.getIconResId ("I_TYPE_PHONE"))
                                    : (FileScanner.getIconResId ("I_TYPE_SDCARD")));
                            fileItem.setPath (storage.path);
                            fileItems.add (fileItem);
                        }
                        if(fileItems.size() >= 2 ) {
                            dialog.dismiss();
                            builder = new MaterialDialog.Builder(VideoActivity.this);
                            // Not cancelable, so the chooser closes only through a row click,
                            // which calls dismissFolderDialog.
                            builder.cancelable(false);
                            builder.title(getString(R.string.create_folder_in, name));
                            builder.adapter(new SelectFileAdapter (fileItems, new SelectFileAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Logger.verbose(this.toString(), "selection" + fileItems.get(position).getPath());
                                    // Creates the folder on the chosen volume and starts hiding
                                    // into it.
                                    createFolderAndHide (fileItems.get(position).getPath(), name);
                                    dismissFolderDialog();
                                }
                            }), new LinearLayoutManager (VideoActivity.this));
                            folderDialog = builder.show();
                        } else if (fileItems.size() == 1) {
                            // With one volume there is no choice to make, and the input dialog's
                            // default handling is left to close it.
                            createFolderAndHide (fileItems.get(0).getPath(), name);
                        } else {
                            throw new Error ("Storage not exist");
                        }
                    }
                })
                .show ();
    }

    private void dismissFolderDialog() {
       // Safe to call when no chooser was ever shown, as onDestroy does.
       if(folderDialog!=null) folderDialog.dismiss();
    }

    private void startHideService(){
        // Hiding starts only when checkWriteAccess returns 1; any other result starts nothing
        // here.
        if(storageChecker.checkWriteAccess(new File(targetFolder), getApplicationContext()) == 1) {
            showProcessingDialog();
            Intent message = new Intent(this, ExecuteService.class);
            message.putExtra("HIDE_OR_UNHIDE", "HIDE");
            message.putExtra("TYPE_FILE", FileTypes.typeVideo);
            // The casts require the adapter to return ArrayList instances, because the Intent
            // extras take only that type.
            message.putStringArrayListExtra("INTENT_FILES", (ArrayList<String>) adapter.getSelectedFilePaths());
            message.putStringArrayListExtra("INTENT_FILES_ID", (ArrayList<String>) adapter.getSelectedIds());
            message.putExtra("INTENT_TARGET_HIDE_FOLDER", targetFolder);
            // The Handler is created on the thread running this method, which is a UI callback, so
            // results are delivered there and may touch dialogs and the adapter.
            message.putExtra("INTENT_RECEIVER", new ExecuteReceiver(new Handler()));
            // Marks the service as running with the progress dialog in front until the user
            // backgrounds it or the activity pauses.
            ExecuteService.foregroundMode = false;
            startService(message);
        }
    }


    /**
     * Turns service result codes into UI changes: 1230 updates the progress numbers, 1231 updates
     * the text only, and 1232 ends the job. Other codes are ignored.
     */
    private class ExecuteReceiver extends ResultReceiver {
        public ExecuteReceiver(Handler handler) {super(handler);}

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 1230){
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                    progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                    // Sizes arrive in bytes and are shown in megabytes, in line with the "MB / MB"
                    // format set on the dialog.
                    progressDialog.setMaxProgress(FileUtils.bytesToMegabytes(resultData.getLong("INTENT_RESULT_LENGTH_FILE")));
                    progressDialog.setProgress(FileUtils.bytesToMegabytes(resultData.getLong("INTENT_RESULT_CURRENT_FILE")));
                }
            }
            else if (resultCode == 1231) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                    progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                }
                // Progress text is logged even when no dialog is showing.
                Logger.verbose(this.toString(), "INTENT_RESULT_MESSAGE" + resultData.getString("INTENT_RESULT_MESSAGE"));
            }
            else if (resultCode == 1232) {
                // On completion the list is reloaded from storage, so files that were hidden drop
                // out. The selection is cleared before the new list is set.
                files = ActiveFileStore.getVideoFilesInFolder (VideoActivity.this.getApplicationContext(), VideoActivity.this.folderPath);
                sortFiles(files);
                adapter.dismissSelection();
                adapter.setFiles(files);
                // Dismissing can throw if the window is already gone; that is only logged so the
                // result dialog still appears.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e){
                    Log.e(this.toString(),"ERROR_NORMAL: " + e.getMessage());
                }
                final List<MessageFile> messages = resultData.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
                final MaterialSimpleListAdapter messageFileAdapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, final int index, MaterialSimpleListItem item) {
                        // The tapped row's index is looked up in the same message list: failures
                        // toast their error and successes toast a success message.
                        final MessageFile message = messages.get(index);
                        if(!message.getReady()) Toast.makeText(VideoActivity.this,message.getError(),Toast.LENGTH_LONG).show();
                        else Toast.makeText(VideoActivity.this,getString(R.string.success),Toast.LENGTH_LONG).show();
                    }
                });
                SettingsStore.showNotifications(VideoActivity.this, messageFileAdapter, messages);
                try {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(VideoActivity.this);
                    dialogBuilder.positiveText(R.string.done);
                    dialogBuilder.negativeText(R.string.hide_more_video);
                    dialogBuilder.title(resultData.getString("INTENT_RESULT_TITLE"));
                    dialogBuilder.adapter(messageFileAdapter, new LinearLayoutManager(VideoActivity.this));
                    dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // "Done" returns to the hide-folder screen for targetFolder. When an
                            // interstitial may show, navigation waits for onAdClosed; otherwise it
                            // happens at once.
                            if (interstitialAds != null && interstitialAds.canShow(sessionManager)) {
                                interstitialAds.setListener(new InterstitialAdManager.InterstitialListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Logger.verbose(this.toString(), "done");
                                        Intent intent = new Intent(VideoActivity.this, HideVideoActivity.class);
                                        intent.putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", targetFolder);
                                        // CLEAR_TOP brings back an existing instance of that
                                        // screen from the back stack rather than stacking a new
                                        // one above it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdReady() {

                                    }
                                });
                                interstitialAds.showAd();
                                sessionManager.startSession();
                                // Returns early; the navigation for this path happens in
                                // onAdClosed.
                                return;
                            } else {
                                Logger.verbose(this.toString(), "done");
                                Intent intent = new Intent(VideoActivity.this, HideVideoActivity.class);
                                intent.putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", targetFolder);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // "Hide more" only logs; the refreshed list stays open for another
                            // selection.
                            Logger.verbose(this.toString(), "hide_more_video");
                        }
                    });
                    // Stored in progressDialog so onDestroy dismisses the result dialog too.
                    progressDialog = dialogBuilder.show();
                    progressDialog.setCancelable(false);
                } catch (Exception e) {
                    Toast.makeText(VideoActivity.this, getString(R.string.success), Toast.LENGTH_LONG).show();
                    Logger.error("VideoActiviy", "ERROR " + e.getMessage());
                    MainApplication.logError("VideoActiviy : dialog.show()");
                }
            }
        }
    }

    private void createFolderAndHide(String targetPath, String folderName) {
    // Checks the chosen volume, creates the folder, and then hides into it. A false result from
    // createVideoFolder shows the "already exists" toast and hides nothing. On success
    // targetFolder is set to the new folder's path, and startHideService checks write access again
    // for that folder.
    if(storageChecker.checkWriteAccess(new File(targetPath), getApplicationContext()) == 1) {
        final boolean res = HideFileOps.createVideoFolder(targetPath, folderName, getApplicationContext());
        if (!res)
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_create_folder_exist),
                    Toast.LENGTH_LONG).show();
        else {
            targetFolder = HideFileOps.findVideoFolder(targetPath, folderName);
            startHideService();
        }
    }
}

    /**
     * Sorts the given list in place by the saved key and order. Descending comparators swap their
     * arguments. Unknown key or order values leave the list unchanged. For example, titles "b",
     * "A", "c" sort ascending by name as A, b, c because case is ignored.
     */
    public void sortFiles(List<ActiveFile> files) {
        Comparator<ActiveFile> compareByName =
                new Comparator<ActiveFile>() {
                    @Override
                    public int compare(ActiveFile o1, ActiveFile o2) {
                        return String.CASE_INSENSITIVE_ORDER.compare(o1.getTitle(), o2.getTitle());
                    }
                };
        Comparator<ActiveFile> compareByDate =
                new Comparator<ActiveFile>() {
                    @Override
                    public int compare(ActiveFile o1, ActiveFile o2) {
                        return (o1.getLastModified().compareTo(o2.getLastModified()));
                    }
                };
        Comparator<ActiveFile> compareBySize =
                new Comparator<ActiveFile>() {
                    @Override
                    public int compare(ActiveFile o1, ActiveFile o2) {
                        return (o1.getSize().compareTo(o2.getSize()));
                    }
                };
        Comparator<ActiveFile> compareByNameDES =
                new Comparator<ActiveFile>() {
                    @Override
                    public int compare(ActiveFile o1, ActiveFile o2) {
                        return String.CASE_INSENSITIVE_ORDER.compare(o2.getTitle(), o1.getTitle());
                    }
                };
        Comparator<ActiveFile> compareByDateDES =
                new Comparator<ActiveFile>() {
                    @Override
                    public int compare(ActiveFile o1, ActiveFile o2) {
                        return (o2.getLastModified().compareTo(o1.getLastModified()));
                    }
                };
        Comparator<ActiveFile> compareBySizeDES =
                new Comparator<ActiveFile>() {
                    @Override
                    public int compare(ActiveFile o1, ActiveFile o2) {
                        return (o2.getSize().compareTo(o1.getSize()));
                    }
                };
        // Order is tested first, then the key; only the six listed combinations sort.
        if (preferences.getOrderBy().equals("ASC")) {
            if (preferences.getSortBy().equals("SORT_NAME")) {
                Collections.sort(files, compareByName);
            } else if (preferences.getSortBy().equals("SORT_DATE")) {
                Collections.sort(files, compareByDate);
            } else if (preferences.getSortBy().equals("SORT_SIZE")) {
                Collections.sort(files, compareBySize);
            }
        } else if (preferences.getOrderBy().equals("DES")) {
            if (preferences.getSortBy().equals("SORT_NAME")) {
                Collections.sort(files, compareByNameDES);
            } else if (preferences.getSortBy().equals("SORT_DATE")) {
                Collections.sort(files, compareByDateDES);
            } else if (preferences.getSortBy().equals("SORT_SIZE")) {
                Collections.sort(files, compareBySizeDES);
            }
        }
    }

    private String getFolderName() {
        // Returns the text after the last separator. A path with no separator comes back whole,
        // since -1 + 1 = 0, and a path ending in a separator gives an empty name.
        return folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
    }

}
