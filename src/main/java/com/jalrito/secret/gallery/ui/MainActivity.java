/*
 * Shows a two-tab screen, video and photo, in a ViewPager and sends user actions to whichever tab
 * fragment is current through getCurrentFragment: the floating action menu, folder creation,
 * folder picking and options-menu items. onCreate sets up billing, ad consent, banner,
 * interstitial and rewarded ads, the floating action menu and the pager, and the lifecycle
 * callbacks pause, resume and destroy those same ad objects. The fabMenuOpen flag is shared by
 * expandFabMenu, collapseFabMenu, back handling and the pager adapter's startUpdate. Folder
 * creation runs from a name input dialog, to a storage-volume list when there are two or more
 * volumes, to onEntryChosen on the current fragment.
 */
package com.jalrito.secret.gallery.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.jalrito.advertisement.Help;
import com.jalrito.advertisement.helper.AdHelper;
import com.jalrito.advertisement.banner.BannerAdManager;
import com.jalrito.advertisement.banner.InterstitialAdManager;
import com.jalrito.advertisement.banner.RewardedAds;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.backend.service.ExecuteService;
import com.jalrito.secret.gallery.ui.view.FileItem;
import com.jalrito.secret.gallery.ui.view.SelectFileAdapter;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.BaseFragment;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.ExitDialog;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.helper.RateDialog;
import com.jalrito.utilscommon.kts.ui.RecommendAppActivity;
import com.jalrito.utilscommon.prefs.AppSettings;

