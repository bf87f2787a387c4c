/*
 * Shows storage folders that hold videos as a grid, with banner ads mixed in, and refreshes that
 * grid from a fresh scan of the storage volumes. On create it shows the folders already in
 * ActiveFileStore and starts reloadFolders at once. When the scan finishes, the scan results
 * replace the local-file repository, syncLocalFiles brings the stored video entries up to date,
 * and the grid is rebuilt on the UI thread. Video details for new and changed entries are read
 * afterwards in background tasks, each of which writes its entry back to the store when done. The
 * loading flag and the spinning refresh menu item make sure that only one reload runs at a time.
 */
package com.jalrito.secret.gallery.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.LocalFile;
import com.jalrito.secret.gallery.model.FolderModel;
import com.jalrito.secret.gallery.ui.view.RecyclerViewFolderVideoAdapter;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.jalrito.utilscommon.view.RecyclerViewFastScroller;

import app.gallery.files.ActiveFileStore;
import app.gallery.files.FileScanner;
import app.gallery.files.LocalFileRepository;
import app.storage.FileUtils;
import app.storage.StorageUtils;

import tasks.BackgroundTask;
import tasks.TaskExecutor;
import tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderVideoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerViewFolderVideoAdapter videoAdapter;
    private AdRecyclerAdapter adAdapter;
    private ArrayList<FolderModel> folders;
    private LinearLayout emptyLayout;
    private RelativeLayout recyclerLayout;
    /**
     * Taken from the launching intent and only handed to the folder adapter.
     */
    private String hideFolderTarget;
    private Menu menu;
    /**
     * True from the start of reloadFolders until the UI-thread step after the grid is rebuilt; it
     * blocks a second reload and tells onCreateOptionsMenu to start the spinner.
     */
    private boolean loading = false;
    /**
     * Column count: 4 in landscape, 2 in portrait, and 2 for any other orientation.
     */
    private int spanCount = 2;


    private boolean shouldShowFastScroller() {
        // Eight rows is the threshold: above 16 folders with 2 columns, above 32 with 4.
        return folders.size() > spanCount * 8;
    }

    private void refreshEmptyState() {
        updateEmptyState(false);
    }

    /**
     * Starts a scan of every storage volume; the grid is updated later from the scan listener, so
     * this returns before any change shows.
     */
    public void reloadFolders() {
        loading = true;
        List<String> paths = new ArrayList<>();
        for (StorageUtils.StorageInfo volume : StorageUtils.getVolumes(getApplicationContext())) {
            paths.add(volume.path);
        }
        FileScanner fileScanner = new FileScanner(5, getApplicationContext());
        fileScanner.setListener(new FileScanner.ScanListener() {
            @Override
            public void onScanFinished(List<LocalFile> files) {
                Logger.debug(toString(), "size videos" + files.size());
                long time = System.currentTimeMillis();
                // Clearing the repository before inserting leaves it holding only what this scan
                // found.
                LocalFileRepository.deleteAllLocalFiles(getApplicationContext());
                LocalFileRepository.insertLocalFiles(getApplicationContext(), files);
                Logger.debug(toString(), "INSERT LOCAL FILES" + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();
                // Only video entries are loaded back, so the sync only compares and changes video
                // entries in ActiveFileStore.
                List<LocalFile> localFiles = LocalFileRepository.loadVideoFiles(getApplicationContext());
                Logger.debug(toString(), "get LOCAL Video FILES" + (System.currentTimeMillis() - time));
                // The sync finishes before the UI step is posted, so the folder list read there
                // already reflects it; the video-info tasks it starts may still be running.
                syncLocalFiles(localFiles);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scroll state is saved before the adapter's list is replaced and
                        // restored afterwards, so the grid does not jump back to the top.
                        Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
                        folders = ActiveFileStore.getVideoFolders(getApplicationContext());
                        sortFolders(folders);
                        videoAdapter.setFolders(folders);
                        // Passing false means that an empty result now shows the no-video help
                        // text in place of the please-wait message.
                        refreshEmptyState();
                        recyclerView.getLayoutManager().onRestoreInstanceState(state);
                        loading = false;
                        // If the menu has not been created yet, there is no spinner to stop.
                        if (menu != null) {
                            stopRefreshAnimation(menu.findItem(R.id.refresh));
                        }
                    }
                });
            }
        });
        fileScanner.scan(paths);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folders_file);
        setupToolbar(getResources().getString(R.string.video_in_storage) + " (" + getString(R.string.in_storage) + ")");
        preferences = new AppSettings(getApplicationContext());

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(20f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        }
        // Orientation is read once, so the column count, fast scroller choice and ad spacing stay
        // fixed for the life of this instance.
        if (FolderVideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            spanCount = 4;
        } else if (FolderVideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
        }

        hideFolderTarget = getIntent().getStringExtra("INTENT_KEY_HIDE_FOLDER_TARGET");
        // The stored folders appear right away; the scan started at the end of onCreate replaces
        // them later.
        folders = ActiveFileStore.getVideoFolders(getApplicationContext());

        emptyLayout = findViewById(R.id.empty_layout);
        sortFolders(folders);

        recyclerView = findViewById(R.id.recycler);
        recyclerLayout = findViewById(R.id.recyclerview);
        // This choice is made once from the stored list; a reload that adds many folders does not
        // add the fast scroller.
        if (shouldShowFastScroller()) {
            RecyclerViewFastScroller fastScroller = findViewById(R.id.fastscroller);
            ImageView scrollBar = findViewById(R.id.scroll_bar);
            fastScroller.setRecyclerView(recyclerView);

            fastScroller.setViewsToUseWithScrollBar(R.layout.recycler_view_fast_scroller__fast_scroller,
                    R.id.fastscroller_handle, scrollBar);
        }

        videoAdapter = new RecyclerViewFolderVideoAdapter(folders, FolderVideoActivity.this, hideFolderTarget);

        adAdapter = new AdRecyclerAdapter(this);
        adAdapter.setLayoutType(NativeAdLoader.LayoutType.BANNER);
        adAdapter.setContentAdapter(videoAdapter);
        // Users without premium get up to 2 ads. Premium users get 0.
        int maxAdCount = !preferences.getPremium() ? 2 : 0;
        adAdapter.setMaxAdCount(maxAdCount);
        // Ad spacing is a whole number of rows: with 4 columns and 50 folders, 50 / 8 = 6, max(5,
        // 6) = 6, giving 24; with 4 columns and 10 folders, 10 / 8 = 1 rises to 5, giving 20.
        adAdapter.setAdInterval(spanCount * Math.max(5, folders.size() / (spanCount * 2)));
        // With the fast scroller in use, two full rows come before the first ad (index 8 with 4
        // columns); otherwise an ad may come first.
        adAdapter.setFirstAdIndex(shouldShowFastScroller() ? spanCount * 2 : 0);


        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Positions passed here include ad rows, so the view type comes from the ad adapter, which
        // wraps the folder adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adAdapter.getItemViewType(position);
                // ad rows take the full width
                if (viewType == 1) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adAdapter);
        // With true, an empty stored list shows please-wait and hides the subtitle until the first
        // scan ends.
        updateEmptyState(true);
        reloadFolders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_file_menu, menu);
        // Kept so the scan callback and the refresh action can find the refresh item later.
        this.menu = menu;
        if (this.menu != null) {
            final MenuItem refreshItem = this.menu.findItem(R.id.refresh);
            // The custom action view takes its own taps, so each tap is sent back through
            // performIdentifierAction to reach onOptionsItemSelected.
            refreshItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FolderVideoActivity.this.menu.performIdentifierAction(refreshItem.getItemId(), 0);
                }
            });
            // The first reload starts in onCreate, before the menu exists, so its spinner is
            // started here if that scan is still running.
            if (loading) {
                startRefreshAnimation(refreshItem);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adAdapter != null) {
            // Guards against onDestroy running before onCreate created the adapter.
            adAdapter.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                super.onBackPressed();
                return true;

            case R.id.refresh:
                // Ignored while a scan is running, so two scans never sync the store at once.
                if (!loading) {
                    startRefreshAnimation(this.menu.findItem(R.id.refresh));
                    reloadFolders();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void startRefreshAnimation(MenuItem item) {
        if (item != null && item.getActionView() != null) {
            Animation rotation = AnimationUtils.loadAnimation(FolderVideoActivity.this, R.anim.refresh_icon_rotate);
            // The icon spins until stopRefreshAnimation clears it, and taps on it are blocked
            // meanwhile.
            rotation.setRepeatCount(Animation.INFINITE);
            item.getActionView().startAnimation(rotation);
            item.getActionView().setClickable(false);
        }
    }

    private void stopRefreshAnimation(MenuItem item) {
        // No null check on the item itself; the only caller passes the item from a menu already
        // checked for null.
        if (item.getActionView() != null) {
            item.getActionView().clearAnimation();
            item.getActionView().setClickable(true);
        }
    }

    /**
     * With no folders the grid is hidden; isLoading chooses the please-wait text without a
     * subtitle, or the no-video help text with its subtitle.
     */
    private void updateEmptyState(boolean isLoading) {
        if (folders.size() == 0) {
            recyclerLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (isLoading) {
                TextView helpNo = findViewById(R.id.help_no);
                helpNo.setText(getText(R.string.please_wait));
                View subHelpNo = findViewById(R.id.sub_help_no);
                subHelpNo.setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.help_no)).setText(getText(R.string.help_no_video));
                ((TextView) findViewById(R.id.sub_help_no)).setText(getText(R.string.sub_help_no_video));
                findViewById(R.id.sub_help_no).setVisibility(View.VISIBLE);
            }

        } else {
            recyclerLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void sortFolders(ArrayList<FolderModel> folders) {
        Collections.sort(folders, new Comparator<FolderModel>() {
            @Override
            public int compare(FolderModel o1, FolderModel o2) {
                // Case is ignored, so "clips" sorts before "Movies".
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
            }

        });
    }


    /**
     * Updates the stored video entries in ActiveFileStore in two passes: deleting stored entries
     * that have no match among the scanned files, then saving scanned entries that are new.
     * Changed entries are not saved here; they are passed to updateVideoInfo instead. Each saved
     * or changed entry then has its video details read in a background task.
     */
    public void syncLocalFiles(List<LocalFile> localFiles) {
        long time = System.currentTimeMillis();
        List<ActiveFile> oldFiles = ActiveFileStore.getVideoFiles(getApplicationContext());
        List<ActiveFile> saveFiles = new ArrayList<>();
        Map<String, LocalFile> localFileHashMap = new HashMap<>();
        for (LocalFile f : localFiles) {
            // Keys come from each scanned file's getName value; below they are probed with each
            // stored entry's file path, and a stored entry is kept only when that lookup finds a
            // match.
            localFileHashMap.put(f.getName(), f);
        }
        Logger.debug(toString(), "time1:" + (System.currentTimeMillis() - time));
        // drop stored entries whose file is gone
        for (ActiveFile file : oldFiles) {
            LocalFile existing = localFileHashMap.get(file.getFilePath());
            if (existing == null) {
                Logger.debug(toString(), "remove id"+file.getId()+ ": "+ file.getFilePath());
                saveFiles.add(file);
            }
        }
        ActiveFileStore.deleteFiles(getApplicationContext(), saveFiles);
        Logger.debug(toString(), "tim2: " + (System.currentTimeMillis() - time));

        // A fresh list, because the previous one was already passed to deleteFiles.
        saveFiles = new ArrayList<>();
        List<ActiveFile> scannedFiles = FileUtils.toActiveFiles(localFiles);
        // Read again after the deletion so the map below holds only entries that survived the
        // first pass.
        List<ActiveFile> currentFiles = ActiveFileStore.getVideoFiles(getApplicationContext());
        Logger.debug(toString(), "tim3:" + (System.currentTimeMillis() - time));
        Map<String, ActiveFile> oldFileMap = new HashMap<>();
        for (ActiveFile oldFile : currentFiles) {
            oldFileMap.put(oldFile.getFilePath(), oldFile);
        }
        Logger.debug(toString(), "tim4:" + (System.currentTimeMillis() - time));
        for (int i = 0; i < scannedFiles.size(); i++) {
            ActiveFile oldFile = oldFileMap.get(scannedFiles.get(i).getFilePath());
            // True for a path with no stored entry or one whose stored last-modified value differs
            // from the scanned one; unchanged entries are left alone.
            boolean needToUpdate = oldFile == null || !oldFile.getLastModified().equals(scannedFiles.get(i).getLastModified());
            if (needToUpdate) {
                // A changed entry takes the stored row's id. It is not saved again; it only gets
                // its video info re-read, and that update rewrites its row.
                if (oldFile != null) {
                    scannedFiles.get(i).setId(oldFile.getId());
                }
                // A null id marks an entry with no stored row yet: for example, a new video gets
                // saved and then has its info read, while a changed one with id 12 skips the batch
                // save.
                if (scannedFiles.get(i).getId() == null) {
                    saveFiles.add(scannedFiles.get(i));
                } else {
                    updateVideoInfo(scannedFiles.get(i));
                }
            }
        }
        // New entries are saved first and their video info is read afterwards, so each background
        // update works on an entry that the store already has.
        ActiveFileStore.saveFiles(getApplicationContext(), saveFiles);
        for (ActiveFile f : saveFiles) {
            updateVideoInfo(f);
        }
        Logger.debug(toString(), "syncVideos" + (System.currentTimeMillis() - time));
    }

    /**
     * Reads a video's details off the calling thread, then writes the entry back to the store in
     * onPostExecute. Each call makes its own executor, so one task runs for each new or changed
     * video.
     */
    private void updateVideoInfo(final ActiveFile activeFile) {
        TaskExecutor asyncTask = TaskExecutors.newExecutor();
        asyncTask.setMode(1);
        asyncTask.execute(new BackgroundTask<ActiveFile>() {
            @Override
            protected void onPostExecute(ActiveFile file) {
                ActiveFileStore.updateFile(getApplicationContext(), file);
                Logger.debug(toString(), "idUpdated"+ activeFile.getId()+ ": "+activeFile.getFilePath());
            }

            @Override
            protected ActiveFile doInBackground() {
                // readVideoInfo fills in the same object that was passed in, and that object is
                // returned, so the update writes the entry with its id and new details.
                FileScanner.readVideoInfo(activeFile);
                return activeFile;
            }
        });
    }
}
