/*
 * Sets the premium flag, then starts every kind of ad: banner, interstitial, native and rewarded.
 * It checks that none of them shows or reports anything. adsReady counts ready callbacks from both
 * the interstitial and the native loader.
 */
package com.jalrito.advertisement.banner;

import static com.jalrito.advertisement.banner.AdTestSupport.remoteConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PremiumAdsTest {
    private int adsReady;

    @Test
    public void premiumStopsEveryAd() throws IOException {
        remoteConfig("{}");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Premium is set before any manager is built, so each one sees it when it loads.
        new AppSettings(activity).setPremium(true);

        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        new BannerAdManager(activity, container).loadAds();
        InterstitialAdManager interstitial = new InterstitialAdManager(activity).setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdReady() {
                adsReady++;
            }

            @Override
            public void onAdClosed() {
            }
        });
        interstitial.startAdSequence();
        NativeAdLoader nativeAd = new NativeAdLoader(activity).setLoadListener(new NativeAdLoader.AdLoadListener() {
            @Override
            public void onAdReady(NativeAdLoader ads, boolean reliable) {
                adsReady++;
            }
        });
        nativeAd.loadNative();
        // The reward request is refused at once, so no dialog is opened.
        assertFalse(new RewardedAds(activity).requestReward("Watch an ad"));
        // Idling runs any queued loads; if one had been started, its callbacks would show up in
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, container.getChildCount());
        assertEquals(0, adsReady);
        assertFalse(interstitial.canShow(new SessionManager(activity)));
        // No native ad was loaded, so there is no view to show.
        assertNull(nativeAd.getAdView());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
