/*
 * Loads one native ad by trying several ad networks in turn, then builds a view for whichever one
 * delivered. loadNative picks a network order from the stored settings, and loadNextAd advances
 * loadStep and calls the loader for that step. A loader hands a ready ad to the AdLoadListener; on
 * failure, on a "banned" unit id or on an uninitialised SDK it calls loadNextAd again. A delivered
 * ad is kept in its network's field and named in adSource, which getAdView reads to pick the
 * matching render method, with a local recommended app as the last fallback. setLayoutType fixes
 * nativeMode, which the loaders and renderers read, so it belongs before loadNative.
 */
package com.jalrito.advertisement.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jalrito.advertisement.helper.AdHelper;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.helper.PromoApi;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.view.ViewUtils;
import com.mopub.common.MoPub;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import app.storage.FileUtils;

import java.util.Arrays;
import java.util.Random;

public class NativeAdLoader {


    private AdClickListener clickListener;
    /**
     * Settings store that supplies the unit ids, the premium flag, the choose-native mode and the
     * list of ad ids already shown.
     */
    private AppSettings adConfig;
    /**
     * Names the network whose ad getAdView renders; "NATIVE_DEFAULT" matches no case there, so it
     * goes straight to the local ad.
     */
    private String adSource = "NATIVE_DEFAULT";
    /**
     * Set by the first admob, facebook or mopub callback that delivers; those callbacks ignore any
     * later ad once it is true.
     */
    public boolean adLoaded = false;
    private AdLoadListener loadListener;
    /**
     * Kept in step with layoutType by setLayoutType; decides which facebook ad class and which
     * admob layout are used.
     */
    private NativeAdLoader.NativeMode nativeMode = NativeAdLoader.NativeMode.NATIVE_BANNER;
    /**
     * view layout type
     */
    private NativeAdLoader.LayoutType layoutType = NativeAdLoader.LayoutType.FULL;
    /**
     * loadad mode
     */
    private int chooseOrder = 100;
    /**
     * One-based index of the current attempt; loadNative resets it to 0 and loadNextAd raises it
     * before each attempt.
     */
    private int loadStep;
    /**
     * Holders for the ad each network delivered; getAdView reads the one named by adSource.
     */
    private NativeBannerAd facebookBannerAd;
    private Context context;
    private UnifiedNativeAd admobAd;
    private NativeAd facebookAd;
    private com.mopub.nativeads.NativeAd mopubAd;
    private NativeAdDetails startAppAd;
    private RecommendApp localAd;

    /**
     * Settings are built on the application context, while the given context is kept for SDK
     * requests and view inflation.
     */
    public NativeAdLoader(Context context) {
        adConfig = new AppSettings(context.getApplicationContext());
        this.context = context;

    }

