/*
 * Checks which network fills a banner slot and that repeated loads leave one banner in it. Remote
 * Config is reset to "{}" before and after each test, so a choose_banner value from one test
 * cannot leak into the next. After each load the main looper is idled so queued load callbacks run
 * before the container is inspected.
 */
package com.jalrito.advertisement.banner;

import static com.jalrito.advertisement.banner.AdTestSupport.remoteConfig;
import static com.jalrito.advertisement.banner.AdTestSupport.unitId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {
    private Activity activity;
    private RelativeLayout container;

    @After
    public void tearDown() throws IOException {
        remoteConfig("{}");
    }

    @Before
    public void setUp() throws IOException {
        remoteConfig("{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        // The container gets a full-width, wrap-height layout inside the activity so the banner
        // has a parent on screen.
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Later loadAds load again, even one that starts with StartApp, but the slot keeps its one banner. */
    @Test
    public void putsOneBannerInItsContainer() throws IOException {
        BannerAdManager banner = new BannerAdManager(activity, container);
        banner.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        banner.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        unitId("startapp_banner", "startapp-unit");
        // The third load uses a StartApp unit id and an order starting with 4, yet an AdMob view
        // must remain the only child.
        remoteConfig("{\"choose_banner\": 412356}");
        banner.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void order200StartsWithFacebook() throws IOException {
        // With order 200 the first network tried is Facebook, so its AdView fills the slot.
        remoteConfig("{\"choose_banner\": 200}");
        new BannerAdManager(activity, container).loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
