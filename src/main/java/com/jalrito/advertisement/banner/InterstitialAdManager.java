/*
 * Loads one interstitial ad at a time from AdMob, Facebook Audience Network, MoPub or StartApp,
 * moving along a fallback chain until a network delivers, then shows it on request.
 * startAdSequence resets the step counter, sets an order code in adChoice and calls chooseAd.
 * chooseAd advances step and calls one loader, and each load failure, ban or caught exception
 * calls chooseAd again to try the next network. The first successful load sets adReady, records
 * the network in currentAdKey and fires onAdReady; showAd then displays the matching ad and clears
 * adReady, and close events from every network go to the same InterstitialListener.
 */
package com.jalrito.advertisement.banner;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalrito.advertisement.helper.AdHelper;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Random;

/**
 * Management Interstitial ad ( admob,facebook,mopub,startapp )
 */

public class InterstitialAdManager {
    /**
     * Used as the context for every ad SDK and to post chooseAd to the UI thread; its class name
     * also tags each log and click record.
     */
    private final Activity activity;
    /**
     * Supplies each network's unit id, where the string "banned" disables that network, plus the
     * premium flag and the order code.
     */
    private final AppSettings config;

    // current position in the ad network sequence
    private int step;
    /**
     * These keys are stored in currentAdKey so showAd knows which ad object to show, and they are
     * passed to click and show logging. MoPub uses the literal "INTERSTITIAL_MOPUB" instead of a
     * field.
     */
    private String admobKey = "INTERSTITIAL_ADMOB";
    private String facebookKey = "INTERSTITIAL_FACEBOOK";
    private String startAppKey = "INTERSTITIAL_STARTAPP";

    //  ===============================================================
    //  object ad
    //  ===============================================================
    private com.google.android.gms.ads.InterstitialAd admobAd;
    /**
     * Each object is replaced on every attempt on its network; showAd uses whichever one
     * currentAdKey names.
     */
    private InterstitialAd facebookAd;
    private StartAppAd startAppAd;
    private MoPubInterstitial mopubAd;

    //  ===============================================================
    //  status flag
    //  ===============================================================
    // an ad is loaded and waiting to be shown
    private boolean adReady = false;
    // start loading the next ad right after showing one
    private boolean reloadOnClose = false;
    /**
     * This default matches no branch in showAd, so showing before any load displays nothing but
     * still logs and clears adReady.
     */
    private String currentAdKey = "INTERSTITIAL_NO_THING";

    // kind of ad to load
    private int adChoice = 100;
    // listener
    private InterstitialListener listener;