    /**
     * A unit id equal to the literal "banned" turns this network off and moves the chain straight
     * on.
     */
    private void loadAdmob() {
        if (!adConfig.getAdmobNative().equals("banned")) {
            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": load admobAd");
            AdLoader.Builder builder = new AdLoader.Builder(context, adConfig.getAdmobNative());
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": onUnifiedNativeAdLoaded Admob");
                    // adLoaded is set even when no listener is registered, so later deliveries are
                    // dropped but no ad is stored.
                    if (!adLoaded) {
                        if (loadListener != null) {
                            adSource = "NATIVE_ADMOB";
                            admobAd = nativeAd;
                            // Records the advertiser in the shown-ads list in settings;
                            // loadStartApp checks that list to skip ads it has already shown.
                            adConfig.addAdId(nativeAd.getAdvertiser());
                            loadListener.onAdReady(NativeAdLoader.this, true);
                        }
                        adLoaded = true;
                    }
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Not display Native Admob" + errorCode);
                    // A failed request moves on to the next network in the chosen order.
                    loadNextAd();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": onAdLoaded Admob");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Forwards the click only when a click listener is set.
                    if (clickListener != null) {
                        clickListener.onAdClick();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
            builder.withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build());

            // The request itself is built by AdHelper, so targeting lives there.
            builder.build().loadAd(AdHelper.instance.buildAdRequest(context));
        } else {
            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": banned display Native Admob");
            loadNextAd();
        }
    }

    private void loadNextAd() {
        // Every step is posted to the main looper, so SDK callbacks that arrive on other threads
        // still start the next loader on the UI thread, and each failing loader returns before the
        // next one runs.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadStep += 1;
                // Digit mode: digit loadStep-1 of chooseOrder picks the network. For 213456, step
                // 1 reads '2' (facebook), step 2 '1' (admob), step 3 '3' (mopub). Digit 6 ends
                // with showNothingAd; 0, 7, 8 and 9 match no case, so the chain stops silently.
                if (chooseOrder > 100000 && chooseOrder < 999999) {
                    try {
                        Logger.verbose("NativeAds", "chooseAdNative" + loadStep + " vs " + String.valueOf(chooseOrder).charAt(loadStep - 1));
                        // A step past the sixth digit makes charAt throw; the catch below logs it
                        // and ends with showNothingAd.
                        switch (Integer.parseInt(String.valueOf(String.valueOf(chooseOrder).charAt(loadStep - 1)))) {
                            case 1:
                                loadAdmob();
                                break;
                            case 2:
                                loadFacebook();
                                break;
                            case 3:
                                loadMopub();
                                break;
                            case 4:
                                loadStartApp();
                                break;
                            case 5:
                                loadLocal();
                                break;
                            case 6:
                                showNothingAd();
                                break;
                        }
                    } catch (Exception e) {
                        MainApplication.logException(e);
                        showNothingAd();
                    }
                } else {
                    // Fixed orders: 100 tries admob, facebook, mopub, startapp, local, then
                    // nothing; 200 swaps the first two; 300 starts with mopub, then admob and
                    // facebook. Any other value uses the 100 order, and steps beyond 6 do nothing.
                    switch (chooseOrder) {
                        case 100:
                            switch (loadStep) {
                                case 1:
                                    loadAdmob();
                                    break;
                                case 2:
                                    loadFacebook();
                                    break;
                                case 3:
                                    loadMopub();
                                    break;
                                case 4:
                                    loadStartApp();
                                    break;
                                case 5:
                                    loadLocal();
                                    break;
                                case 6:
                                    showNothingAd();
                                    break;
                            }
                            break;
                        case 200:
                            switch (loadStep) {
                                case 1:
                                    loadFacebook();
                                    break;
                                case 2:
                                    loadAdmob();
                                    break;
                                case 3:
                                    loadMopub();
                                    break;
                                case 4:
                                    loadStartApp();
                                    break;
                                case 5:
                                    loadLocal();
                                    break;
                                case 6:
                                    showNothingAd();
                                    break;
                            }
                            break;
                        case 300:
                            switch (loadStep) {
                                case 1:
                                    loadMopub();
                                    break;
                                case 2:
                                    loadAdmob();
                                    break;
                                case 3:
                                    loadFacebook();
                                    break;
                                case 4:
                                    loadStartApp();
                                    break;
                                case 5:
                                    loadLocal();
                                    break;
                                case 6:
                                    showNothingAd();
                                    break;
                            }
                            break;
                        default:
                            switch (loadStep) {
                                case 1:
                                    loadAdmob();
                                    break;
                                case 2:
                                    loadFacebook();
                                    break;
                                case 3:
                                    loadMopub();
                                    break;
                                case 4:
                                    loadStartApp();
                                    break;
                                case 5:
                                    loadLocal();
                                    break;
                                case 6:
                                    showNothingAd();
                                    break;
                            }
                            break;
                    }
                }
            }
        });

    }

    private void loadFacebook() {
        if (!adConfig.getFacebookNative().equals("banned")) {
            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": load facebookAd");
            try {
                // Mini and no-banner layouts use the banner-format facebook ad under its own
                // placement id; the other layouts use the full native ad.
                if (nativeMode.equals(NativeAdLoader.NativeMode.NATIVE_NO_BANNER)) {
                    final NativeBannerAd nativeAd = new NativeBannerAd(context, adConfig.getFacebookNativeBanner());
                    nativeAd.setAdListener(new com.facebook.ads.NativeAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Not display Native banner facebookAd" + adError.getErrorMessage());
                            loadNextAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": onAdLoaded facebookAd");
                            if (!adLoaded) {
                                // A load callback for a different Ad object is treated as a miss
                                // and the chain moves on.
                                if (ad != nativeAd) {
                                    loadNextAd();
                                    return;
                                }
                                if (loadListener != null) {
                                    adSource = "NATIVE_FACEBOOK";
                                    // The ad is stored only when a listener exists, so without one
                                    // getAdView finds no facebook ad.
                                    facebookBannerAd = nativeAd;
                                    adConfig.addAdId(facebookBannerAd.getAdvertiserName());
                                    loadListener.onAdReady(NativeAdLoader.this, true);
                                }
                                adLoaded = true;
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            MainApplication.logAdsClick("NATIVE_FACEBOOK", context.getClass().getSimpleName());
                            if (clickListener != null) {
                                clickListener.onAdClick();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }
                    });
                    nativeAd.loadAd();
                } else {
                    // Full native ad under the regular facebook placement id; its listener mirrors
                    // the banner branch above.
                    final NativeAd nativeAd = new NativeAd(context, adConfig.getFacebookNative());
                    nativeAd.setAdListener(new com.facebook.ads.NativeAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": onAdLoaded facebookAd");
                            if (!adLoaded) {
                                // Same check as the banner branch: a callback for another Ad
                                // object moves on.
                                if (ad != nativeAd) {
                                    loadNextAd();
                                    return;
                                }
                                if (loadListener != null) {
                                    adSource = "NATIVE_FACEBOOK";
                                    facebookAd = nativeAd;
                                    adConfig.addAdId(facebookAd.getAdvertiserName());
                                    loadListener.onAdReady(NativeAdLoader.this, true);
                                }
                                adLoaded = true;
                            }
                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": onMediaDownloaded");
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Not display Native facebookAd" + adError.getErrorMessage());
                            loadNextAd();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            MainApplication.logAdsClick("NATIVE_FACEBOOK", context.getClass().getSimpleName());
                            if (clickListener != null) {
                                clickListener.onAdClick();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Native ad impression
                        }
                    });
                    nativeAd.loadAd();
                }
            } catch (Throwable t) {
                MainApplication.logException(t);
                Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Exception display Native facebookAd");
                loadNextAd();
            }
        } else {
            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": banned display Native facebookAd");
            loadNextAd();
        }
    }

    /**
     * End of the chain: it only logs and makes no listener call, so the client gets no callback
     * for this load.
     */
    private void showNothingAd() {
        MainApplication.logAds("NATIVE_NOTHING", context.getClass().getSimpleName());
    }

    /**
     * Maps layoutType to the layout used by mopub, local and startapp ads; FULL and any value not
     * listed fall back to the full layout.
     */
    private int getLayoutResId() {
        if (layoutType.equals(NativeAdLoader.LayoutType.MINI)) {
            return R.layout.ad_native_mini;
        }
        if (layoutType.equals(NativeAdLoader.LayoutType.BANNER)) {
            return R.layout.ad_native_banner;
        }

        if (layoutType.equals(NativeAdLoader.LayoutType.BANNER2)) {
            return R.layout.ad_native_banner2;
        }
        if (layoutType.equals(NativeAdLoader.LayoutType.NOBANNER)) {
            return R.layout.ad_native_nobanner;
        }
        if (layoutType.equals(NativeAdLoader.LayoutType.FULL)) {
        }
        return R.layout.ad_native_full;
    }

    /**
     * Synchronous lookup of a recommended app through PromoApi; adSource is not changed, so
     * getAdView reaches localAd through its default or fall-through path.
     */
    private void loadLocal() {
        try {
            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": load localAd");
            localAd = PromoApi.getInstance().getRecommendedApp(context, false);
            if (localAd != null) {
                if (loadListener != null) {

                    // Ready is reported 300 ms later on a handler bound to the current looper,
                    // which is the main looper when called from loadNextAd.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadListener.onAdReady(NativeAdLoader.this, true);
                        }
                    }, 300);

                }
            } else {
                // With no recommended app the listener gets (null, false) after 300 ms, and the
                // chain also continues, so a later loader can still report a ready ad.
                if (loadListener != null) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadListener.onAdReady(null, false);
                        }
                    }, 300);
                }
                loadNextAd();
            }
        } catch (Exception e) {
            MainApplication.logException(e);
            loadNextAd();
        }
    }

    /**
     * Mopub is tried only when its SDK has already been initialised; otherwise the step is
     * skipped.
     */
    private void loadMopub() {

        if (!adConfig.getMopubNative().equals("banned")) {
            try {

                if (!MoPub.isSdkInitialized()) {
                    loadNextAd();
                } else {
                    requestMopubAd();
                }
            } catch (Exception e) {
                MainApplication.logException(e);
                loadNextAd();
            }
        } else {
            loadNextAd();
        }

    }

    private void requestMopubAd() {
        try {
            // The network listener reports to this loader: a fail moves on, a load stores the ad.
            final MoPubNative mopub = new MoPubNative(context, adConfig.getMopubNative(), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Not display Native mopubAd " + errorCode);
                    loadNextAd();
                }

                @Override
                public void onNativeLoad(com.mopub.nativeads.NativeAd ad) {
                    // Unlike the admob and facebook callbacks, adLoaded is set before the listener
                    // check; the ad is still stored only when a listener exists.
                    if (!adLoaded) {
                        adLoaded = true;
                        if (loadListener != null) {
                            adSource = "NATIVE_MOPUB";
                            mopubAd = ad;
                            loadListener.onAdReady(NativeAdLoader.this, true);
                        }
                    }
                }
            });
            // Mini and banner layouts bind the ad text to subTitle, the others to description;
            // renderMopubNative hides subTitle for the others to match.
            int textId = R.id.description;
            if (layoutType.equals(LayoutType.MINI) || layoutType.equals(LayoutType.BANNER)) {
                textId = R.id.subTitle;

            }
            // Binds mopub assets to ids in the layout from getLayoutResId; icon and title use the
            // mopub library's ids, the same ones AdViewHolder looks up.
            final ViewBinder viewBinder = new ViewBinder.Builder(getLayoutResId())
                    .mainImageId(R.id.banner)
                    .iconImageId(com.mopub.mobileads.R.id.icon)
                    .titleId(com.mopub.mobileads.R.id.title)
                    .callToActionId(R.id.install)
                    .textId(textId)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            // The renderer must be registered before makeRequest, since the returned ad builds its
            // view through it.
            mopub.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
            mopub.makeRequest();
        } catch (Exception e) {
            MainApplication.logException(e);
            loadNextAd();
        }
    }

    /**
     * Requests two startapp ads at once so that one already shown can be skipped for the other.
     */
    private void loadStartApp() {
        Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": load startAppAd");
        final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);


        startAppNativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(2)                // Load 2 Native Ads
                .setPrimaryImageSize(4), new AdEventListener() {

                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": onReceiveAd startAppAd");
                        // Get all Native Ads that were loaded

                        for (NativeAdDetails nativeAdDetails : startAppNativeAd.getNativeAds()) {
                            if (!adConfig.getAdIds().contains(nativeAdDetails.getPackacgeName())) {
                                if (loadListener != null) {
                                    adSource = "NATIVE_STARTAPP";
                                    startAppAd = nativeAdDetails;
                                    adConfig.addAdId(startAppAd.getPackacgeName());
                                    loadListener.onAdReady(NativeAdLoader.this, true);
                                }
                                // Returns even without a listener, so the chain stops although no
                                // ad was stored.
                                return;
                            }
                        }
                        loadNextAd();
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
                        // Error occurred while loading the Native Ad
                        Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Not Display Native startapp" + startAppNativeAd.getErrorMessage());
                        // A failed startapp request moves on to the next network.
                        loadNextAd();
                    }
                });
    }








    /*
    *
    * METHOD FOR CLIENT
    * */

    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * select get for display
     */
    public View getAdView() {
        // Premium users get no ad view at all.
        if (adConfig.getPremium()) {
            return null;
        }

        try {
            Logger.verbose("NativeAds", "showAdApi" + adSource);
            // A layoutType that does not match nativeMode throws; the catch below logs it and null
            // is returned.
            if (!isLayoutSupported(layoutType)) {
                throw new IllegalArgumentException("chon sai type ads v\u00e0 type native");
            }
            // each case falls through to the next network when its ad is missing
            switch (adSource) {
                case "NATIVE_ADMOB":
                    MainApplication.logAds("NATIVE_ADMOB", context.getClass().getSimpleName());
                    if (admobAd != null) {
                        return renderAdmobView(admobAd);
                    }
                case "NATIVE_FACEBOOK":
                    MainApplication.logAds("NATIVE_FACEBOOK", context.getClass().getSimpleName());
                    if (facebookAd != null) {
                        return renderFacebookNative(facebookAd);
                    }
                    if (facebookBannerAd != null) {
                        return renderFacebookBanner(facebookBannerAd);
                    }
                case "NATIVE_MOPUB":
                    MainApplication.logAds("NATIVE_MOPUB", context.getClass().getSimpleName());
                    if (mopubAd != null) {
                        return renderMopubNative(mopubAd);
                    }
                case "NATIVE_STARTAPP":
                    MainApplication.logAds("NATIVE_STARTAPP", context.getClass().getSimpleName());
                    if (startAppAd != null) {
                        return renderStartAppAd(startAppAd);
                    }
                default:
                    break;
            }
            // Reached for "NATIVE_DEFAULT", an unknown source, or when each ad field on the
            // fall-through path is null.
            if (localAd != null) {
                MainApplication.logHomeAds("NATIVE_DEFAULT" + localAd.getId(), context.getClass().getSimpleName());
                return renderLocalAd(localAd);
            }
            return null;
        } catch (Throwable th) {
            MainApplication.logException(th);
        }
        return null;

    }

    /**
     * Loads only the local recommended app, synchronously, without the network chain; returns this
     * for chaining, or null when premium, when no app is found, or on error.
     */
    public NativeAdLoader prepareLocalAd() {
        if (adConfig.getPremium()) {
            return null;
        }

        try {
            Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": load localAd");
            localAd = PromoApi.getInstance().getRecommendedApp(context, false);
            if (localAd != null) {
                MainApplication.logAds("NATIVE ADS DEFAULT", context.getClass().getSimpleName());
                // Pointing adSource at the default makes getAdView skip the network cases and
                // render localAd.
                adSource = "NATIVE_DEFAULT";
                return this;
            } else {
                return null;
            }
        } catch (Exception e) {
            MainApplication.logException(e);
            return null;
        }
    }

    public void loadNative() {
        if (adConfig.getPremium()) {
            return;
        }

        Logger.verbose("NativeAds", "loadNative");
        // Restarting at 0 lets loadNextAd begin with step 1; adLoaded is not reset here.
        loadStep = 0;

        int adMode = (int) adConfig.getChooseNative();

        // Values 1 to 999 other than 100, 200 and 300 choose at random: nextInt(adMode + 1) yields
        // 0 to adMode, and only 0 picks 200. For adMode 4 that is a 1 in 5 chance of 200, for
        // adMode 1 an even chance.
        if (adMode > 0 && adMode < 1000) {
            if (adMode == 100 || adMode == 200 || adMode == 300) {
                chooseOrder = adMode;
            } else {
                Random r = new Random();
                chooseOrder = r.nextInt(adMode + 1) > 0 ? 100 : 200;
            }

        } else if (adMode > 100000 && adMode < 999999) {
            chooseOrder = adMode;
        } else {
            chooseOrder = 100;
        }
        loadNextAd();
    }

    /**
     * Mini and no-banner layouts need the banner-format facebook ad and the small admob layout;
     * every other type uses the banner mode.
     */
    public NativeAdLoader setLayoutType(LayoutType type) {
        this.layoutType = type;
        if (type.equals(LayoutType.MINI) || type.equals(LayoutType.NOBANNER)) {
            nativeMode = NativeMode.NATIVE_NO_BANNER;
        } else {
            nativeMode = NativeMode.NATIVE_BANNER;
        }
        return this;
    }

    @SuppressLint("SetTextI18n")
    private View renderAdmobView(UnifiedNativeAd nativeAd) {

        // The inflated root is cast to CardView, so both admob layouts need a CardView root.
        FrameLayout adView = (CardView) LayoutInflater.from(context).inflate(
                nativeMode.equals(NativeMode.NATIVE_NO_BANNER) ? com.jalrito.secret.gallery.R.layout.ad_admob_small : com.jalrito.secret.gallery.R.layout.ad_admob,
                null, false);


        // Each asset view is registered with the holder so the SDK can track clicks and
        // impressions on it.
        UnifiedNativeAdView adHolder = adView.findViewById(R.id.native_ad_view);

        adHolder.setMediaView(adHolder.findViewById(R.id.media_view));
        adHolder.setHeadlineView(adHolder.findViewById(R.id.primary));
        adHolder.setBodyView(adHolder.findViewById(R.id.body));
        adHolder.setCallToActionView(adHolder.findViewById(R.id.cta));
        adHolder.setIconView(adHolder.findViewById(com.mopub.mobileads.R.id.icon));
        adHolder.setStarRatingView(adHolder.findViewById(R.id.rating_bar));
        adHolder.setAdvertiserView(adHolder.findViewById(R.id.secondary));

        ((TextView) adHolder.getHeadlineView()).setText(nativeAd.getHeadline());
        // The small layout may lack a body view, so it is filled only when present.
        if (adHolder.getBodyView() != null) {
            ((TextView) adHolder.getBodyView()).setText(nativeAd.getBody());
        }
        ((Button) adHolder.getCallToActionView()).setText(nativeAd.getCallToAction());

        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is made invisible and keeps its space, while a missing rating or
        // advertiser is removed with GONE.
        if (icon == null) {
            adHolder.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adHolder.getIconView()).setImageDrawable(icon.getDrawable());
            adHolder.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adHolder.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adHolder.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adHolder.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adHolder.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adHolder.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adHolder.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attaches the ad after every asset view is set and filled.
        adHolder.setNativeAd(nativeAd);

        return adView;
    }

    /**
     * Mini and no-banner layouts are supported only in no-banner mode, every other layout only in
     * banner mode; setLayoutType always leaves the pair supported.
     */
    public boolean isLayoutSupported(LayoutType layoutType) {
        if (layoutType.equals(LayoutType.MINI) || layoutType.equals(LayoutType.NOBANNER)) {
            return nativeMode.equals(NativeMode.NATIVE_NO_BANNER);
        } else {
            return nativeMode.equals(NativeMode.NATIVE_BANNER);
        }
    }

    /**
     * Releases whichever network ads are held; facebook views are unregistered before destroy, the
     * startapp ad is only unregistered, and the local ad needs nothing.
     */
    public void destroyAds() {
        if (admobAd != null) {
            admobAd.destroy();
        }
        if (facebookAd != null) {
            facebookAd.unregisterView();
            facebookAd.destroy();
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.unregisterView();
            facebookBannerAd.destroy();
        }
        if (mopubAd != null) {
            mopubAd.destroy();
        }
        if (startAppAd != null) {
            startAppAd.unregisterView();
        }
    }

    /**
     * The view comes from the SDK's 100-high banner template with the app's ad colours, wrapped in
     * a full-width NativeAdLayout that takes its content's height.
     */
    private View renderFacebookBanner(NativeBannerAd ad) {
        NativeAdViewAttributes attributes = new NativeAdViewAttributes(context)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.light_theme_for_ad))
                .setTitleTextColor(ContextCompat.getColor(context, R.color.light_primary_text))
                .setDescriptionTextColor(ContextCompat.getColor(context, R.color.light_secondary_text))
                .setButtonColor(ContextCompat.getColor(context, R.color.light_primary_text))
                .setButtonTextColor(ContextCompat.getColor(context, R.color.google_play_color));
        // Create native ad view and register clickable view
        View adView = NativeBannerAdView.render(context, ad,
                NativeBannerAdView.Type.HEIGHT_100, attributes);
        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
        nativeAdLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAdLayout.addView(adView);
        return nativeAdLayout;
    }

    private View renderFacebookNative(NativeAd ad) {
        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes(context)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.light_theme_for_ad))
                .setTitleTextColor(ContextCompat.getColor(context, R.color.light_primary_text))
                .setDescriptionTextColor(ContextCompat.getColor(context, R.color.light_secondary_text))
                .setButtonColor(ContextCompat.getColor(context, R.color.light_primary_text))
                .setButtonTextColor(ContextCompat.getColor(context, R.color.google_play_color));
        View adView = NativeAdView.render(context, ad, viewAttributes);
        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
        // The full template gets a fixed height of 180 dp in landscape and 400 dp otherwise,
        // converted to pixels.
        int heightNative = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? FileUtils.dpToPx(180, context) : FileUtils.dpToPx(400, context);
        nativeAdLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightNative));
        nativeAdLayout.addView(adView);
        return nativeAdLayout;
    }

    @SuppressLint("SetTextI18n")
    public View renderMopubNative(com.mopub.nativeads.NativeAd ad) {
        try {
            // createAdView inflates the layout from the registered ViewBinder, renderAdView fills
            // it, and prepare registers it for tracking.
            View vNativeAdView = ad.createAdView(context, null);
            ad.renderAdView(vNativeAdView);
            ad.prepare(vNativeAdView);
            LinearLayout adChoisesLayout = vNativeAdView.findViewById(R.id.adChoicesLayout);
            ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                }

                @Override
                public void onClick(View view) {
                    MainApplication.logAdsClick("NATIVE_MOPUB", context.getClass().getSimpleName());
                    if (clickListener != null) {
                        clickListener.onAdClick();
                    }
                }
            });
            // Other layouts bind text to description, so the unused subTitle is hidden.
            if (!layoutType.equals(LayoutType.MINI) && !layoutType.equals(LayoutType.BANNER)) {
                vNativeAdView.findViewById(R.id.subTitle).setVisibility(View.GONE);
            }
            // The layout's ad-choices container is hidden in favour of the mopub privacy icon
            // bound in the ViewBinder.
            adChoisesLayout.setVisibility(View.GONE);
            vNativeAdView.findViewById(R.id.native_privacy_information_icon_image).setVisibility(View.VISIBLE);
            return vNativeAdView;
        } catch (Exception e) {
            // Any failure returns null, which getAdView passes on to its caller.
            MainApplication.logException(e);
            return null;
        }
    }

    @SuppressLint("SetTextI18n")
    public View renderLocalAd(final RecommendApp recommendApp) {
        // The root of every layout from getLayoutResId must be a FrameLayout for this cast.
        FrameLayout adView = (FrameLayout) LayoutInflater.from(context).inflate(
                getLayoutResId(),
                null, false);
        // Tapping the card opens the app's store page, the same as the install button below.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.logHomeAdsClick(recommendApp.getId(), context.getClass().getSimpleName());
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + recommendApp.getId()));
                    // A new-task flag lets the start work when the context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {

                    // When no app handles the market scheme, the same page is opened over https; a
                    // second failure is ignored.
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception ex) {

                    }

                }

                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }
        });
        AdViewHolder viewHolder = new AdViewHolder(adView);
        Logger.verbose("NativeAds", "recommendApp.getTitle()" + recommendApp.getTitle());
        viewHolder.titleView.setText(recommendApp.getTitle());
        // Optional views are filled only when the chosen layout has them.
        if (viewHolder.descriptionView != null) {
            viewHolder.descriptionView.setText(recommendApp.getDescription());

        }

        // An image load error is logged so the text still shows.
        try {
            if (viewHolder.iconView != null) {
                Glide.with(context).load(recommendApp.getUrlIcon()).into(viewHolder.iconView);

            }

            if (viewHolder.bannerView != null) {
                Glide.with(context).load(recommendApp.getUrlBanner()).into(viewHolder.bannerView);
            }
        } catch (Exception e) {
            Logger.error("NativeAds", FileUtils.stackTraceToString(e));
        }
        if (viewHolder.installButton != null) {
            viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApplication.logHomeAdsClick(recommendApp.getId(), context.getClass().getSimpleName());
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + recommendApp.getId()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {

                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception ex) {

                        }

                    }

                    if (clickListener != null) {
                        clickListener.onAdClick();
                    }
                }
            });
        }
        LinearLayout adChoisesLayout = adView.findViewById(R.id.adChoicesLayout);
        // When the layout has an ad-choices container, the icon is added as its first child.
        if (adChoisesLayout != null) {
            ImageView adChoisesImageView = new ImageView(context);
            adChoisesImageView.setImageResource(R.drawable.ad_choices_icon_16x16);
            adChoisesLayout.addView(adChoisesImageView, 0);
        }
        // Records the promoted app so loadStartApp skips the same package later.
        if (recommendApp.getId() != null) {
            adConfig.addAdId(recommendApp.getId());
        }
        return adView;
    }

    @SuppressLint("SetTextI18n")
    public View renderStartAppAd(final NativeAdDetails nativeAdDetails) {
        // Unlike renderLocalAd, the rating bar, title and ad-choices container are used without
        // null checks; a layout lacking one throws and getAdView returns null.
        FrameLayout adView = (FrameLayout) LayoutInflater.from(context).inflate(
                getLayoutResId(),
                null, false);
        AdViewHolder viewHolder = new AdViewHolder(adView);

        viewHolder.titleView.setText(nativeAdDetails.getTitle());
        if (viewHolder.descriptionView != null) {
            viewHolder.descriptionView.setText(nativeAdDetails.getDescription());

        }
        // The rating bar is shown only for startapp ads.
        viewHolder.ratingBar.setRating(nativeAdDetails.getRating());
        viewHolder.ratingBar.setVisibility(View.VISIBLE);
        try {
            if (viewHolder.bannerView != null) {
                Glide.with(context).load(nativeAdDetails.getImageUrl()).into(viewHolder.bannerView);
            }
            // The icon load is unguarded, but any error inside this try is swallowed.
            Glide.with(context).load(nativeAdDetails.getSecondaryImageUrl()).into(viewHolder.iconView);
        } catch (Exception e) {

        }
        if (viewHolder.installButton != null) {
            // The empty listener leaves the button's click to the SDK registration below.
            viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        LinearLayout adChoisesLayout = adView.findViewById(R.id.adChoicesLayout);
        {
            ImageView adChoisesImageView = new ImageView(context);
            adChoisesImageView.setImageResource(R.drawable.ad_choices_icon_16x16);
            adChoisesLayout.addView(adChoisesImageView, 0);
        }
        Logger.verbose("NativeAds", context.getClass().getSimpleName() + ": Display Native startapp");
        // The package name is kept as the view's tag.
        adView.setTag(nativeAdDetails.getPackacgeName());
        // Hands the view and its clickable children to the SDK for impression and click handling.
        nativeAdDetails.registerViewForInteraction(adView, Arrays.asList(viewHolder.installButton, viewHolder.titleView, viewHolder.bannerView, viewHolder.iconView));
        return adView;

    }

    /**
     * Set the listener before loading: the loaders store a delivered ad only when a listener
     * exists, so without it getAdView falls back to the local ad.
     */
    public NativeAdLoader setLoadListener(AdLoadListener loadListener) {
        this.loadListener = loadListener;
        return this;
    }

    /**
     * MINI and NOBANNER pair with the no-banner mode; FULL, BANNER and BANNER2 with the banner
     * mode.
     */
    public enum LayoutType {
        FULL,
        NOBANNER,
        MINI,
        BANNER, BANNER2
    }

    private enum NativeMode {
        NATIVE_NO_BANNER,
        NATIVE_BANNER
    }

    /**
     * reliable is false only when loadLocal finds no app, and then ads is null.
     */
    public interface AdLoadListener {
        void onAdReady(NativeAdLoader ads, boolean reliable);
    }

    public interface AdClickListener {
        void onAdClick();
    }

    /**
     * Looks up the shared asset views by id; any of them is null when the inflated layout lacks
     * that id, and the install button gets the app's button style.
     */
    public class AdViewHolder {
        public ImageView iconView;
        public ImageView bannerView;
        public RatingBar ratingBar;
        public TextView titleView;
        public TextView descriptionView;
        public TextView installButton;

        public AdViewHolder(View main) {
            this.iconView = main.findViewById(com.mopub.mobileads.R.id.icon);
            this.bannerView = main.findViewById(R.id.banner);
            this.ratingBar = main.findViewById(R.id.rating);
            this.descriptionView = main.findViewById(R.id.description);

            this.installButton = main.findViewById(R.id.install);
            if (this.installButton != null) {
                ViewUtils.applyButtonStyle(context, installButton);
            }

            this.titleView = main.findViewById(com.mopub.mobileads.R.id.title);

        }
    }
}
