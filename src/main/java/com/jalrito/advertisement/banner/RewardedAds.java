/*
 * Loads one rewarded video from an ordered list of ad networks, falling through to the next
 * network whenever one is banned or fails to load, and shows the first one that loads.
 * requestReward opens a progress dialog and starts the sequence; each load callback either selects
 * its source and enables the dialog's positive button or calls chooseAd to advance a step. The
 * positive button shows the selected ad, or opens the purchase flow when none is ready. When a
 * network reports a reward, grantReward records the pending id in AppSettings and notifies the
 * RewardListener. The order is taken from AppSettings.getChooseRewarded, and premium users skip
 * everything.
 */
package com.jalrito.advertisement.banner;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.billing.BillingManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jalrito.advertisement.helper.AdHelper;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Random;
import java.util.Set;

public class RewardedAds {

    private final Activity activity;
    private final AppSettings adPrefs;

    /**
     * Source tags stored in currentSource and passed to MainApplication.logAds; showLoadedAd
     * compares against them to pick which network's ad to show.
     */
    private String admobSource = "REWARDED_ADMOB";
    private String facebookSource = "REWARDED_FACEBOOK";

    private String mopubSource = "REWARDED_MOPUB";
    private String startAppSource = "REWARDED_STARTAPP";

    /**
     * Set by the first network whose load callback fires while it is false, and cleared by
     * showLoadedAd; while true, showRewardDialog opens no new dialog.
     */
    private boolean sourceSelected = false;
    /**
     * Matches none of the four source tags, so showLoadedAd shows nothing until a network has
     * loaded.
     */
    private String currentSource = "REWARDED_NO_THING";
    /**
     * Either a fixed order code (100, 200 or 300) or a six-digit number read one digit per step,
     * where 1 is AdMob, 2 Facebook, 3 MoPub, 4 StartApp and 5 means no ad.
     */
    private int adSequence = 100;
    /**
     * 1-based position in adSequence; startAdSequence resets it to 0 and each chooseAd call
     * increments it before use.
     */
    private int adStep;
    private com.google.android.gms.ads.reward.RewardedVideoAd admobAd;
    private MaterialDialog progressDialog;
    private RewardedVideoAd facebookAd;
    private StartAppAd startAppAd;
    /**
     * Once true, requestReward returns false for the rest of this instance's life; only
     * grantReward assigns it.
     */
    private boolean rewardGiven;

    /**
     * Id the current dialog is unlocking; grantReward marks it as rewarded, and when it is null
     * the button reads OK instead of unlock.
     */
    private String pendingAdId;
    private RewardListener rewardListener;

    public RewardedAds(Activity activity) {
        this.activity = activity;
        this.adPrefs = new AppSettings(activity);

    }

    /**
     * initiate Admob RewardedAds
     */
    private void loadAdmobAd() {

        // An ad unit id of "banned" disables AdMob and moves straight to the next step.
        if (!adPrefs.getAdmobRewarded().equals("banned")) {

            Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": load admobAd");
            // Use an activity context to get the rewarded video instance.
            admobAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(activity);
            // The listener is attached before loadAd so the load result is not missed; a load
            // failure advances the sequence through chooseAd.
            admobAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Ad triggered closed Admob ");

                }

                @Override
                public void onRewardedVideoAdOpened() {

                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Ad triggered opened Admob ");

                }

                @Override
                public void onRewardedVideoAdLoaded() {

                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Ad triggered loadedUpdateUi Admob ");
                    if (!sourceSelected) {
                        currentSource = admobSource;
                        sourceSelected = true;
                    }
                    dismissLoading();
                }