    /**
     * Only stores the activity and creates the settings; nothing loads until startAdSequence is
     * called.
     */
    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
        config = new AppSettings(activity);
    }

    /**
     * Creates a fresh AdMob interstitial on each attempt; the listener either ends the chain on
     * load or continues it on failure. A unit id of "banned" skips straight to the next step.
     */
    private void loadAdMob() {
        if (!config.getAdmobInterstitial().equals("banned")) {
            Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": load admobAd");
            admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
            admobAd.setAdUnitId(config.getAdmobInterstitial());
            admobAd.loadAd(AdHelper.instance.buildAdRequest(activity));
            admobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Not  Display interstitial Admob " + errorCode);
                    // Step was already advanced by the chooseAd call that led here, so this call
                    // tries the next position.
                    chooseAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // If the unit id reads "banned" by the time the ad loads, the loaded ad is
                    // dropped and the chain continues.
                    if (!config.getAdmobInterstitial().equals("banned")) {
                        // While an ad is already waiting, this guard keeps it from being replaced,
                        // so currentAdKey and onAdReady refer to one ad.
                        if (!adReady) {
                            Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Display interstitial Admob ");
                            currentAdKey = admobKey;
                            adReady = true;
                            if (listener != null) listener.onAdReady();
                        }
                    } else chooseAd();
                }

                @Override
                public void onAdClicked() {
                    // Clicks are logged here; the show itself is logged in showAd.
                    MainApplication.logAdsClick(admobKey, activity.getClass().getSimpleName());
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": close interstitial Admob ");
                        listener.onAdClosed();
                    }
                }
            });
        } else {
            Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": banned  Display interstitial admob ");
            chooseAd();
        }
    }

    /**
     * Advances to the next network for the current adChoice. The work is posted to the UI thread,
     * so step and the SDK load calls are handled there whichever thread calls this.
     */
    private void chooseAd() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // startAdSequence sets step to 0, so the first call uses position 1, and each
                // later call moves one position on.
                step++;

                // more precise control => special case
                if (adChoice > 100000 && adChoice < 999999) {
                    // A step past the sixth digit makes charAt throw; the catch logs it and ends
                    // the chain through noAdAvailable.
                    try {
                        Logger.debug(getClass().getSimpleName(), "chooseAd" + step + " vs " + String.valueOf(adChoice).charAt(step - 1));
                        // Each digit of the six-digit code picks one network: 1 AdMob, 2 Facebook,
                        // 3 MoPub, 4 StartApp, 5 give up. For 213450, step 1 reads 2 (Facebook),
                        // step 2 reads 1 (AdMob), step 3 reads 3 (MoPub), step 4 reads 4
                        // (StartApp) and step 5 reads 5, which ends the chain.
                        switch (Integer.parseInt(String.valueOf(String.valueOf(adChoice).charAt(step - 1)))) {
                            case 1:
                                loadAdMob();
                                return;
                            case 2:
                                loadFacebookAd();
                                return;
                            case 3:
                                tryMoPubAd();
                                return;
                            case 4:
                                loadStartAppAd();
                                return;
                            case 5:
                                noAdAvailable();
                        }
                    } catch (Exception ex) {
                        MainApplication.logException(ex);
                        noAdAvailable();
                    }
                    // A digit of 0 or 6 to 9 matches no case and ends the chain here without
                    // logging.
                    return;
                }
                //==============
                // normal case
                //==============
                Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": choose" + adChoice + "step" + step);
                // Fixed orders: 100 tries AdMob, Facebook, MoPub, StartApp; 200 swaps the first
                // two; 300 tries MoPub, AdMob, Facebook, StartApp. Step 5 logs that nothing
                // loaded, and any later step does nothing.
                switch (adChoice) {
                    case 100:
                        switch (step) {
                            case 1:
                                loadAdMob();
                                return;
                            case 2:
                                loadFacebookAd();
                                return;
                            case 3:
                                tryMoPubAd();
                                return;
                            case 4:
                                loadStartAppAd();
                                return;
                            case 5:
                                noAdAvailable();
                        }
                        // These returns keep case 100 from falling through into case 200.
                        return;
                    case 200:
                        switch (step) {
                            case 1:
                                loadFacebookAd();
                                return;
                            case 2:
                                loadAdMob();
                                return;
                            case 3:
                                tryMoPubAd();
                                return;
                            case 4:
                                loadStartAppAd();
                                return;
                            case 5:
                                noAdAvailable();
                        }
                        return;
                    case 300:
                        switch (step) {
                            case 1:
                                tryMoPubAd();
                                return;
                            case 2:
                                loadAdMob();
                                return;
                            case 3:
                                loadFacebookAd();
                                return;
                            case 4:
                                loadStartAppAd();
                                return;
                            case 5:
                                noAdAvailable();
                        }

                }
            }
        });

    }

    //  ===============================================================
    //  ==== facebook network
    //  ===============================================================
    private void loadFacebookAd() {
        // Same ban rule as AdMob: "banned" moves to the next step without creating the ad object.
        if (!config.getFacebookInterstitial().equals("banned")) {
            Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": load facebookAd");
            facebookAd = new InterstitialAd(activity, config.getFacebookInterstitial());
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (listener != null) {
                        Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": close interstitial facebook ");
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Not  Display interstitial facebook " + adError.getErrorMessage());
                    // Load failures arrive here and move the chain forward.
                    chooseAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MainApplication.logAdsClick(facebookKey, activity.getClass().getSimpleName());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Same late ban check as AdMob: a banned unit id drops the loaded ad and
                    // continues the chain.
                    if (!config.getFacebookInterstitial().equals("banned")) {
                        if (!adReady) {
                            Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Display interstitial Facebook ");
                            currentAdKey = facebookKey;
                            adReady = true;
                            if (listener != null) listener.onAdReady();
                        }
                    } else chooseAd();

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Load the interstitial ad
            facebookAd.loadAd();

        } else {
            Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": banned  Display interstitial facebook ");
            chooseAd();
        }
    }

    //  ===============================================================
    //  ==== final processing
    //  ===============================================================
    private void noAdAvailable() {
        // End of the chain: it logs that no network delivered, and adReady stays false, so
        // reloadIfIdle can start a new sequence later.
        MainApplication.logAds("Interstitial NoThing", activity.getClass().getSimpleName());
    }

    //  ===============================================================
    //  ==== mopub network
    //  ===============================================================
    private void loadMoPubAd() {
        // Reached only through tryMoPubAd, which has already checked the ban and SDK
        // initialization; a constructor or load exception is logged and the chain moves on.
        try {
            mopubAd = new MoPubInterstitial(activity, config.getMopubInterstitial());
            mopubAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (!adReady) {
                        Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Display interstitial Mopub ");
                        // This literal must match the one compared in showAd, or the MoPub ad will
                        // never be shown.
                        currentAdKey = "INTERSTITIAL_MOPUB";
                        adReady = true;
                        if (listener != null) listener.onAdReady();
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Not  Display interstitial Mopub " + errorCode);
                    chooseAd();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    MainApplication.logAdsClick("INTERSTITIAL_MOPUB", activity.getClass().getSimpleName());
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": close interstitial mopub ");
                        listener.onAdClosed();
                    }
                }
            });
            mopubAd.load();
        } catch (Exception ex) {
            MainApplication.logException(ex);
            chooseAd();
        }
    }

    //  ===============================================================
    //  ==== startApp
    //  ===============================================================
    private void loadStartAppAd() {
        // The StartApp ad is created from the activity alone; its setting acts only as the ban
        // switch. A ban or an exception continues the chain.
        try {
            if (!config.getStartappInterstitial().equals("banned")) {
                startAppAd = new StartAppAd(activity);
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        if (!adReady) {
                            Logger.debug(getClass().getSimpleName(), "Display interstitial StartApp ");
                            currentAdKey = startAppKey;
                            adReady = true;
                            // StartApp closes are not reported from this listener but from the
                            // display listener passed in showAd.
                            if (listener != null) listener.onAdReady();
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": Not Display interstitial StartApp " + ad.getErrorMessage());
                        chooseAd();
                    }
                });
            } else {
                Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": banned interstitial StartApp ");
                chooseAd();
            }
        } catch (Exception ex) {
            MainApplication.logException(ex);
            chooseAd();
        }
    }

    /**
     * Starts a fresh sequence only when the session manager reports no active session and no ad is
     * waiting, so an ad that is already loaded is not discarded.
     */
    public void reloadIfIdle(SessionManager sessionManager) {
        if (!sessionManager.isSessionActive() && !adReady)
            startAdSequence();
    }

    //  ===============================================================
    //  ==== mopub SDK
    //  ===============================================================
    public void tryMoPubAd() {
        // MoPub is tried only when it is not banned and its SDK is initialized; otherwise the
        // chain skips to the next step.
        if (!config.getMopubInterstitial().equals("banned")) {
            try {
                if (!MoPub.isSdkInitialized()) chooseAd();
                else loadMoPubAd();
            } catch (Exception ex) {
                MainApplication.logException(ex);
                chooseAd();
            }
        } else chooseAd();
    }

    //  ===============================================================
    //  ==== show ad
    //  ===============================================================
    public void showAd() {
        // Premium users see nothing, and no logging, reset or reload happens.
        if (!config.getPremium()) {
            try {
                // The show is logged before display, so a MoPub or StartApp ad that is not ready
                // is still counted.
                MainApplication.logAds(currentAdKey, activity.getClass().getSimpleName());
                if (admobKey.equals(currentAdKey)) admobAd.show();
                else if (facebookKey.equals(currentAdKey)) facebookAd.show();
                else if ("INTERSTITIAL_MOPUB".equals(currentAdKey)) {
                    // Only MoPub and StartApp are checked with isReady; if not ready, nothing
                    // appears but adReady is still cleared below.
                    if (mopubAd.isReady()) mopubAd.show();
                } else if (startAppKey.equals(currentAdKey)) {
                    if (startAppAd.isReady()) {
                        // StartApp reports its close through this display listener, so it is
                        // attached at show time.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                if (listener != null) {
                                    Logger.debug("InterstitialAds", activity.getClass().getSimpleName() + ": close interstitial startApp ");
                                    listener.onAdClosed();
                                }
                            }

                            @Override
                            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                            }

                            @Override
                            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                                MainApplication.logAdsClick(startAppKey, activity.getClass().getSimpleName());
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                            }
                        });
                    }
                }
                // reset ad flag
                adReady = false;

                // begin load next ad
                if (reloadOnClose) startAdSequence();
            } catch (Exception ex) {
                // An exception here skips the reset above, leaving adReady true.
                MainApplication.logException(ex);
            }
        }
    }

    /**
     * True only when an ad is waiting and the session manager reports that nothing is showing.
     */
    public boolean canShow(SessionManager sessionManager) {
        if (!sessionManager.isSessionShowing() && adReady) return true;
        return false;
    }

    /**
     * Resetting step restarts the chain at position 1; the order code comes from the settings.
     */
    public void startAdSequence() {
        // For premium users no sequence starts, so adReady stays false.
        if (!config.getPremium()) {
            step = 0;
            // mix ad sequence
            int choose = (int) config.getChooseInterstitial();
            // For codes 1 to 999 other than 100, 200 and 300, nextInt(choose + 1) returns 0 only
            // once in choose + 1 draws. For choose 9, AdMob goes first 9 times in 10 and Facebook
            // goes first once in 10.
            if (choose > 0 && choose < 1000) {
                // 100: AdMob first, 200: Facebook first, 300: MoPub first; other values pick 100 or 200 at random
                if (choose == 100 || choose == 200 || choose == 300)
                    adChoice = choose;
                else if (new Random().nextInt(choose + 1) > 0)
                    adChoice = 100;
                else adChoice = 200;
                // more precise control
            } else if (choose > 100000 && choose < 999999) {
                // Six-digit codes pass through unchanged and are read digit by digit in chooseAd;
                // 0, negative numbers and other values fall back to AdMob first.
                adChoice = choose;
            } else
                adChoice = 100;
            chooseAd();
        }
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the manager.
     */
    public InterstitialAdManager setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Releases the Facebook and MoPub objects if they were created; the AdMob and StartApp objects
     * are not touched here.
     */
    public void destroyAds() {
        if (facebookAd != null)
            facebookAd.destroy();
        if (mopubAd != null) mopubAd.destroy();
    }

    public void onResume() {

    }

    public void onPause() {
    }

    /**
     * onAdReady is called when an ad has loaded and is ready to show, not when it appears on
     * screen. onAdClosed is called after the user dismisses it.
     */
    public interface InterstitialListener {
        // 1 : khi ad được load
        void onAdReady();

        // 2 : sau khi ad dc close
        void onAdClosed();
    }
}
