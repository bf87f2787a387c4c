/*
 * Shows the hidden photos of one folder in a grid and lets the user sort them, add more, or unhide
 * a selection into another folder. onCreate reads the folder path from the intent and loads and
 * sorts its photos. It then wraps the photo adapter in an ad adapter sized by the column count.
 * Unhiding starts ExecuteService with the selected paths, and the nested ExecuteReceiver turns the
 * service's result codes into progress, refresh and summary dialogs. On screen-off, and on return
 * from request 125, photo files in the folder, or only the single pendingPath when it is set, are
 * passed to HideFileOps.renameHideFileToRestore.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrito.advertisement.banner.InterstitialAdManager;
import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.secret.gallery.backend.service.MessageFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.ui.view.RecyclerViewHidePhotoAdapter;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.jalrito.utilscommon.view.RecyclerViewFastScroller;

import app.gallery.files.FileTypes;
import app.gallery.files.HideFileManager;
import app.gallery.files.HideFileOps;
import app.gallery.files.HideFileRepository;
import app.gallery.files.SettingsStore;
import app.storage.FileUtils;
import app.storage.WriteChecker;
import folder.chooser.FolderChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the adapter's selection listener and as the folder chooser's callback, which receives
 * the destination folder for unhiding.
 */
public class HidePhotoActivity extends BaseActivity
    implements RecyclerViewHidePhotoAdapter.SelectionListener, FolderChooserDialog.FolderCallback {
  private RecyclerView recyclerView;
  private RelativeLayout recyclerContainer;
  private Menu optionsMenu;
  private RecyclerViewHidePhotoAdapter photoAdapter;
  private AdRecyclerAdapter wrapperAdapter;
  private LinearLayout emptyLayout;
  private String folderPath;
  private List<HideFile> hideFiles;
  /**
   * Public so other code can set it; when non-null and non-empty, restoreHiddenPhotos renames only
   * this path and then clears it instead of scanning the folder.
   */
  public String pendingPath;
  private FloatingActionButton fab;
  /**
   * Grid column count: 2 by default, set to 5 in landscape or 3 in portrait in onCreate. It also
   * sets the large-list threshold, the ad spacing and the width of full-row items.
   */
  private int spanCount = 2;
  private MaterialDialog progressDialog;
  /**
   * Created in onCreate; it decides whether the chosen folder can be written and takes the data of
   * request 3 when it returns RESULT_OK.
   */
  public WriteChecker fileOperator;
  private InterstitialAdManager interstitialAd;
  private SessionManager sessionManager;

  /**
   * Registered in onCreate and unregistered in onDestroy, so screen-off runs the restore pass only
   * while this activity exists.
   */
  private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
          Logger.debug("com.jalrito.secret.gallery", "BroadcastReceiver android.intent.action.SCREEN_OFF");
        restoreHiddenPhotos();
      }
    }
  };

  /**
   * More than eight full rows counts as large; with spanCount 3 that means more than 24 files.
   */
  private boolean isLargeList() {
    return hideFiles.size() > (8 * spanCount);
  }

  /**
   * Takes the text after the last separator, so "/a/b/Pics" gives "Pics"; with no separator
   * lastIndexOf returns -1 and the whole path is returned.
   */
  private String getFolderName() {
    return folderPath.substring(folderPath.lastIndexOf(File.separator)+1);
  }

  /**
   * Synchronized so that calls on this instance run one at a time. A set pendingPath takes
   * priority and the folder scan is skipped entirely in that case.
   */
  private synchronized void restoreHiddenPhotos() {
    if (pendingPath != null && pendingPath != "") {
        Logger.debug(this.toString(), "photoPlay"+pendingPath);
        HideFileOps.renameHideFileToRestore(pendingPath, getApplicationContext());
        pendingPath = null;
    }
    else {
        // listFiles returns null for a missing or unreadable folder; numOfPhotos then stays 0 and
        // the loop does nothing.
        File[] photos = new File(folderPath).listFiles();
        int numOfPhotos = 0;
        if (photos != null && photos.length > 0) {
            numOfPhotos = photos.length;
        }
        for (int i = 0; i < numOfPhotos; i++) {
            // Subfolders and files that HideFileManager does not report as photos are left
            // untouched.
            if (!photos[i].isDirectory() && HideFileManager.isMediaOfType(photos[i].getAbsolutePath(), FileTypes.typePhoto)) {
                Logger.debug(this.toString(), "restore photo when change rotation : ");
                HideFileOps.renameHideFileToRestore(photos[i].getAbsolutePath(), getApplicationContext());
            }
        }
    }

  }

  /**
   * Does nothing until onCreateOptionsMenu has stored the menu. Both order items are set
   * explicitly, while for the sort field only the matching item is checked. Unrecognised
   * preference values change no item.
   */
  private void updateSortMenu() {
    if (optionsMenu != null) {
      MenuItem asc_item = optionsMenu.findItem(R.id.ascending);
      MenuItem des_item = optionsMenu.findItem(R.id.descending);
      MenuItem name_item = optionsMenu.findItem(R.id.name);
      MenuItem date_item = optionsMenu.findItem(R.id.date);
      MenuItem size_item = optionsMenu.findItem(R.id.size);

      switch (preferences.getOrderBy()) {
        case "ASC":
          asc_item.setChecked(true);
          des_item.setChecked(false);
          break;
        case "DES":
          des_item.setChecked(true);
          asc_item.setChecked(false);
          break;
      }

      switch (preferences.getSortBy()) {
        case "SORT_NAME":
          name_item.setChecked(true);
          break;
        case "SORT_DATE":
          date_item.setChecked(true);
          break;
        case "SORT_SIZE":
          size_item.setChecked(true);
          break;
      }
    }
  }

  /**
   * Replaces hideFiles with a fresh query for this folder and sorts it in place using the stored
   * preferences, so preferences must already exist.
   */
  private void loadHideFiles() {
    hideFiles = HideFileRepository.findPhotosInFolder(getApplicationContext(), folderPath);
    sortHideFiles(hideFiles);
  }

  /**
   * Swaps the grid for the help layout when the list is empty and fills in photo-specific help
   * text.
   */
  private void updateEmptyState() {
    if (hideFiles.size() == 0) {
      recyclerContainer.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
      TextView help = findViewById(R.id.help_add);
      help.setText(R.string.help_add_photo);
      TextView sub_help = findViewById(R.id.sub_help_hide);
      sub_help.setText(R.string.sub_help_hide_photo);
    } else {
      recyclerContainer.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
    }
  }

  public WriteChecker getFileOperator() {
    return fileOperator;
  }

  /**
   * The order matters: reload and sort first, then hand the new list to the adapter, and only then
   * toggle the empty view based on that list.
   */
  public void refreshList() {
    loadHideFiles();
    photoAdapter.setFiles(hideFiles);
    updateEmptyState();
  }

  /**
   * Request 125 may first show an interstitial, but restoreHiddenPhotos runs either way. Request 3
   * only reaches fileOperator when the result is RESULT_OK.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.debug(this.toString(), "onActivityResult"+requestCode);
    if (requestCode == 125) {
      if (interstitialAd != null && interstitialAd.canShow(sessionManager)) {
        interstitialAd.showAd();
        sessionManager.startSession();
      }
      restoreHiddenPhotos();
    }
    if (requestCode == 3 && resultCode == RESULT_OK) {
      fileOperator.handleResult(data);
    }
  }

  /**
   * Does not call super. Back always starts MainActivity, either immediately or, when an
   * interstitial is shown, once it is closed.
   */
  @Override public void onBackPressed() {
    if (interstitialAd != null && interstitialAd.canShow(sessionManager)) {
      interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
        @Override public void onAdReady() {

        }

        @Override public void onAdClosed() {
          final Intent intent = new Intent(HidePhotoActivity.this, MainActivity.class);
          startActivity(intent);
        }
      });
      interstitialAd.showAd();
      sessionManager.startSession();
    } else {
      final Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_hide_file);

    // getFolderName and loadHideFiles both rely on this extra being present.
    folderPath = getIntent().getStringExtra("INTENT_KEY_HIDE_FOLDER_MODEL");
    setupToolbar(getFolderName() + " (" + getString(R.string.locked) + ")");

    if (toolbar != null && getSupportActionBar() != null) {
      getSupportActionBar().setElevation(20.0f);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    // Orientations other than landscape or portrait keep the default of 2 columns.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      spanCount = 5;
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      spanCount = 3;
    }
    // Must be set before loadHideFiles, because sorting reads the order and sort-by values from
    // it.
    preferences = new AppSettings(this.getApplicationContext());
    sessionManager = new SessionManager(this.getApplicationContext());
    fileOperator = new WriteChecker(this);
    interstitialAd = new InterstitialAdManager(this);
    fab = findViewById(R.id.fab);
    // The add button opens FolderPhotoActivity with this folder as the target, delayed until an
    // interstitial closes when one is shown.
    fab.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (interstitialAd != null && interstitialAd.canShow(sessionManager)) {
          interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override public void onAdReady() {

            }

            @Override public void onAdClosed() {
              Intent intent = new Intent(HidePhotoActivity.this, FolderPhotoActivity.class);
              intent.putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", folderPath);
              startActivity(intent);
            }
          });
          interstitialAd.showAd();
          sessionManager.startSession();
        } else {
          Intent intent = new Intent(HidePhotoActivity.this, FolderPhotoActivity.class);
          intent.putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", folderPath);
          startActivity(intent);
        }
      }
    });

    recyclerView = findViewById(R.id.recycler);
    recyclerContainer = findViewById(R.id.recyclerview);
    emptyLayout = findViewById(R.id.empty_layout);

    // Loaded before the adapter is built, because the adapter receives this list and the ad
    // spacing below is computed from its size.
    loadHideFiles();

    photoAdapter = new RecyclerViewHidePhotoAdapter(hideFiles, this);
    photoAdapter.setSelectionListener(this);

    recyclerContainer = findViewById(R.id.recyclerview);

    // The fast scroller is attached only for large lists; for short lists those views are never
    // wired up.
    if (isLargeList()) {
      final RecyclerViewFastScroller fastScroller =
          findViewById(R.id.fastscroller);
      ImageView fastScrollerHandle = findViewById(R.id.scroll_bar);
      fastScroller.setRecyclerView(recyclerView);
      fastScroller.setViewsToUseWithScrollBar(R.layout.recycler_view_fast_scroller__fast_scroller,
          R.id.fastscroller_handle, fastScrollerHandle);
    }

    // The ad adapter wraps the photo adapter and is what the RecyclerView shows; the photo adapter
    // also gets a reference back to it.
    wrapperAdapter = new AdRecyclerAdapter<>(this);
    wrapperAdapter.setLayoutType(NativeAdLoader.LayoutType.BANNER2);
    wrapperAdapter.setContentAdapter(photoAdapter);

    photoAdapter.setAdapter(wrapperAdapter);
    // Premium users get zero ads; everyone else gets at most two.
    wrapperAdapter.setMaxAdCount(preferences.getPremium() ? 0 : 2);
    // The interval is always a whole number of rows, with a minimum of 5 rows. With spanCount 3
    // and 60 files, 60/6=10 rows gives 30 items; with 12 files, 12/6=2 is raised to 5 rows, giving
    // 15 items.
    wrapperAdapter.setAdInterval(spanCount*Math.max(5, hideFiles.size() / (spanCount*2)));
    // The first ad comes after two full rows, and only for large lists; e.g. 6 with spanCount 3.
    int firstAdIndex = isLargeList() ? spanCount * 2 : 0;
    wrapperAdapter.setFirstAdIndex(firstAdIndex);

    // The span lookup asks the wrapper adapter rather than the photo adapter, so positions include
    // inserted ad items.
    GridLayoutManager manager = new GridLayoutManager(this, spanCount);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int i) {
        // view type 1 spans the whole row
        if (wrapperAdapter.getItemViewType(i) != 1) {
          return 1;
        } else {
          return spanCount;
        }
      }
    });
    recyclerView.setLayoutManager(manager);
    recyclerView.setAdapter(wrapperAdapter);
    updateEmptyState();
    // A failed registration is only logged; the activity then keeps running without the screen-off
    // restore.
    try {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      registerReceiver(screenOffReceiver, filter);
    } catch (Exception e) {
      Logger.error("HidePhotoActivity", "registerReceiver"+ e.getMessage());
    }

  }

  /**
   * Stores the menu so that updateSortMenu can tick the current choices now and after later
   * changes.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.hide_file_menu, menu);
    optionsMenu = menu;
    updateSortMenu();
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Releases the ad adapter and the interstitial, and unregisters the receiver; an unregister
   * failure is logged and ignored.
   */
  @Override protected void onDestroy() {
    super.onDestroy();

    if (wrapperAdapter != null) {
      wrapperAdapter.destroy();
    }
    if (interstitialAd != null) {
      interstitialAd.destroyAds();
    }

    try {
      unregisterReceiver(screenOffReceiver);
    } catch (Exception e) {
      Logger.error("HidePhotoActivity", "registerReceiver"+ e.getMessage());
    }
  }

  /**
   * Each sort choice saves the preference, re-ticks the menu and reloads the list, so the new
   * order comes from sortHideFiles.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case  android.R.id.home:
        onBackPressed();
        return true;
      case R.id.name:
        preferences.setSortBy("SORT_NAME");
        updateSortMenu();
        refreshList();
        return true;
      case R.id.date:
        preferences.setSortBy("SORT_DATE");
        updateSortMenu();
        refreshList();
        return true;
      case R.id.size:
        preferences.setSortBy("SORT_SIZE");
        updateSortMenu();
        refreshList();
        return true;
      case R.id.ascending:
        preferences.setOrderBy("ASC");
        updateSortMenu();
        refreshList();
        return true;
      case R.id.descending:
        preferences.setOrderBy("DES");
        updateSortMenu();
        refreshList();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Sets ExecuteService.foregroundMode to true whenever the activity leaves the foreground;
   * onFolderSelection sets it to false when starting work.
   */
  @Override protected void onPause() {
    super.onPause();
    if (interstitialAd != null) {
      interstitialAd.onPause();
    }
    ExecuteService.foregroundMode = true;
  }

  /**
   * Gives the interstitial a chance to reload if it is idle under the current session.
   */
  @Override protected void onResume() {
    super.onResume();
    if(interstitialAd != null) {
      interstitialAd.reloadIfIdle(sessionManager);
      interstitialAd.onResume();
    }
  }

  @Override public void onFolderSelection(File f) {
    // Only a checkWriteAccess result of 1 starts the unhide; any other value does nothing here.
    if (fileOperator.checkWriteAccess(f, getApplicationContext()) == 1) {
      // The dialog starts with a placeholder maximum of 1000000; the first progress result from
      // the service replaces it with the real size in megabytes.
      MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
      builder.title(R.string.process_photo);
      builder.content(R.string.please_wait);
      builder.contentGravity(GravityEnum.CENTER);
      builder.progress(false, 1000000, true);

      // "Run in background" only flips foregroundMode back to true; the service keeps running and
      // the dialog stays open.
      builder.positiveText(R.string.run_in_background);
      builder.onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            ExecuteService.foregroundMode = true;
        }
      });
      progressDialog = builder.show();
      progressDialog.setCancelable(false);
      // Both numbers are megabytes, matching the conversions done in ExecuteReceiver.
      progressDialog.setProgressNumberFormat("%1d MB / %2d MB");

      Intent intent = new Intent(this, ExecuteService.class);
      intent.putExtra("HIDE_OR_UNHIDE", "UNHIDE");
      intent.putExtra("TYPE_FILE", FileTypes.typePhoto);
      // Selected paths and their ids are sent as two parallel lists taken from the adapter's
      // current selection.
      intent.putStringArrayListExtra("INTENT_HIDE_FILES", (ArrayList<String>) photoAdapter.getSelectedPaths());
      intent.putStringArrayListExtra("INTENT_HIDE_FILES_ID", (ArrayList<String>) photoAdapter.getSelectedIds());
      intent.putExtra("INTENT_TARGET_FOLDER", f.getAbsolutePath());
      // A Handler created with no arguments uses the current thread's looper, so result callbacks
      // run on the thread that called onFolderSelection.
      intent.putExtra("INTENT_RECEIVER", new ExecuteReceiver(new Handler()));
        ExecuteService.foregroundMode = false;
      startService(intent);
    }
  }

  /**
   * Sorts the given list in place; Collections.sort is stable, so equal keys keep their loaded
   * order. An unrecognised order or sort-by value leaves the list unsorted.
   */
  public void sortHideFiles(List<HideFile> hideFiles) {
    Comparator<HideFile> nameASC = new Comparator<HideFile>() {
      @Override public int compare(HideFile o1, HideFile o2) {
        String s1 = o1.getTitle();
        String s2 = o2.getTitle();
        // Case-insensitive, so "apple" and "Banana" sort as a, b even though uppercase letters
        // come first in plain String order.
        return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
      }
    };
    Comparator<HideFile> dateASC = new Comparator<HideFile>() {
      @Override public int compare(HideFile o1, HideFile o2) {
        Long d1 = o1.getLastModified();
        Long d2 = o2.getLastModified();
        return d1.compareTo(d2);
      }
    };
    Comparator<HideFile> sizeASC = new Comparator<HideFile>() {
      @Override public int compare(HideFile o1, HideFile o2) {
        Long s1 = o1.getSize();
        Long s2 = o2.getSize();
        return s1.compareTo(s2);
      }
    };
    Comparator<HideFile> nameDES = new Comparator<HideFile>() {
      @Override public int compare(HideFile o1, HideFile o2) {
        String s1 = o1.getTitle();
        String s2 = o2.getTitle();
        // Descending versions simply swap the arguments of the matching ascending comparison.
        return String.CASE_INSENSITIVE_ORDER.compare(s2, s1);
      }
    };

    Comparator<HideFile> dateDES = new Comparator<HideFile>() {
      @Override public int compare(HideFile o1, HideFile o2) {
        Long d1 = o1.getLastModified();
        Long d2 = o2.getLastModified();
        return d2.compareTo(d1);
      }
    };

    Comparator<HideFile> sizeDES = new Comparator<HideFile>() {
      @Override public int compare(HideFile o1, HideFile o2) {
        Long s1 = o1.getSize();
        Long s2 = o2.getSize();
        return s2.compareTo(s1);
      }
    };

    if (preferences.getOrderBy().equals("ASC")) {
      if (preferences.getSortBy().equals("SORT_NAME")) {
        Collections.sort(hideFiles, nameASC);
      } else if (preferences.getSortBy().equals("SORT_DATE")) {
        Collections.sort(hideFiles, dateASC);
      } else if (preferences.getSortBy().equals("SORT_SIZE")) {
        Collections.sort(hideFiles, sizeASC);
      }
    } else if (preferences.getOrderBy().equals("DES")) {
      if (preferences.getSortBy().equals("SORT_NAME")) {
        Collections.sort(hideFiles, nameDES);
      } else if (preferences.getSortBy().equals("SORT_DATE")) {
        Collections.sort(hideFiles, dateDES);
      } else if (preferences.getSortBy().equals("SORT_SIZE")) {
        Collections.sort(hideFiles, sizeDES);
      }
    }
  }

  /**
   * Turns ExecuteService results into UI updates: 1230 is progress, 1231 is a status message, and
   * 1232 means the job has finished.
   */
  private class ExecuteReceiver extends ResultReceiver {
    public ExecuteReceiver(Handler handler) {
      super(handler);
    }

    @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if (resultCode == 1230) {
        if (progressDialog != null && progressDialog.isShowing()) {
          Logger.debug(this.toString(), "INTENT_RESULT_PROGRESS"+resultData.getInt("INTENT_RESULT_PROGRESS"));
          progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
          progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
          // Sizes arrive in bytes and are shown in megabytes, for both the maximum and the current
          // value.
          progressDialog.setMaxProgress(FileUtils.bytesToMegabytes(
              resultData.getLong("INTENT_RESULT_LENGTH_FILE")));
          progressDialog.setProgress(FileUtils.bytesToMegabytes(
              resultData.getLong("INTENT_RESULT_CURRENT_FILE")));
        }
      } else if (resultCode == 1231) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.setContent(resultData.getString("INTENT_RESULT_MESSAGE"));
          progressDialog.setTitle(resultData.getString("INTENT_RESULT_TITLE"));
        }
          Logger.debug(this.toString(), "INTENT_RESULT_MESSAGE"+resultData.getString("INTENT_RESULT_MESSAGE"));
      } else if (resultCode == 1232) {
        // On completion the selection is cleared and the list reloaded, so unhidden photos drop
        // out before the summary is shown.
        photoAdapter.finishSelection();
        refreshList();
        try {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (Exception e) {
          Log.e(this.toString(), "ERROR_NORMAL: " + e.getMessage());
        }
        // The list item index is used to look up entries in this list, so the adapter rows that
        // SettingsStore fills must follow the same order.
        final List<MessageFile> fileMessages =
            resultData.getParcelableArrayList("INTENT_RESULT_FILE_MESSAGE_OBJECT");
        MaterialSimpleListAdapter adapter =
            new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
              @Override
              public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                MessageFile file = fileMessages.get(index);
                // Tapping a row shows that file's error when it is not ready, and a success
                // message otherwise.
                if (!file.getReady()) {
                  Toast.makeText(HidePhotoActivity.this, file.getError(), Toast.LENGTH_LONG).show();
                } else {
                  Toast.makeText(HidePhotoActivity.this, getString(R.string.success),
                      Toast.LENGTH_LONG).show();
                }
              }
            });
        SettingsStore.showNotifications(HidePhotoActivity.this, adapter, fileMessages);
        try {
          // The progressDialog field is reused for the summary dialog, which cannot be cancelled
          // and is closed only with the Done button; any failure while building it is logged
          // through MainApplication.
          progressDialog = new MaterialDialog.Builder(HidePhotoActivity.this).positiveText(
              R.string.done).title(resultData.getString("INTENT_RESULT_TITLE")).adapter(adapter,
              new LinearLayoutManager(HidePhotoActivity.this)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
              Logger.debug(this.toString(), "done");
            }
          }).show();
          progressDialog.setCancelable(false);
        } catch (Exception e) {
          MainApplication.logException(e);
        }
      }
    }
  }
};
