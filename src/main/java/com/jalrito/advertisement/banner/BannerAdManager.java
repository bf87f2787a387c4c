/*
 * Fills a RelativeLayout with one banner by trying ad networks in a configured order until one of
 * them loads. loadAds reads that order from AppSettings and calls showNextAd, which bumps
 * retryCount and, on the UI thread, starts the loader chosen for that attempt. Each network loader
 * either puts its view in the container when the ad arrives or calls showNextAd again on failure,
 * ban or exception. The shared adShown flag keeps a later load from replacing a banner that is
 * already placed. The size helpers set the container height from the screen's smallest width in
 * dp, and destroy, pause and resume pass the activity lifecycle on to the SDK views.
 */
package com.jalrito.advertisement.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalrito.advertisement.helper.AdHelper;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.helper.PromoApi;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.view.ViewUtils;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import app.storage.FileUtils;
import app.image.loader.GlideApp;

import java.util.Random;

public class BannerAdManager {
    /**
     * Set to true once any banner or the promotion has been added to the container. Every success
     * path checks it first, so only the first ad to arrive is placed; this class never sets it
     * back to false.
     */
    public boolean adShown = false;
    private AppSettings settings;
    private RelativeLayout container;
    private Activity activity;
    private RelativeLayout.LayoutParams layoutParams;
    private AdView admobView;
    private com.facebook.ads.AdView facebookView;
    private MoPubView mopubView;
    /**
     * Holds either one of the codes 100, 200 or 300 for a fixed order, or a six-digit number read
     * one digit per attempt; loadAds sets it from AppSettings before the first attempt.
     */
    private int adSequence = 100;
    /**
     * Reset to 0 by loadAds, then incremented by showNextAd before each choice, so it is the
     * 1-based number of the current attempt.
     */
    private int retryCount;
    private ShownListener shownListener;
    private Banner startAppBanner;

    /**
     * The container must already have layout params, because the size helpers write
     * container.getLayoutParams().height and would throw on null.
     */
    public BannerAdManager(Activity activity, RelativeLayout container) {
        settings = new AppSettings(activity.getApplicationContext());
        this.container = container;
        this.activity = activity;
    }