                @Override
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                    /**give reward*/
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Ad triggered reward Admob " + rewardItem.getType() + " " + rewardItem.getAmount());
                    grantReward(rewardItem.getType(), rewardItem.getAmount());

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                    /* on failed to load*/
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Not  Display Rewarded Admob " + errorCode);
                    chooseAd();

                }

                @Override
                public void onRewardedVideoStarted() {

                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Ad triggered started Admob ");

                }

                @Override
                public void onRewardedVideoCompleted() {

                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Ad triggered completed Admob ");

                }

            });
            admobAd.loadAd(adPrefs.getAdmobRewarded(), AdHelper.instance.buildAdRequest(activity));
        } else {
            Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": banned  Display rewarded admob ");
            chooseAd();

        }
    }

    /**
     * determine next ad
     */
    private void chooseAd() {

        // Runs on the UI thread because it is reached from SDK callbacks and it creates ad objects
        // and touches the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adStep++;

                // Six-digit codes are read as strings. Example: with 213455, step 1 reads '2'
                // (Facebook); if that fails, step 2 reads '1' (AdMob), and so on.
                if (adSequence > 100000 && adSequence < 999999) {
                    try {
                        Logger.verbose(getClass().getSimpleName(), "chooseAd" + adStep + " vs " + String.valueOf(adSequence).charAt(adStep - 1));
                        // Once adStep passes the sixth digit, charAt throws, and the catch below
                        // ends the sequence with onNoAdAvailable.
                        int source = Integer.parseInt(String.valueOf(String.valueOf(adSequence).charAt(adStep - 1)));
                        // The digits 0 and 6 to 9 match no case, so nothing is loaded, no callback
                        // follows, and the sequence stops with the dialog still loading.
                        switch (source) {
                            case 1:
                                loadAdmobAd();
                                break;
                            case 2:
                                loadFacebookAd();
                                break;
                            case 3:
                                loadMopubAd();
                                break;
                            case 4:
                                loadStartAppAd();
                                break;

                            case 5:
                                /**no any ads*/
                                onNoAdAvailable();

                                break;
                        }

                    } catch (Exception e) {
                        MainApplication.logException(e);
                        onNoAdAvailable();

                    }
                } else {
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": choose" + adSequence + "step" + adStep);

                    // Fixed orders: 100 tries AdMob, Facebook, MoPub, StartApp; 200 starts with
                    // Facebook; 300 starts with MoPub. Step 5 reports that no ad is available.
                    switch (adSequence) {

                        case 100:

                            switch (adStep) {
                                case 1:
                                    loadAdmobAd();
                                    break;

                                case 2:
                                    loadFacebookAd();
                                    break;
                                case 3:
                                    loadMopubAd();
                                    break;
                                case 4:
                                    loadStartAppAd();
                                    break;

                                case 5:
                                    /**no any ads*/
                                    onNoAdAvailable();

                                    break;

                            }
                            break;

                        case 200:

                            switch (adStep) {
                                case 1:
                                    loadFacebookAd();
                                    break;
                                case 2:
                                    loadAdmobAd();
                                    break;
                                case 3:
                                    loadMopubAd();
                                    break;
                                case 4:
                                    loadStartAppAd();
                                    break;
                                case 5:
                                    onNoAdAvailable();
                                    break;
                            }
                            break;

                        case 300:

                            switch (adStep) {
                                case 1:
                                    loadMopubAd();
                                    break;
                                case 2:
                                    loadAdmobAd();
                                    break;
                                case 3:
                                    loadFacebookAd();
                                    break;
                                case 4:
                                    loadStartAppAd();
                                    break;
                                case 5:
                                    onNoAdAvailable();
                                    break;
                            }
                            break;

                    }

                }
            }
        });


    }

    /**
     * Facebook video ads init and callback
     */
    private void loadFacebookAd() {
        // A Facebook placement id of "banned" skips this network and advances the sequence.
        if (!adPrefs.getFacebookRewarded().equals("banned")) {
            Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": load facebookAd");

            // A new RewardedVideoAd replaces any earlier one; destroyAds only destroys the one
            // held last.
            facebookAd = new RewardedVideoAd(activity, adPrefs.getFacebookRewarded());
            facebookAd.setAdListener(new RewardedVideoAdListener() {


                @Override
                public void onRewardedVideoCompleted() {

                    Logger.debug("RewardedAds", "Rewarded video completed!");
                    /**give reward*/
                    grantReward("rewarded", 1);


                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.debug("RewardedAds", "video ad is loadedUpdateUi and ready to be displayed! Rewarded Facebook");
                    if (!sourceSelected) {
                        Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Display rewarded Admob ");
                        currentSource = facebookSource;
                        sourceSelected = true;
                    }
                    dismissLoading();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.debug("RewardedAds", "video ad clicked! Rewarded Facebook");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.error("RewardedAds", " ad failed to load Rewarded Facebook: " + adError.getErrorMessage());
                    chooseAd();


                }

                @Override
                public void onLoggingImpression(Ad ad) {


                }

                @Override
                public void onRewardedVideoClosed() {
                    Logger.debug("RewardedAds", "Rewarded video ad closed!");

                }
            });
            facebookAd.loadAd();

        } else {
            Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": banned  Display rewarded facebook ");
            chooseAd();

        }
    }

    /**
     * no more ads
     */
    private void showLoadFailure() {
        // Turns the loading dialog into a failure notice. The positive handler is unchanged, so
        // pressing OK here still goes to the purchase flow, because no source is selected.
        if (progressDialog != null) {
            progressDialog.getProgressBar().setVisibility(View.GONE);
            progressDialog.setTitle(activity.getString(R.string.failed_load_ads));
            progressDialog.getActionButton(DialogAction.POSITIVE).setText(android.R.string.ok);
            progressDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);

        }
    }

    /**
     * every source failed: report it and show the failure in the dialog
     */
    private void onNoAdAvailable() {
        // Reached when step 5 is hit or a six-digit sequence runs out or throws.
        MainApplication.logAds("Rewarded NoThing", activity.getClass().getSimpleName());
        showLoadFailure();

    }

    /**
     * dismiss loading
     */
    private void dismissLoading() {

        // Enabling the positive button lets the user show the ad that has just loaded; the title
        // is left as it is.
        if (progressDialog != null) {
            progressDialog.getProgressBar().setVisibility(View.GONE);
            progressDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);

        }
    }

    /**
     * start mopub rewarded ad
     */
    private void loadMopubAd() {
        if (!adPrefs.getMopubReward().equals("banned")) {
            // The listener is registered on the static MoPubRewardedVideos class rather than on an
            // ad object. Load success and failure drive the sequence the same way as for the other
            // networks.
            MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

                @Override
                public void onRewardedVideoLoadSuccess(String adUnitId) {
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": video ad is loadedUpdateUi and ready to be displayed! Rewarded mopub");
                    if (!sourceSelected) {
                        Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Display rewarded mopub ");
                        currentSource = mopubSource;
                        sourceSelected = true;
                    }
                    dismissLoading();
                }

                @Override
                public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": ad failed to load Rewarded mopub:" + errorCode.name());
                    chooseAd();

                }

                @Override
                public void onRewardedVideoStarted(String adUnitId) {

                }

                @Override
                public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {

                }

                @Override
                public void onRewardedVideoClosed(String adUnitId) {
                }

                @Override
                public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Rewarded video completed! mopub");
                    /**give reward*/
                    grantReward(reward.getLabel(), reward.getAmount());


                }

                @Override
                public void onRewardedVideoClicked(String adUnitId) {
                }
            });
            MoPubRewardedVideos.loadRewardedVideo(adPrefs.getMopubReward());
        } else {
            Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": banned  Display rewarded Mopub ");
            chooseAd();

        }
    }

    /**
     * start startapp rewarded ad
     */
    private void loadStartAppAd() {
        // A StartApp setting of "banned" skips this network; the new StartAppAd is kept so
        // pauseAds and resumeAds can reach it.
        if (!adPrefs.getStartappReward().equals("banned")) {
            Logger.debug("RewardedAds", "startappAd Rewarded startapp");

            startAppAd = new StartAppAd(activity);

            /** Set Video Listener to know when the video has been shown */
            startAppAd.setVideoListener(() -> {
                Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Rewarded video completed! startapp");
                // StartApp gives no reward details here, so a fixed label and amount of 1 are
                // reported, as for Facebook.
                grantReward("rewarded", 1);


            });


            /** Load Reward Video */
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                @Override
                public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {


                    Logger.debug("RewardedAds", "video ad is loadedUpdateUi and ready to be displayed! Rewarded startapp");
                    if (!sourceSelected) {
                        Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": Display rewarded startapp ");
                        currentSource = startAppSource;
                        sourceSelected = true;
                    }
                    dismissLoading();
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": ad failed to load Rewarded startapp:" + ad.getErrorMessage());
                    chooseAd();
                }
            });
        } else {
            Logger.verbose("RewardedAds", activity.getClass().getSimpleName() + ": banned  Display rewarded StartAPP ");
            chooseAd();

        }

    }

    public boolean isSourceSelected() {
        return sourceSelected;
    }

    /**
     * Picks the order and starts at step 1. Values from 1 to 999 other than 100, 200 and 300 are a
     * random split: with 4, nextInt(5) gives 0 to 4, so 200 is chosen one time in five and 100
     * otherwise. Six-digit values are used as they are; anything else falls back to 100.
     */
    public void startAdSequence() {

        // Premium users get no ad sequence, so the dialog, if open, keeps loading.
        if (adPrefs.getPremium() == false) {
            adStep = 0;
            // The stored value is cast to int before the range checks.
            int configuredSequence = (int) adPrefs.getChooseRewarded();
            if (configuredSequence > 0 && configuredSequence < 1000) {
                int chosenSequence = configuredSequence;

                if (chosenSequence != 100
                        && chosenSequence != 200
                        && chosenSequence != 300) {
                    int randomNumber = (new Random()).nextInt(configuredSequence + 1);
                    chosenSequence = (randomNumber > 0 ? 100 : 200);
                }

                adSequence = chosenSequence;
            } else if (configuredSequence > 100000 && configuredSequence < 999999) {
                adSequence = configuredSequence;

            } else
                adSequence = 100;

            // adStep is 0 here, so chooseAd starts at step 1.
            chooseAd();
        }
    }


    /**
     * Forwards Activity pause and resume to the AdMob and StartApp objects, if they have been
     * created.
     */
    public void pauseAds() {

        if (admobAd != null) {
            admobAd.pause(activity);
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }

    }

    public void resumeAds() {

        if (admobAd != null) {
            admobAd.resume(activity);
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

    /**
     * Shows the ad of currentSource if its network still reports it loaded, and clears
     * sourceSelected so a later request can start a new sequence.
     */
    public void showLoadedAd() {

        if (adPrefs.getPremium() == false) {

            try {
                // Logged even when the matching ad is no longer loaded and nothing is shown.
                MainApplication.logAds(currentSource, activity.getClass().getSimpleName());

                if (admobSource.equals(currentSource)) {

                    if (admobAd.isLoaded()) {
                        admobAd.show();
                    }


                } else if (facebookSource.equals(currentSource)) {


                    if (facebookAd.isAdLoaded()) {
                        facebookAd.show();
                    }


                } else if (mopubSource.equals(currentSource)) {


                    if (MoPubRewardedVideos.hasRewardedVideo(adPrefs.getMopubReward())) {
                        MoPubRewardedVideos.showRewardedVideo(adPrefs.getMopubReward());
                    }


                } else if (startAppSource.equals(currentSource)) {

                    if (startAppAd.isReady()) {
                        startAppAd.showAd();

                    }
                }
                // Reached only if showing did not throw; after an exception, sourceSelected stays
                // true and showRewardDialog will not open again.
                sourceSelected = false;
            } catch (Exception e) {

                MainApplication.logException(e);
            }

        }

    }

    /**
     * Opens the dialog and starts loading only for non-premium users with no ad already selected,
     * returning whether it did.
     */
    private boolean showRewardDialog(String pendingId) {

        if (!adPrefs.getPremium() && !sourceSelected) {
            pendingAdId = pendingId;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(pendingId);
            builder.progress(true, 100);
            builder.progressIndeterminateStyle(true);
            // The button text is chosen from pendingAdId, which was just set from pendingId.
            builder.positiveText(
                    pendingAdId != null ? R.string.unlock : android.R.string.ok
            );
            builder.negativeText(R.string.cancel);
            // If a source has loaded, the button shows that ad; otherwise it opens the billing
            // purchase flow.
            builder.onPositive((dialog, which) -> {
                if (isSourceSelected()) {
                    showLoadedAd();
                } else {
                    BillingManager.Provider.getInstance(activity.getApplication()).launchPurchase(activity);
                }
            });


            // progressDialog must be assigned before startAdSequence, because dismissLoading and
            // showLoadFailure do nothing while it is null.
            progressDialog = builder.show();
            progressDialog.getProgressBar().setVisibility(View.VISIBLE);
            // Kept disabled until a network loads (dismissLoading) or all fail (showLoadFailure).
            progressDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

            startAdSequence();
            return true;
        }
        return false;
    }

    /**
     * Called from the network callbacks with the network's own reward label and amount, or
     * "rewarded" and 1 where a network provides none.
     */
    private void grantReward(String source, int amount) {
        if (pendingAdId != null) {
            adPrefs.markRewardedId(pendingAdId);
        }
        // Set even when no listener is attached, which blocks later requestReward calls.
        rewardGiven = true;

        if (rewardListener != null) {
            rewardListener.onRewardGranted(source, amount);
        }

    }

    /**
     * Returns true only when a new dialog was opened; after any reward, it always returns false.
     */
    public boolean requestReward(String pendingId) {
        if (!rewardGiven) {
            return showRewardDialog(pendingId);
        }
        return false;
    }


    /**
     * Returns this so it can be chained after the constructor.
     */
    public RewardedAds setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
        return this;
    }



    /**
     * Releases the AdMob and Facebook ad objects.
     */
    public void destroyAds() {

        if (admobAd != null) {
            admobAd.destroy(activity);
        }
        if (facebookAd != null) {
            facebookAd.destroy();

        }
    }

    /**
     * Receives the reward label and amount reported by whichever network paid out.
     */
    public interface RewardListener {
        void onRewardGranted(String source, int amount);
    }
}