import com.common.billing.BillingManager;
import app.gallery.files.FileScanner;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import app.storage.WriteChecker;
import folder.chooser.FolderChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements FolderChooserDialog.FolderCallback {

    private String logTag = "MainActivity";
    /**
     * Public and also returned by getStorageHelper; onActivityResult passes it the result of
     * request code 3.
     */
    public WriteChecker storageHelper;

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private MaterialDialog folderDialog;
    private FloatingActionButton addFab;
    private TextView fabTitle;
    private FloatingActionButton menuLabelButton;
    private FloatingActionButton hideFileButton;
    private TextView hideFileTitle;
    private LinearLayout fabLayout1;
    private LinearLayout fabLayout2;
    private View fabBackgroundLayout;
    /**
     * True between expandFabMenu and collapseFabMenu. It is read by the menu button toggle, back
     * handling, the collapse animation listener and the adapter's startUpdate.
     */
    private boolean fabMenuOpen;
    public SessionManager sessionManager;

    private BillingManager billingManager;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the billing update callback checks
     * it before touching menu items.
     */
    private Menu optionsMenu;
    private RelativeLayout adViewLayout;
    private BannerAdManager bannerAd;
    public InterstitialAdManager fullscreenAd;
    private RewardedAds rewardedAds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything reads it, since the billing callback, the premium prompt at the
        // end of onCreate and both menu callbacks depend on preferences.
        preferences = new AppSettings(getApplicationContext());
        setContentView(R.layout.activity_main);
        setupToolbar(getResources().getString(R.string.app_name));
        sessionManager = new SessionManager(getApplicationContext());
        storageHelper = new WriteChecker(this);
        billingManager = BillingManager.Provider.getInstance(getApplication());
        billingManager.connect();
        // On each billing update, go_premium and recommend are shown only for non-premium users.
        // The banner container is emptied and hidden whatever the premium flag says.
        billingManager.setOnUpdate(() -> {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.go_premium)
                        .setVisible(!preferences.getPremium());
                optionsMenu.findItem(R.id.recommend)
                        .setVisible(!preferences.getPremium());
            }
            // adViewLayout is assigned only further down in onCreate, so this check covers an
            // update delivered before that assignment.
            if (adViewLayout != null) {
                adViewLayout.removeAllViews();
                adViewLayout.setVisibility(View.GONE);
            }
        });
        AdHelper adhelper = new AdHelper(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX",
                "https://policy.example/privacy_policy",
                "",
                false, true);
        // The consent result only decides whether the country is logged. It does not gate the ad
        // loading that follows.
        adhelper.checkConsent(isInEeaOrUnknown -> {
            if (isInEeaOrUnknown) {
                MainApplication.logAction("RequestLocationInEeaOrUnknown"
                        + AdHelper.Geo.getCountry(getApplicationContext()));
            }
        });

        adViewLayout = findViewById(R.id.mainAdViewLayout);
        bannerAd = new BannerAdManager(this, adViewLayout);
        bannerAd.loadAds();
        fullscreenAd = new InterstitialAdManager(this);
        rewardedAds = new RewardedAds(this);

        fabBackgroundLayout = findViewById(R.id.fabBGLayout);
        fabBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
            }
        });

        fabLayout1 = findViewById(R.id.fabLayout1);
        fabLayout2 = findViewById(R.id.fabLayout2);
        menuLabelButton = findViewById(R.id.menu_label);
        // One button toggles the menu, choosing expand or collapse from fabMenuOpen.
        menuLabelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!fabMenuOpen)
                {
                    expandFabMenu();
                }
                else
                {
                    collapseFabMenu();
                }
            }
        });

        hideFileButton = findViewById(R.id.hide_file);
        hideFileTitle = findViewById(R.id.hide_file_title);
        // The click hands off to the current tab's onLoadData. Nothing happens if no current
        // fragment is returned.
        hideFileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Logger.verbose(logTag, "mPager.getCurrentItem()"+ viewPager.getCurrentItem());
                if (getCurrentFragment() != null) {
                    Logger.verbose(logTag, "getCurrentBaseFragment().hideFile()");
                    getCurrentFragment().onLoadData();
                }
            }
        });

        addFab = findViewById(R.id.fab);
        fabTitle = findViewById(R.id.fab_title);

        addFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //create folder
                if (getCurrentFragment() != null &&
                        getCurrentFragment().getFolderCount() >= 2) {
                    // The listener is set before requestReward so a reward earned at any point
                    // after the request can still open the dialog.
                    rewardedAds.setRewardListener((source, amount) -> showCreateFolderDialog());
                    if (rewardedAds.requestReward(getString(R.string.watching_ad_create))) {
                        return;
                    }
                }
                showCreateFolderDialog();
            }
        });

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // Prompts non-premium users on every tenth open while the prompt flag is still set. For
        // example, counts 10 and 20 show it but 21 does not; a count of 0 also passes the modulo
        // test. Accepting the dialog clears the flag.
        if(!preferences.getPremium() &&
                preferences.getCountOpenApp()%10==0 &&
                preferences.getShowDialogPremium()){
            showPremiumDialog();
        }
    }

    /**
     * Asks for a folder name of 1 to 50 characters, shown in error_color outside that range. It
     * then builds one FileItem per storage volume so the user can choose where the folder goes.
     */
    private void showCreateFolderDialog(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.create_folder).inputRangeRes(1, 50, R.color.error_color)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String newFolderDir = input.toString();
                        List<FileItem> folders = new ArrayList<>();
                        for(StorageUtils.StorageInfo volume : StorageUtils.getVolumes(getApplicationContext())){
                            FileItem fileItem = new FileItem();
                            fileItem.setTitle(volume.getDisplayName(getApplicationContext()));
                            // Internal volumes get the phone icon and all others the SD card icon.
                            fileItem.setIconResource(volume.internal? FileScanner.getIconResId(
                                    "I_TYPE_PHONE")
                                    : FileScanner.getIconResId("I_TYPE_SDCARD"));
                            fileItem.setPath(volume.path);
                            folders.add(fileItem);
                        }
                        // The branch depends on the volume count. Two or more closes the input
                        // dialog and opens a volume list. Exactly one creates the folder there
                        // directly. Zero throws an Error whose message includes the app's files
                        // and external cache paths.
                        if(folders.size()>=2) {
                            dialog.dismiss();
                            MaterialDialog.Builder folderBuilder =
                                    new MaterialDialog.Builder(MainActivity.this);
                            // Because the list is not cancelable, the only way to close it is
                            // picking an entry, whose handler calls dismissFolderDialog.
                            folderBuilder.cancelable(false)
                                    .content(getString(R.string.create_folder_in, newFolderDir))
                                    .adapter(new SelectFileAdapter(folders, new SelectFileAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Logger.verbose(toString(), "selection"+ folders.get(position).getPath());
                                    if (getCurrentFragment() != null) {
                                        getCurrentFragment().onEntryChosen(
                                                folders.get(position).getPath(),
                                                newFolderDir);
                                    }
                                    dismissFolderDialog();
                                }
                            }), new LinearLayoutManager(MainActivity.this));
                            // Kept in a field so the item click handler, which runs after show
                            // returns, can dismiss this dialog.
                            folderDialog = folderBuilder.show();
                        }else if(folders.size()==1){
                            if (getCurrentFragment() != null) {
                                getCurrentFragment().onEntryChosen(
                                        folders.get(0).getPath(),
                                        newFolderDir);
                            }
                        }else{
                            throw new Error("Storage not exist"+
                                    getApplicationContext().getFilesDir().getAbsolutePath() + " " +
                                    getApplicationContext().getExternalCacheDir());
                        }
                    }
                }).show();
    }

    /**
     * folderDialog is null until the first volume list is shown, hence the check.
     */
    private void dismissFolderDialog() {
        if (folderDialog != null)
            folderDialog.dismiss();
    }

    /**
     * "Later" just closes the dialog and leaves the periodic prompt flag unchanged. OK clears the
     * flag so onCreate stops prompting, then starts a purchase through the application-wide
     * BillingManager instance.
     */
    private void showPremiumDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.premium).customView(R.layout.go_premium_dialog, true)
                .positiveText(android.R.string.ok).negativeText(R.string.later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        preferences.setShowDialogPremium(false);
                        BillingManager.Provider.getInstance(MainActivity.this.getApplication())
                                .launchPurchase(MainActivity.this);
                    }
                }).show();
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Both labels are built when the menu opens, as the action string plus the current tab title,
     * so they match the tab visible at that moment. The button turns 225 degrees, which
     * collapseFabMenu undoes with -225. The two rows slide up by standard_55 and standard_100 so
     * they stack above the button.
     */
    private void expandFabMenu()
    {
        hideFileTitle.setText(getString(R.string.hide_file)+ " "+ getCurrentTabTitle());
        fabTitle.setText(getString(R.string.create_folder)+ " "+ getCurrentTabTitle());
        fabMenuOpen = true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabBackgroundLayout.setVisibility(View.VISIBLE);
        menuLabelButton.animate().rotationBy(225);
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
    }

    /**
     * Rows slide back to 0 right away, but they are hidden only once fabLayout2's animation ends,
     * and only if the menu is still closed. A reopen during the slide therefore keeps them
     * visible. The listener stays on fabLayout2's ViewPropertyAnimator, so it also runs after
     * later expand animations, where the flag check leaves the rows shown.
     */
    private void collapseFabMenu()
    {
        fabMenuOpen = false;
        fabBackgroundLayout.setVisibility(View.GONE);
        menuLabelButton.animate().rotationBy(-225);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0).setListener(new Animator.AnimatorListener()
        {
            @Override public void onAnimationStart(Animator animation)
            {

            }

            @Override public void onAnimationEnd(Animator animation)
            {
                if (!fabMenuOpen)
                {
                    fabLayout1.setVisibility(View.GONE);
                    fabLayout2.setVisibility(View.GONE);
                }
            }

            @Override public void onAnimationCancel(Animator animation)
            {
            }

            @Override public void onAnimationRepeat(Animator animation)
            {
            }
        });
    }

    /**
     * Falls back to an empty string so the label concatenation in expandFabMenu never appends
     * "null".
     */
    public String getCurrentTabTitle()
    {
        String title = pagerAdapter.getTabTitle(viewPager.getCurrentItem());
        if(title!=null)
            return title;
        else return "";
    }

    public WriteChecker getStorageHelper()
    {
        return storageHelper;
    }

    /**
     * Only request code 3 with RESULT_OK is handled, by passing the returned Intent to
     * storageHelper. All other codes and results are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    storageHelper.handleResult(data);
                }
                break;
        }
    }

    /**
     * Back first closes an open floating menu. Otherwise, when the interstitial may be shown for
     * this session, the exit dialog waits until the ad closes. If not, the exit dialog appears at
     * once. In both paths, confirming exit logs out the session, then uses finishAndRemoveTask on
     * Lollipop and later and plain finish below that.
     */
    @Override
    public void onBackPressed() {
        if (fabMenuOpen)
            collapseFabMenu();
        else{
            if (fullscreenAd != null && fullscreenAd.canShow(sessionManager)) {
                fullscreenAd.setListener(new InterstitialAdManager.InterstitialListener() {
                    @Override
                    public void onAdReady() {
                    }
                    @Override
                    public void onAdClosed() {
                        ExitDialog exitDialog = new ExitDialog(MainActivity.this);
                        exitDialog.setListener(() -> {
                            sessionManager.logout();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                        });
                        exitDialog.showRateOrExit();
                    }
                });
                fullscreenAd.showAd();
                // The session is started right after the ad is requested to show, so canShow sees
                // the updated session on the next back press.
                sessionManager.startSession();
            } else {
                ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.setListener(() -> {
                        sessionManager.logout();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                });
                exitDialog.showRateOrExit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so the billing callback and the action-view click below can reach the menu later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (optionsMenu != null) {
            MenuItem recommendItem = menu.findItem(R.id.recommend);
            recommendItem.setVisible(!preferences.getPremium());
            // The recommend item uses a custom action view, whose clicks do not select the item by
            // themselves. performIdentifierAction forwards them so they reach the recommend case
            // of onOptionsItemSelected.
            recommendItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsMenu.performIdentifierAction(recommendItem.getItemId(), 0);
                }
            });
            startIconRotation(recommendItem);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases each ad object and the billing connection created in onCreate, each behind a null
     * check. A failure in billing release is logged rather than thrown out of onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (fullscreenAd != null) {
            fullscreenAd.destroyAds();
        }
        if (rewardedAds != null) {
            rewardedAds.destroyAds();
        }
        if (billingManager != null) {
            try {
                billingManager.release();
            } catch(Exception ex) {
                MainApplication.logException(ex);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                openSettings();
                return true;
            case R.id.go_premium: {
                showPremiumDialog();
                return true;
            }
            case R.id.rate_us:
                new RateDialog(this).show();
                return true;

            case R.id.help_feedback:
                startActivity(new Intent(
                        getApplicationContext(), Help.class));
                return true;

            case R.id.recommend:
                startActivity(new Intent(getApplicationContext(), RecommendAppActivity.class));
                return true;

            // The empty positive callback leaves closing to the dialog's own default handling of
            // the OK button.
            case R.id.important_note:
                MaterialDialog.Builder builder =
                        new MaterialDialog.Builder(this);
                builder.title(R.string.important_note)
                        .customView(R.layout.important_note_dialog, true)
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        }).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pauses the three ad objects, then sets the shared static ExecuteService.foregroundMode to
     * true on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (fullscreenAd != null) {
            fullscreenAd.onPause();
        }
        if (rewardedAds != null) {
            rewardedAds.pauseAds();
        }
        ExecuteService.foregroundMode = true;
    }

    /**
     * Called each time the menu is shown, so premium and rate-us visibility follow the current
     * preferences. rate_us is visible only when FileUtils.isEligible accepts the preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            MenuItem goPremiumItem = menu.findItem(R.id.go_premium);
            if (goPremiumItem != null) {
                goPremiumItem.setVisible(!preferences.getPremium());
            }
            MenuItem rateUsItem = menu.findItem(R.id.rate_us);
            if (rateUsItem != null) {
                if (FileUtils.isEligible(preferences)) {
                    rateUsItem.setVisible(true);
                } else {
                    rateUsItem.setVisible(false);
                }
            }
        }
        return true;
    }

    /**
     * The interstitial is first reloaded if idle for the current session, then resumed, mirroring
     * the pause steps in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (fullscreenAd != null) {
            fullscreenAd.reloadIfIdle(sessionManager);
            fullscreenAd.onResume();
        }
        if (rewardedAds != null) {
            rewardedAds.resumeAds();
        }
    }

    /**
     * Gets the fragment through the adapter's instantiateItem for the current page. That call
     * returns the fragment the FragmentManager already holds for that position, or creates one.
     * The cast assumes every tab fragment is a BaseFragment.
     */
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    /**
     * The folder chooser's result goes to the current tab's onFilePicked.
     */
    @Override
    public void onFolderSelection(File file) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onFilePicked(file);
        }
    }

    /**
     * Two fixed tabs: position 0 is the video tab and position 1 is the photo tab. fragmentCache
     * maps positions to fragment instances so getItem and instantiateItem hand out the same object
     * for a position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final String tabTitles[];
        private SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public TabPagerAdapter(Context ctx, FragmentManager fm)
        {
            super(fm);
            tabTitles = new String[] { ctx.getString(R.string.video),
                    ctx.getString(R.string.photo)
            };
        }

        @Override public int getCount()
        {
            return tabTitles.length;
        }

        @Override public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }

        public String getTabTitle(int position) { return tabTitles[position]; }

        /**
         * Returns the cached fragment for a position or creates and caches a new one. Positions
         * other than 0 and 1 also get a PhotoTabFragment.
         */
        public Fragment getOrCreateFragment(int position) {
            Fragment fragment = fragmentCache.get(position);
            if (fragment != null) {
                return fragment;
            }
            switch(position) {
                case 0:
                    fragment = new VideoTabFragment();
                    break;
                case 1:
                    fragment = new PhotoTabFragment();
                    break;
                default:
                    fragment = new PhotoTabFragment();
                    break;
            }
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Logger.verbose(logTag,"position" +position);

            return getOrCreateFragment(position);
        }

        /**
         * Fills the cache before the superclass runs. The superclass reuses a fragment the
         * FragmentManager already holds for this position, or else calls getItem, which returns
         * the cached instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            getOrCreateFragment(position);
            return super.instantiateItem(container, position);
        }

        /**
         * Drops the position's cached entry before the superclass detaches the fragment, so the
         * next getOrCreateFragment for that position builds a new instance.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (fragmentCache.indexOfKey(position) >= 0) {
                fragmentCache.remove(position);
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            if (fabMenuOpen) {
                collapseFabMenu();
            }

            super.startUpdate(container);
        }
    }

    /**
     * Runs only when the item has an action view, which is what gets animated. The rotation
     * repeats indefinitely once started.
     */
    private void startIconRotation(MenuItem item) {
        if (item != null && item.getActionView() != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.ad_icon_rotate);
            animation.setRepeatCount(Animation.INFINITE);
            item.getActionView().startAnimation(animation);
        }
    }

}
