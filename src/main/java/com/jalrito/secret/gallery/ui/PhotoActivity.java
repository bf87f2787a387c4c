/*
 * Shows the images of one storage folder in a selectable grid with banner ads mixed in, and moves
 * the selected images into a hidden folder that the user picks or creates. The folder path comes
 * from the launching intent. ActiveFileStore loads the images, sortFiles orders them by the saved
 * sort preferences, and the photo adapter is wrapped by an ad adapter that the grid displays. The
 * floating button opens a folder picker; confirming it calls startHideService, which checks write
 * access, opens a progress dialog and starts ExecuteService with the selected paths and a result
 * receiver. ExecuteReceiver updates that dialog while work runs, then reloads the list and shows
 * per-file results.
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
import com.jalrito.secret.gallery.ui.view.RecyclerChoiceViewPhotoAdapter;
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
import java.util.List;

public class PhotoActivity extends BaseActivity implements RecyclerChoiceViewPhotoAdapter.PhotoSelectionListener {

    /**
     * Backing list for photoAdapter; it is sorted in place on sort changes and replaced with a
     * fresh load after a hide run completes.
     */
    private List<ActiveFile> files;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private RecyclerChoiceViewPhotoAdapter photoAdapter;
    private AdRecyclerAdapter adRecyclerAdapter;

    private MaterialDialog progressDialog;

    /**
     * Source folder from the intent extra; getFolderName and the reload after a hide run both read
     * it, so it must be non-null.
     */
    private String folderPath;
    private Menu menu;

    /**
     * Storage-volume picker shown when a new folder can go on more than one volume; it is
     * dismissed after a pick or in onDestroy.
     */
    private MaterialDialog folderDialog;

    /**
     * Grid column count: 2 by default, set in onCreate to 5 in landscape or 3 in portrait. It also
     * drives the ad interval, the first ad index and the fast scroller threshold.
     */
    private int spanCount = 2;

    private WriteChecker storageChecker;

    private RadioFileAdapter folderAdapter;
    /**
     * Hidden photo folders, reloaded on each floating button click; buildFolderItems reads it, so
     * it must be loaded before any rebuild.
     */
    private List<HideFolderModel> hideFolders;
    private ArrayList<FileItem> folderItems;
    /**
     * Destination for hidden files. It starts from an intent extra and is changed by the radio
     * picker or by createFolderAndHide. It is then passed to the service and to HidePhotoActivity.
     */
    private String targetFolder;
    private InterstitialAdManager adManager;
    // ad reward
    private RewardedAds adRewardManager;

    private SessionManager sessionManager;

    /**
     * Rebuilds the items from hideFolders so the checked mark follows the current targetFolder,
     * then pushes them into the open picker.
     */
    private void updateFolderList() {
        buildFolderItems();
        folderAdapter.setItems(folderItems);
    }

    /**
     * menu stays null until onCreateOptionsMenu runs, so calls made before that do nothing.
     */
    private void updateSortMenu() {
        if (menu != null) {
            MenuItem itemAscending = menu.findItem(R.id.ascending);
            MenuItem itemDescending = menu.findItem(R.id.descending);
            MenuItem sortName = menu.findItem(R.id.name);
            MenuItem sortDate = menu.findItem(R.id.date);
            MenuItem sortSize = menu.findItem(R.id.size);

            // The "ASC"/"DES" and SORT_* strings match the values written in onOptionsItemSelected
            // and read by sortFiles. Any other stored value leaves the menu items as they are.
            switch (preferences.getOrderBy()) {
                case "ASC": {
                    itemAscending.setChecked(true);
                    itemDescending.setChecked(false);
                    break;
                }
                case "DES": {
                    itemDescending.setChecked(true);
                    itemAscending.setChecked(false);
                    break;
                }
            }

            switch (preferences.getSortBy()) {
                case "SORT_NAME": {
                    sortName.setChecked(true);
                    break;
                }
                case "SORT_DATE": {
                    sortDate.setChecked(true);
                    break;
                }
                case "SORT_SIZE": {
                    sortSize.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with RESULT_OK reaches storageChecker; every other result is ignored
        // here.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                storageChecker.handleResult(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When an interstitial can show, going back waits for the ad. On close the listener calls
        // onBackPressed again, which runs this check once more before it can reach super.
        if (adManager != null && adManager.canShow(sessionManager)) {
            adManager.setListener(new InterstitialAdManager.InterstitialListener() {
                @Override
                public void onAdClosed() {
                    onBackPressed();
                }

                @Override
                public void onAdReady() {
                }
            });
            adManager.showAd();
            sessionManager.startSession();

            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file);
        // getFolderName takes a substring of this value, so the activity needs this extra to be
        // present.
        folderPath = getIntent().getStringExtra("INTENT_KEY_FOLDER_MODEL");
        setupToolbar(getFolderName() + " (" + getString(R.string.in_storage) + ")");
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(20.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Any orientation other than these two keeps the default of 2 columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 5;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
        }
        // preferences is an inherited field; it must be assigned here before sortFiles reads the
        // sort keys below.
        preferences = new AppSettings(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        targetFolder = getIntent().getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET");
        storageChecker = new WriteChecker(this);

        adManager = new InterstitialAdManager(this);
        adRewardManager = new RewardedAds(this);

        recyclerView = findViewById(R.id.recycler);

        // The list is loaded and sorted before the adapter is built, so the first frame already
        // shows the saved order.
        files = ActiveFileStore.getImageFilesInFolder(getApplicationContext(), folderPath);
        sortFiles(files);

        photoAdapter = new RecyclerChoiceViewPhotoAdapter(files, this, targetFolder);
        photoAdapter.setSelectionListener(this);

        // The fast scroller appears only with more than eight rows of files, e.g. with 3 columns
        // it needs at least 25 images.
        if (shouldShowFastScroller()) {
            final RecyclerViewFastScroller fastScroller = findViewById(R.id.fastscroller);
            final ImageView handle = findViewById(R.id.scroll_bar);
            fastScroller.setRecyclerView(recyclerView);
            fastScroller.setViewsToUseWithScrollBar(R.layout.recycler_view_fast_scroller__fast_scroller,
                    R.id.fastscroller_handle, handle);
        }

        adRecyclerAdapter = new AdRecyclerAdapter<>(this);

        adRecyclerAdapter.setLayoutType(NativeAdLoader.LayoutType.BANNER);
        adRecyclerAdapter.setContentAdapter(photoAdapter);

        photoAdapter.setAdapter(adRecyclerAdapter);

        // Premium users get zero ads; everyone else gets at most two.
        adRecyclerAdapter.setMaxAdCount(preferences.getPremium() ? 0 : 2);
        // Worked example with 3 columns: 60 files give 60 / 6 = 10, max(5, 10) = 10, interval 30;
        // 12 files give 2, raised to 5, interval 15. The result is always a multiple of spanCount.
        adRecyclerAdapter.setAdInterval(spanCount * Math.max(5, files.size() / (spanCount * 2)));
        // When the fast scroller is shown, the first ad waits until after two full rows; otherwise
        // it may start at index 0.
        adRecyclerAdapter.setFirstAdIndex(shouldShowFastScroller() ? spanCount * 2 : 0);

        final GridLayoutManager glm = new GridLayoutManager(this, spanCount);

        // ad rows (view type 1) span the whole width
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adRecyclerAdapter.getItemViewType(position);
                // Every non-ad view type takes exactly one column.
                return viewType == 1 ? spanCount : 1;
            }
        });

        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adRecyclerAdapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.logAction("lock photo FloatingActionButton");
                // Folders are reloaded on every click, so a folder created in an earlier run shows
                // up in the picker.
                hideFolders = HideFileManager.listPhotoFolders(getApplicationContext());
                buildFolderItems();
                folderAdapter = new RadioFileAdapter(folderItems, new RadioFileAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A radio tap only changes targetFolder and redraws the list; the hide run
                        // waits for the positive button.
                        targetFolder = folderItems.get(position).getPath();
                        updateFolderList();
                    }
                });

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(PhotoActivity.this);
                dialogBuilder.title(R.string.select_folder);
                dialogBuilder.adapter(folderAdapter, new LinearLayoutManager(PhotoActivity.this));
                dialogBuilder.positiveText(R.string.done);
                dialogBuilder.negativeText(R.string.create_folder);
                dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        // With two or more hidden folders, creating another requires a rewarded
                        // ad. The reward listener opens the create dialog. If requestReward
                        // returns false, control falls through and the dialog opens at once. With
                        // fewer than two folders, the ad step is skipped.
                        if (hideFolders.size() >= 2) {
                            adRewardManager.setRewardListener((type, amount) -> showCreateFolderDialog());
                            if (adRewardManager.requestReward(getString(R.string.watching_ad_create))) {
                                return;
                            }
                        }
                        showCreateFolderDialog();
                    }
                });
                dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Starts hiding the current selection into whatever targetFolder holds at
                        // this moment.
                        startHideService();
                    }
                });
                dialogBuilder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hide_file_menu, menu);
        this.menu = menu;

        // The menu now exists, so the check marks can be synced with the saved preferences.
        updateSortMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }

        if (adManager != null) {
            adManager.destroyAds();
        }
        if (adRewardManager != null) {
            adRewardManager.destroyAds();
        }
        // progressDialog may hold either the progress dialog or the results dialog; whichever is
        // current gets dismissed.
        if (progressDialog != null) progressDialog.dismiss();
        dismissFolderDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort choices break out to the shared re-sort below; home returns early and unknown items
        // go to super.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.ascending: {
                preferences.setOrderBy("ASC");
                break;
            }

            case R.id.descending: {
                preferences.setOrderBy("DES");
                break;
            }

            case R.id.name: {
                preferences.setSortBy("SORT_NAME");
                break;
            }

            case R.id.date: {
                preferences.setSortBy("SORT_DATE");
                break;
            }

            case R.id.size: {
                preferences.setSortBy("SORT_SIZE");
                break;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
        // Re-sorts the same list object in place, then hands it back so the adapter redraws in the
        // new order.
        updateSortMenu();
        sortFiles(files);
        photoAdapter.setFiles(files);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onPause();
        }

        if (adRewardManager != null) {
            adRewardManager.pauseAds();
        }
        // ExecuteService.foregroundMode is set to true here and by the "run in background" button,
        // and set to false just before the service starts.
        ExecuteService.foregroundMode = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            // Lets the interstitial manager reload using the session state before it resumes.
            adManager.reloadIfIdle(sessionManager);
            adManager.onResume();
        }

        if (adRewardManager != null) {
            adRewardManager.resumeAds();
        }
    }

    private boolean shouldShowFastScroller() {
        return files.size() > spanCount * 8;
    }

    private void showProgressDialog() {

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.process_photo);
        dialogBuilder.content(R.string.please_wait);
        dialogBuilder.contentGravity(GravityEnum.CENTER);
        // The max of 1000000 only sets the starting bar; progress updates replace it with the
        // current file's size in megabytes.
        dialogBuilder.progress(false, 1000000, true);
        dialogBuilder.positiveText(R.string.run_in_background);

        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ExecuteService.foregroundMode = true;
            }
        });

        progressDialog = dialogBuilder.show();
        // The dialog can't be cancelled, so it closes only through its button or when the run
        // completes.
        progressDialog.setCancelable(false);
        // Both numbers are megabytes, matching the bytesToMegabytes values passed in
        // ExecuteReceiver.
        progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
    }

    private void showCreateFolderDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.create_folder);
        // The folder name must be 1 to 50 characters; outside that range the input shows the error
        // color.
        dialogBuilder.inputRangeRes(1, 50, R.color.error_color);
        dialogBuilder.input(null, null, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                final String name = input.toString();

                // Builds one choice per storage volume, using a phone icon for internal volumes
                // and an SD card icon for the rest.
                List<StorageUtils.StorageInfo> list = StorageUtils.getVolumes(getApplicationContext());
                final List<FileItem> items = new ArrayList<>();

                for (StorageUtils.StorageInfo info : list) {
                    FileItem item = new FileItem();
                    item.setTitle(info.getDisplayName(getApplicationContext()));
                    item.setIconResource(info.internal ? FileScanner.getIconResId("I_TYPE_PHONE") : FileScanner.getIconResId("I_TYPE_SDCARD"));
                    item.setPath(info.path);

                    items.add(item);
                }

                // With two or more volumes the user picks where to create the folder; with exactly
                // one it is used directly. With none, an Error is thrown from this callback.
                if (items.size() >= 2) {
                    dialog.dismiss();
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(PhotoActivity.this);
                    dialogBuilder.cancelable(false);
                    dialogBuilder.title(getString(R.string.create_folder_in, name));
                    SelectFileAdapter adapter = new SelectFileAdapter(items, new SelectFileAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Logger.verbose(toString(), "selection" + items.get(position).getPath());
                            createFolderAndHide(items.get(position).getPath(), name);
                            // The picker is dismissed after creation and hiding have been started
                            // for the chosen volume.
                            dismissFolderDialog();
                        }
                    });
                    dialogBuilder.adapter(adapter, new LinearLayoutManager(PhotoActivity.this));
                    folderDialog = dialogBuilder.show();
                    return;
                }

                if (items.size() == 1) {
                    createFolderAndHide(items.get(0).getPath(), name);
                    return;
                }

                throw new Error("Storage not exist");
            }
        });
        dialogBuilder.show();
    }

    private void dismissFolderDialog() {
        if (folderDialog != null)
            folderDialog.dismiss();
    }

    private void startHideService() {
        // Only a result of 1 starts the work; any other value opens no dialog and starts no
        // service.
        if (storageChecker.checkWriteAccess(new File(targetFolder), getApplicationContext()) == 1) {
            showProgressDialog();
            Intent intent = new Intent(this, ExecuteService.class);
            intent.putExtra("HIDE_OR_UNHIDE", "HIDE");
            intent.putExtra("TYPE_FILE", FileTypes.typePhoto);
            // The selected paths and their ids come from the adapter in two parallel lists; the
            // casts are needed because putStringArrayListExtra takes an ArrayList.
            intent.putStringArrayListExtra("INTENT_FILES", (ArrayList<String>)
                    photoAdapter.getSelectedFilePaths());
            intent.putStringArrayListExtra("INTENT_FILES_ID", (ArrayList) photoAdapter.getSelectedIds());
            intent.putExtra("INTENT_TARGET_HIDE_FOLDER", targetFolder);
            // The Handler is created on the main thread here, so onReceiveResult runs on the UI
            // thread and can touch dialogs and the adapter.
            intent.putExtra("INTENT_RECEIVER", new ExecuteReceiver(new Handler()));
            ExecuteService.foregroundMode = false;
            startService(intent);
        }

    }

    /**
     * Returns the text after the last separator, e.g. "/storage/emulated/0/DCIM/Camera" gives
     * "Camera"; a path ending in a separator gives an empty name.
     */
    private String getFolderName() {
        return folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
    }

    /**
     * Builds six comparators and applies the one chosen by the order and sort preferences.
     * Collections.sort is stable, so files with equal keys keep their loaded order. Unknown
     * preference values leave the list untouched.
     */
    public void sortFiles(List<ActiveFile> files) {
        Comparator compNameAsc = new Comparator<ActiveFile>() {
            @Override
            public int compare(ActiveFile f1, ActiveFile f2) {
                // Name order ignores case, so "apple" sorts before "Banana" in ascending order.
                return String.CASE_INSENSITIVE_ORDER.compare(f1.getTitle(), f2.getTitle());
            }
        };
        Comparator compDateAsc = new Comparator<ActiveFile>() {
            @Override
            public int compare(ActiveFile f1, ActiveFile f2) {
                return f1.getLastModified().compareTo(f2.getLastModified());
            }
        };

        Comparator compSizeAsc = new Comparator<ActiveFile>() {
            @Override
            public int compare(ActiveFile f1, ActiveFile f2) {
                return f1.getSize().compareTo(f2.getSize());
            }
        };

        Comparator compNameDes = new Comparator<ActiveFile>() {
            @Override
            public int compare(ActiveFile f1, ActiveFile f2) {
                return String.CASE_INSENSITIVE_ORDER.compare(f2.getTitle(), f1.getTitle());
            }
        };
        Comparator compDateDes = new Comparator<ActiveFile>() {
            @Override
            public int compare(ActiveFile f1, ActiveFile f2) {
                return f2.getLastModified().compareTo(f1.getLastModified());

            }
        };
        Comparator compSizeDes = new Comparator<ActiveFile>() {
            @Override
            public int compare(ActiveFile f1, ActiveFile f2) {
                return f2.getSize().compareTo(f1.getSize());
            }
        };

        // The outer check picks the direction and the inner check picks the key; the descending
        // comparators swap f1 and f2 instead of reversing the result.
        if (preferences.getOrderBy().equals("ASC")) {

            if (preferences.getSortBy().equals("SORT_NAME")) {
                Collections.sort(files, compNameAsc);
            } else if (preferences.getSortBy().equals("SORT_DATE")) {
                Collections.sort(files, compDateAsc);
            } else if (preferences.getSortBy().equals("SORT_SIZE")) {
                Collections.sort(files, compSizeAsc);
            }
        } else if (preferences.getOrderBy().equals("DES")) {
            if (preferences.getSortBy().equals("SORT_NAME")) {
                Collections.sort(files, compNameDes);
            } else if (preferences.getSortBy().equals("SORT_DATE")) {
                Collections.sort(files, compDateDes);
            } else if (preferences.getSortBy().equals("SORT_SIZE")) {
                Collections.sort(files, compSizeDes);
            }
        }

    }

    /**
     * Needs hideFolders and photoAdapter to be set; it always replaces folderItems with a new list
     * rather than editing the old one.
     */
    private void buildFolderItems() {
        folderItems = new ArrayList<>();
        for (HideFolderModel folder : hideFolders) {
            FileItem item = new FileItem();
            item.setTitle(folder.getFolderName());

            // A negative volume index from the adapter gets the phone icon; zero or more gets the
            // SD card icon.
            int code = photoAdapter.getVolumeIndex(folder.getFolderPath());
            item.setIconResource(code < 0 ? FileScanner.getIconResId("I_TYPE_PHONE") : FileScanner.getIconResId("I_TYPE_SDCARD"));

            item.setPath(folder.getFolderPath());
            // The item is checked when its path equals targetFolder, which is how the picker shows
            // the current choice.
            item.setChecked(folder.getFolderPath().equals(targetFolder));

            folderItems.add(item);
        }
    }

    private void createFolderAndHide(String folderRootPath, String name) {

        // Creating a folder follows the same write-access rule as hiding: only a result of 1 goes
        // ahead.
        if (storageChecker.checkWriteAccess(new File(folderRootPath), getApplicationContext()) == 1) {
            // A false result is reported with the "folder exists" message, and nothing else
            // happens.
            if (!HideFileOps.createPhotoFolder(folderRootPath, name, getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_create_folder_exist), Toast.LENGTH_LONG).show();
                return;
            }
            // The new folder becomes the target before startHideService reads targetFolder.
            targetFolder = HideFileOps.findPhotoFolder(folderRootPath, name);
            startHideService();
        }
    }

    /**
     * Receives updates from ExecuteService. Code 1230 updates text and megabyte progress, 1231
     * updates text only, and 1232 ends the run with a reload and a results dialog. Other codes are
     * ignored.
     */
    private class ExecuteReceiver extends ResultReceiver {

        public ExecuteReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultCode == 1230) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                    progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));

                    long lengthFile = resultData.getLong("INTENT_RESULT_LENGTH_FILE");
                    long currentFile = resultData.getLong("INTENT_RESULT_CURRENT_FILE");
                    // The max is set before the progress so the new value is measured against this
                    // file's size rather than the previous one.
                    progressDialog.setMaxProgress(FileUtils.bytesToMegabytes(lengthFile));
                    progressDialog.setProgress(FileUtils.bytesToMegabytes(currentFile));
                }
            } else if (resultCode == 1231) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
                    progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
                }
                // The message is logged even when the dialog is no longer showing.
                Logger.verbose(toString(), "INTENT_RESULT_MESSAGE" + resultData.getString("INTENT_RESULT_MESSAGE"));
            } else if (resultCode == 1232) {
                // The folder is reloaded and re-sorted after the run, and the selection is cleared
                // so old positions don't stay selected in the new list.
                files = ActiveFileStore.getImageFilesInFolder(getApplicationContext(), folderPath);
                sortFiles(files);
                photoAdapter.dismissSelection();
                photoAdapter.setFiles(files);

                try {
                    // Dismissal is wrapped because a failure here should not stop the results
                    // dialog below from being built.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception ex) {
                    Log.e(toString(), "ERROR_NORMAL: " + ex.getMessage());
                }

                // The click handler looks up messages by the clicked row index, so the adapter's
                // rows must follow the same order as this list.
                final List<MessageFile> messages = resultData.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        MessageFile message = messages.get(index);
                        // A file that is not ready shows its error text; otherwise a generic
                        // success toast is shown.
                        if (!message.getReady()) {
                            Toast.makeText(PhotoActivity.this, message.getError(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PhotoActivity.this, getString(R.string.success), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // SettingsStore receives both the adapter and the messages for the results
                // display.
                SettingsStore.showNotifications(PhotoActivity.this, adapter, messages);

                try {

                    // The results dialog is stored in progressDialog too, so onDestroy dismisses
                    // it like the progress dialog.
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(PhotoActivity.this);
                    dialogBuilder.positiveText(R.string.done);
                    dialogBuilder.negativeText(R.string.hide_more_photo);
                    dialogBuilder.title(resultData.getString("INTENT_RESULT_TITLE"));
                    dialogBuilder.adapter(adapter, new LinearLayoutManager(PhotoActivity.this));
                    dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Go to hidden folder
                            if (adManager != null && adManager.canShow(sessionManager)) {
                                adManager.setListener(new InterstitialAdManager.InterstitialListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Logger.verbose(toString(), "done");
                                        Intent intent = new Intent(PhotoActivity.this, HidePhotoActivity.class);
                                        intent.putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", targetFolder);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdReady() {

                                    }
                                });
                                // When an ad can show, moving to the hidden folder waits until
                                // onAdClosed; otherwise the code below navigates at once.
                                adManager.showAd();
                                sessionManager.startSession();
                                return;
                            }

                            Logger.verbose(toString(), "done");
                            // CLEAR_TOP means that if HidePhotoActivity is already in the task,
                            // the activities above it finish and the intent is delivered to it.
                            Intent intent = new Intent(PhotoActivity.this, HidePhotoActivity.class);
                            intent.putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", targetFolder);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });

                    // "Hide more" only logs. The dialog closes and the user stays on the reloaded
                    // grid with no selection.
                    dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // continue select photo
                            Logger.verbose(toString(), "hide_more_photo");
                        }
                    });
                    progressDialog = dialogBuilder.show();
                    progressDialog.setCancelable(false);
                } catch (Exception ex) {
                    // If the results dialog fails to show, a success toast appears instead and the
                    // failure is logged.
                    Toast.makeText(PhotoActivity.this, getString(R.string.success), Toast.LENGTH_LONG).show();
                    Logger.error("PhotoActivity", "ERROR " + ex.getMessage());

                    MainApplication.logError("PhotoActivity : dialog.show()");
                }
            }
        }
    }
}
