/*
 * Checks InterstitialAdManager's load sequence across networks and the SessionManager limits on
 * showing and reloading. Remote Config and the StartApp SDK are reset before and after each test.
 * The listener counts ready and closed ads into fields. idle advances the main looper's clock so
 * delayed work runs. An empty unit id makes that network fail, which moves the sequence to the
 * next one.
 */
package com.jalrito.advertisement.banner;

import static com.jalrito.advertisement.banner.AdTestSupport.adEvents;
import static com.jalrito.advertisement.banner.AdTestSupport.remoteConfig;
import static com.jalrito.advertisement.banner.AdTestSupport.unitId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private Activity activity;
    private SessionManager session;
    private int loaded;
    private int closed;

    @After
    public void tearDown() throws IOException {
        remoteConfig("{}");
        // Initialising StartApp with nulls clears any app id a test set, so later tests start
        // without StartApp.
        StartAppSDK.init(null, null, false);
    }

    @Before
    public void setUp() throws IOException {
        remoteConfig("{}");
        StartAppSDK.init(null, null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        session = new SessionManager(activity);
    }

    private InterstitialAdManager newManager() {
        return new InterstitialAdManager(activity).setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdReady() {
                loaded++;
            }

            @Override
            public void onAdClosed() {
                closed++;
            }
        });
    }

    /**
     * Runs everything due on the main looper within the given number of seconds; idle(0) runs only
     * tasks due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** AdMob fails, Facebook loads and is shown; the session then holds the next ad back 20 s and reloads 45 s. */
    @Test
    public void loadsAlongSequenceAndShowsWithinSessionLimits() {
        unitId("admob_interstitial", "");
        InterstitialAdManager ads = newManager();
        ads.startAdSequence();
        idle(0);
        assertEquals(1, loaded);
        assertTrue(ads.canShow(session));

        ads.showAd();
        // The session starts at this clock time; the 20 s and 45 s limits below count from here.
        session.startSession();
        idle(0);
        assertEquals(1, closed);
        assertEquals(1, adEvents("INTERSTITIAL_FACEBOOK"));

        ads.startAdSequence();
        idle(1);
        assertEquals(2, loaded);
        // One second after the session start the next ad is loaded but held back.
        assertFalse(ads.canShow(session));
        idle(19);
        // At 20 s after the session start, showing is allowed again.
        assertTrue(ads.canShow(session));

        ads.showAd();
        ads.reloadIfIdle(session);
        idle(24);
        // At 44 s no reload has happened yet.
        assertEquals(2, loaded);
        idle(1);
        ads.reloadIfIdle(session);
        idle(0);
        // At 45 s reloadIfIdle loads again, so the ready count reaches 3.
        assertEquals(3, loaded);
    }

    /** StartApp as the last network of the fixed order, and as the first digit of a six-digit order. */
    @Test
    public void startAppStepLoadsWithoutEndingTheSequence() throws IOException {
        StartAppSDK.init(activity, "startapp-app", false);
        unitId("startapp_interstitial", "startapp-unit");
        unitId("admob_interstitial", "");
        unitId("facebook_interstitial", "");
        unitId("mopub_interstitial", "");
        // Every unit id except StartApp's is empty, so only StartApp can load along the fixed
        // order.
        InterstitialAdManager fixedOrder = newManager();
        fixedOrder.startAdSequence();
        idle(0);

        remoteConfig("{\"choose_interstitial\": 411111}");
        unitId("admob_interstitial", "admob-unit");
        InterstitialAdManager digitOrder = newManager();
        // AdMob has a unit id again, yet order 411111 starts with StartApp.
        digitOrder.startAdSequence();
        idle(0);

        assertEquals(2, loaded);
        // Both managers were ready and neither reached the end of its sequence without an ad.
        assertEquals(0, adEvents("Interstitial NoThing"));
        digitOrder.showAd();
        idle(0);
        assertEquals(1, adEvents("INTERSTITIAL_STARTAPP"));
        assertEquals(1, closed);
    }
}