    /**
     * Creates a fresh AdMob view on each call and requests an ad; success or failure comes back
     * through the listener, not the return value.
     */
    private void loadAdmobBanner() {
        // The value "banned" in the AdMob setting skips this network and moves straight to the
        // next attempt.
        if (!settings.getAdmobBanner().equals("banned")) {

            admobView = new AdView(activity);
            admobView.setAdUnitId(settings.getAdmobBanner());

            // getAdmobAdSize also sets the container height to match the chosen size.
            admobView.setAdSize(getAdmobAdSize());
            admobView.loadAd(AdHelper.instance.buildAdRequest(activity));
            admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Not display banner Admob " + errorCode);
                    // A failed load hands control to the next network in the sequence.
                    showNextAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The ban is checked again because the setting may have changed
                                // while the request was in flight; if it is now banned, the loaded
                                // ad is dropped and the chain moves on.
                                if (!settings.getAdmobBanner().equals("banned")) {
                                    if (!adShown) {
                                        MainApplication.logAds("banner admob", activity.getClass().getSimpleName());
                                        // Clearing first removes anything already in the
                                        // container, such as a StartApp banner added before it had
                                        // an ad.
                                        container.removeAllViews();
                                        container.setVisibility(View.VISIBLE);
                                        // The listener is told before the view is added, and only
                                        // when one has been set.
                                        if (shownListener != null) shownListener.onAdShown(true);
                                        container.addView(admobView, layoutParams);
                                        Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Display banner Admob");
                                        adShown = true;
                                    }
                                } else showNextAd();
                            }
                        });
                }

                @Override
                public void onAdClicked() {
                    MainApplication.logAdsClick("banner admob", activity.getClass().getSimpleName());
                    super.onAdClicked();
                }
            });
        } else {
            Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": banned display banner admob");
            showNextAd();
        }
    }

    /**
     * Advances the fallback chain by one step. Every loader and failure callback calls it, so it
     * is the only place where the next network is chosen.
     */
    private void showNextAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counting before the choice makes the first call use attempt 1, which maps to the
                // first digit or the first case below.
                retryCount++;
                // A six-digit sequence picks the network for each attempt, one digit per attempt
                if (adSequence > 100000 && adSequence < 999999) {
                    // For example, with adSequence 213456, attempt 1 reads '2' and loads Facebook,
                    // and attempt 2 reads '1' and loads AdMob. On attempt 7, charAt(6) throws, the
                    // exception is logged and showNoAd ends the chain.
                    try {
                        Logger.debug(getClass().getSimpleName(), "chooseAd" + retryCount + " vs " + String.valueOf(adSequence).charAt(retryCount - 1));
                        // The digit is turned into its number; digits 0, 7, 8 and 9 match no case,
                        // so nothing further is tried on that attempt.
                        switch (Integer.parseInt(String.valueOf(String.valueOf(adSequence).charAt(retryCount - 1)))) {
                            case 1:
                                loadAdmobBanner();
                                break;
                            case 2:
                                loadFacebookBanner();
                                break;
                            case 3:
                                loadMopubBannerIfReady();
                                break;
                            case 4:
                                loadStartAppBanner();
                                break;
                            case 5:
                                showRecommendedAd();
                                break;
                            case 6:
                                showNoAd();
                                break;
                        }
                    } catch (Exception ex) {
                        MainApplication.logException(ex);
                        showNoAd();
                    }
                } else {
                    Logger.debug(getClass().getSimpleName(), "chooseAd" + retryCount);
                    // The fixed codes differ only in which networks come first; after attempt 6,
                    // no case matches and the chain stops.
                    switch (adSequence) {
                        // Order: AdMob, Facebook, MoPub, StartApp, promotion, then no ad.
                        case 100:
                            switch (retryCount) {
                                case 1:
                                    loadAdmobBanner();
                                    break;
                                case 2:
                                    loadFacebookBanner();
                                    break;
                                case 3:
                                    loadMopubBannerIfReady();
                                    break;
                                case 4:
                                    loadStartAppBanner();
                                    break;
                                case 5:
                                    showRecommendedAd();
                                    break;
                                case 6:
                                    showNoAd();
                                    break;
                            }
                            break;
                        // Order: Facebook, AdMob, MoPub, StartApp, promotion, then no ad.
                        case 200:
                            switch (retryCount) {
                                case 1:
                                    loadFacebookBanner();
                                    break;
                                case 2:
                                    loadAdmobBanner();
                                    break;
                                case 3:
                                    loadMopubBannerIfReady();
                                    break;
                                case 4:
                                    loadStartAppBanner();
                                    break;
                                case 5:
                                    showRecommendedAd();
                                    break;
                                case 6:
                                    showNoAd();
                                    break;
                            }
                            break;
                        // Order: MoPub, AdMob, Facebook, StartApp, promotion, then no ad.
                        case 300:
                            switch (retryCount) {
                                case 1:
                                    loadMopubBannerIfReady();
                                    break;
                                case 2:
                                    loadAdmobBanner();
                                    break;
                                case 3:
                                    loadFacebookBanner();
                                    break;
                                case 4:
                                    loadStartAppBanner();
                                    break;
                                case 5:
                                    showRecommendedAd();
                                    break;
                                case 6:
                                    showNoAd();
                                    break;
                            }
                            break;
                        // Any other value uses the same order as code 100.
                        default:
                            switch (retryCount) {
                                case 1:
                                    loadAdmobBanner();
                                    break;
                                case 2:
                                    loadFacebookBanner();
                                    break;
                                case 3:
                                    loadMopubBannerIfReady();
                                    break;
                                case 4:
                                    loadStartAppBanner();
                                    break;
                                case 5:
                                    showRecommendedAd();
                                    break;
                                case 6:
                                    showNoAd();
                                    break;
                            }
                            break;
                    }
                }

            }
        });
    }

    /**
     * Builds a new Facebook Audience Network view with the unit ID from settings and the size from
     * getFacebookAdSize, which also resizes the container.
     */
    private void loadFacebookBanner() {
        if (!settings.getFacebookBanner().equals("banned")) {
            facebookView = new com.facebook.ads.AdView(activity, settings.getFacebookBanner(), getFacebookAdSize());

            // The listener is attached before loadAd, so the load result is always delivered to
            // it.
            facebookView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Not display banner Facebook " + error.getErrorMessage());
                    showNextAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As with AdMob, a ban set during loading drops this ad and moves
                                // to the next step.
                                if (!settings.getFacebookBanner().equals("banned")) {
                                    if (!adShown) {

                                        MainApplication.logAds("banner Facebook", activity.getClass().getSimpleName());
                                        container.removeAllViews();
                                        container.setVisibility(View.VISIBLE);
                                        if (shownListener != null) shownListener.onAdShown(true);
                                        container.addView(facebookView, layoutParams);

                                        Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Display banner Facebook");
                                        adShown = true;
                                    }
                                } else showNextAd();
                            }
                        });
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MainApplication.logAdsClick("banner facebook", activity.getClass().getSimpleName());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            facebookView.loadAd();
        } else {
            Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": banned display banner facebook" + activity.getClass().getSimpleName());
            showNextAd();
        }
    }

    /**
     * Only records that no banner was shown. It neither changes the container nor calls
     * showNextAd, so the chain ends here.
     */
    private void showNoAd() {
        MainApplication.logAds("banner NoThing", activity.getClass().getSimpleName());
    }

    /**
     * Skips MoPub when its setting is "banned" or its SDK has not finished initializing, moving on
     * in both cases.
     */
    private void loadMopubBannerIfReady() {
        if (!settings.getMopubBanner().equals("banned")) {
            if (MoPub.isSdkInitialized() == false)
                showNextAd();
            else loadMopubBanner();
        } else {
            Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": banned display banner mopub" + activity.getClass().getSimpleName());
            showNextAd();
        }
    }

    /**
     * Any exception while building or loading the MoPub view is logged and treated as a failure of
     * this step.
     */
    private void loadMopubBanner() {
        try {
            mopubView = new MoPubView(activity);

            mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view is added only if no other banner won the race.
                                if (adShown == false) {

                                    container.removeAllViews();
                                    container.setVisibility(View.VISIBLE);
                                    if (shownListener != null) shownListener.onAdShown(true);
                                    container.addView(mopubView, layoutParams);
                                    MainApplication.logAds("banner mopubAd", activity.getClass().getSimpleName());
                                    Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Display banner mopubAd");
                                    adShown = true;
                                }
                            }
                        });

                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Not Display banner mopubAd" + errorCode);
                    showNextAd();
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    MainApplication.logAdsClick("banner mopubAd", activity.getClass().getSimpleName());
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            // With auto-refresh off, each MoPub view loads a single ad, matching the other
            // networks.
            mopubView.setAutorefreshEnabled(false);
            // getBannerHeight returns 90 only when the smallest width is over 720dp, so only those
            // screens get the leaderboard unit; the call also resizes the container.
            mopubView.setAdUnitId(getBannerHeight() < 90 ? "YOUR_MOPUB_BANNER_AD_UNIT_ID" : "YOUR_MOPUB_LEADERBOARD_AD_UNIT_ID");
            mopubView.loadAd();
        } catch (Exception ex) {
            MainApplication.logException(ex);
            showNextAd();
        }
    }

    /**
     * Loads a StartApp banner. Construction errors and a "banned" setting both hand control to the
     * next step.
     */
    private void loadStartAppBanner() {
        try {
            if (!settings.getStartappBanner().equals("banned")) {
                startAppBanner = new Banner(activity);
                // Called only for its side effect of setting the container height; the returned
                // value is ignored.
                getBannerHeight();
                // Unless a banner is already shown, the StartApp banner goes into the container
                // before it has an ad. onReceiveAd then clears the container and adds it again.
                if (!adShown) container.addView(startAppBanner, layoutParams);
                startAppBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        if (activity != null)
                            activity.runOnUiThread(() -> {
                                // If another banner is already shown, this ad is not placed and
                                // showNextAd is called instead.
                                if (!adShown) {
                                    MainApplication.logAds("banner startApp", activity.getClass().getSimpleName());
                                    container.removeAllViews();
                                    container.setVisibility(View.VISIBLE);
                                    if (shownListener != null) shownListener.onAdShown(true);
                                    container.addView(startAppBanner, layoutParams);
                                    Logger.debug("BannerAds", activity.getClass().getSimpleName() + "Display banner startapp");
                                    adShown = true;

                                } else showNextAd();
                            });

                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        Logger.debug("BannerAds", activity.getClass().getSimpleName() + "Not Display banner startapp");
                        showNextAd();

                    }

                    @Override
                    public void onClick(View view) {
                        MainApplication.logAdsClick("banner startApp", activity.getClass().getSimpleName());
                    }
                });
            } else {
                Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": banned display banner startapp" + activity.getClass().getSimpleName());
                showNextAd();
            }
        } catch (Exception ex) {
            MainApplication.logException(ex);
            showNextAd();
        }
    }


    /**
     * Releases whichever of the AdMob, Facebook and MoPub views have been created; fields that are
     * still null are skipped.
     */
    public void destroy() {
        if (admobView != null)
            admobView.destroy();
        if (facebookView != null)
            facebookView.destroy();
        if (mopubView != null)
            mopubView.destroy();
    }

    /**
     * Picks an AdMob size from the smallest screen side in dp and sets the container height to
     * match. For example, 1080x1920 px at density 3 gives 360dp, so the result is BANNER and the
     * height is 150 px.
     */
    public com.google.android.gms.ads.AdSize getAdmobAdSize() {
        activity.getApplicationContext();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display newDisplay = wm.getDefaultDisplay();

        DisplayMetrics newDm = new DisplayMetrics();

        newDisplay.getMetrics(newDm);

        float density = newDm.density;
        int screenWidth = newDm.widthPixels;
        int screenHeight = newDm.heightPixels;
        float xdpi = newDm.xdpi;
        float ydpi = newDm.ydpi;
        float inchWidth = screenWidth / xdpi;
        float inchHeight = screenHeight / ydpi;
        // The diagonal in inches is only logged; the choice below uses smallestWidth alone.
        double diagonalInches = Math.sqrt((inchWidth * inchWidth) + (inchHeight * inchHeight));
        Logger.debug("com.jalrito.secret.gallery", "diagonalInches: " + diagonalInches);
        // Dividing pixels by density gives dp, and the smaller side is used so the result does not
        // change with orientation.
        float smallestWidth = Math.min(screenWidth / density, screenHeight / density);
        // Over 720dp gives a 90dp leaderboard, over 600dp a 60dp full banner, and anything else a
        // 50dp banner; exactly 720 falls into the 600 band.
        if (smallestWidth > 720) {
            Logger.debug("com.jalrito.secret.gallery", "//Device is a 10 tablet: " + smallestWidth);
            container.getLayoutParams().height = (int) (density * 90f);
            return com.google.android.gms.ads.AdSize.LEADERBOARD;

        } else if (smallestWidth > 600) {
            Logger.debug("com.jalrito.secret.gallery", "//Device is a 7 tablet: " + smallestWidth);
            container.getLayoutParams().height = (int) (density * 60f);
            return com.google.android.gms.ads.AdSize.FULL_BANNER;
        } else {
            Logger.debug("com.jalrito.secret.gallery", "//Device is a <7  tablet: " + smallestWidth);
            container.getLayoutParams().height = (int) (density * 50f);
            return com.google.android.gms.ads.AdSize.BANNER;
        }


    }

    /**
     * Uses the same thresholds as getAdmobAdSize, but Facebook offers only 50dp and 90dp heights
     * here.
     */
    public AdSize getFacebookAdSize() {
        activity.getApplicationContext();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display newDisplay = wm.getDefaultDisplay();

        DisplayMetrics newDm = new DisplayMetrics();

        newDisplay.getMetrics(newDm);

        float density = newDm.density;
        int screenWidth = newDm.widthPixels;
        int screenHeight = newDm.heightPixels;
        float xdpi = newDm.xdpi;
        float ydpi = newDm.ydpi;
        float inchWidth = screenWidth / xdpi;
        float inchHeight = screenHeight / ydpi;
        double diagonalInches = Math.sqrt((inchWidth * inchWidth) + (inchHeight * inchHeight));
        float smallestWidth = Math.min(screenWidth / density, screenHeight / density);
        if (smallestWidth > 720) {
            container.getLayoutParams().height = (int) (density * 90f);
            return AdSize.BANNER_HEIGHT_90;

        } else if (smallestWidth > 600) {
            // In the 600–720dp band, the container is set to 60dp while the Facebook banner is
            // 50dp tall.
            container.getLayoutParams().height = (int) (density * 60f);
            return AdSize.BANNER_HEIGHT_50;
        } else {
            container.getLayoutParams().height = (int) (density * 50f);
            return AdSize.BANNER_HEIGHT_50;
        }

    }


    /**
     * Returns the banner height in dp (90, 60 or 50) with the same thresholds, and sets the
     * container height in pixels to match as a side effect.
     */
    public int getBannerHeight() {
        activity.getApplicationContext();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display newDisplay = wm.getDefaultDisplay();

        DisplayMetrics newDm = new DisplayMetrics();

        newDisplay.getMetrics(newDm);

        float density = newDm.density;
        int screenWidth = newDm.widthPixels;
        int screenHeight = newDm.heightPixels;
        float xdpi = newDm.xdpi;
        float ydpi = newDm.ydpi;
        float inchWidth = screenWidth / xdpi;
        float inchHeight = screenHeight / ydpi;
        double diagonalInches = Math.sqrt((inchWidth * inchWidth) + (inchHeight * inchHeight));
        float smallestWidth = Math.min(screenWidth / density, screenHeight / density);
        if (smallestWidth > 720) {
            container.getLayoutParams().height = (int) (density * 90f);
            return 90;

        } else if (smallestWidth > 600) {
            container.getLayoutParams().height = (int) (density * 60f);
            return 60;
        } else {
            container.getLayoutParams().height = (int) (density * 50f);
            return 50;
        }

    }

    /**
     * Kept in a field so the click handlers below can read the app ID after showRecommendedAd
     * returns.
     */
    private RecommendApp recommendApp;

    /**
     * Shows a house promotion for another app in place of a network ad. It does nothing if a
     * banner is already shown, and calls showNextAd when PromoApi returns no app.
     */
    public void showRecommendedAd() {
        if (!adShown) {
            Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": homeAd");
            recommendApp = PromoApi.getInstance().getRecommendedApp(activity, false);
            if (recommendApp != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                if (shownListener != null) shownListener.onAdShown(true);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the layout params given to addView below decide
                // its size.
                FrameLayout adLayout = (FrameLayout) inflater.inflate(R.layout.ad_banner, null, false);

                getBannerHeight();

                adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.logHomeAdsClick(recommendApp.getId(), activity.getClass().getSimpleName());
                        try {
                            // Opens the store app through a market URI; if that fails, for example
                            // because no app handles it, the web store page is tried, and a second
                            // failure is ignored.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + recommendApp.getId())));
                        } catch (Exception e) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
                            } catch (Exception e2) {

                            }
                        }
                    }
                });

                RecommendViewHolder holder = new RecommendViewHolder(adLayout);
                Logger.debug("BannerAds", "recommendApp.getTitle()" + recommendApp.getTitle());
                holder.titleView.setText(recommendApp.getTitle());
                if (holder.subTitleView != null) {
                    holder.subTitleView.setText(recommendApp.getDescription());
                    holder.subTitleView.setVisibility(View.VISIBLE);
                }

                // Icon and banner images are loaded only when the layout has those views; a Glide
                // error is logged and the promotion still shows without the image.
                try {
                    if (holder.iconView != null)
                        GlideApp.with(activity)
                                .load(recommendApp.getUrlIcon())
                                .into(holder.iconView);
                    if (holder.bannerView != null) {
                        GlideApp.with(activity)
                                .load(recommendApp.getUrlBanner())
                                .into(holder.bannerView);
                    }
                } catch (Exception ex) {
                    Logger.error("BannerAds", FileUtils.stackTraceToString(ex));
                }


                LinearLayout adChoicesLayout = adLayout.findViewById(R.id.adChoicesLayout);
                // An AdChoices icon is created in code and inserted at index 0 so it comes before
                // any other children of adChoicesLayout.
                ImageView adChoices = new ImageView(activity);
                adChoices.setImageResource(R.drawable.ad_choices_icon_up_green);
                adChoicesLayout.addView(adChoices, 0);
                // The install button repeats the same store link as the whole layout, but without
                // logging the click.
                if (holder.installView != null) {
                    holder.installView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + recommendApp.getId())));
                            } catch (Exception e) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
                                } catch (Exception e2) {

                                }
                            }
                        }
                    });
                }

                // Unlike network banners, which share the bottom-aligned layoutParams, the
                // promotion fills the container and is centered.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                container.addView(adLayout, params);

                Logger.debug("BannerAds", activity.getClass().getSimpleName() + ": Display banner Home");
                adShown = true;

            } else
                showNextAd();
        }


    }

    /**
     * Starts the banner chain for a non-premium user. It must run before any network load, because
     * the success callbacks add views with the layoutParams built here.
     */
    public void loadAds() {

        if (!settings.getPremium()) {

            // Full width, wrapped height and aligned to the bottom of the container.
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Resets the attempt counter so the new chain starts at the first step; adShown is not
            // reset.
            retryCount = 0;
            // Values from 1 to 999 select a fixed code or a random split, and values from 100001
            // to 999998 are used as a digit sequence; anything else, such as 0 or 1000, falls back
            // to 100.
            int configuredOrder = (int) settings.getChooseBanner();
            if (configuredOrder > 0 && configuredOrder < 1000) {
                if (configuredOrder == 100 || configuredOrder == 200 || configuredOrder == 300) {
                    adSequence = configuredOrder;

                } else {
                    Random random = new Random();
                    // Any other small value splits traffic at random: nextInt(configuredOrder + 1)
                    // gives 0..configuredOrder, and only 0 picks 200. With configuredOrder = 4, AdMob
                    // goes first 4 times in 5 and Facebook 1 time in 5.
                    adSequence = random.nextInt(configuredOrder + 1) > 0 ? 100 : 200;
                }
            } else if (configuredOrder > 100000 && configuredOrder < 999999) {
                // Kept as it is, so showNextAd reads its digits in order.
                adSequence = configuredOrder;
            } else adSequence = 100;
            showNextAd();
        }

    }

    /**
     * Only the AdMob view is resumed and paused with the activity; the other SDK views are not
     * passed these calls.
     */
    public void resume() {
        if (admobView != null) admobView.resume();
    }

    public void pause() {
        if (admobView != null) admobView.pause();

    }

    /**
     * Called with true just before an ad view is added to the container.
     */
    public interface ShownListener {
        void onAdShown(boolean adShowning);
    }

    /**
     * Looks up the promotion views in the inflated ad_banner layout; any field is null when that
     * layout lacks the view, and callers check before use, except for the title.
     */
    public class RecommendViewHolder {
        public ImageView iconView;
        public ImageView bannerView;
        public TextView installView;
        public TextView titleView, subTitleView;

        public RecommendViewHolder(View itemView) {
            // The icon and title IDs come from the MoPub SDK's R class, so the layout must use
            // those IDs for them to be found.
            iconView = itemView.findViewById(com.mopub.mobileads.R.id.icon);
            bannerView = itemView.findViewById(R.id.banner);
            installView = itemView.findViewById(R.id.install);
            // The install button gets the shared button style from ViewUtils, which needs the
            // enclosing activity; that is why this class is not static.
            if (installView != null)
                ViewUtils.applyButtonStyle(activity, installView);

            titleView = itemView.findViewById(com.mopub.mobileads.R.id.title);
            subTitleView = itemView.findViewById(R.id.subTitle);
        }
    }
}
