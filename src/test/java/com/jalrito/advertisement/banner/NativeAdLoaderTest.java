/*
 * Checks that NativeAdLoader loads an AdMob ad and renders it into the chosen layout. Remote
 * Config is reset to "{}" before each test so the default order is used.
 */
package com.jalrito.advertisement.banner;

import static com.jalrito.advertisement.banner.AdTestSupport.remoteConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrito.secret.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private AppCompatActivity activity;
    /**
     * Set by the load listener; JUnit makes a new instance per test, so it starts null each time.
     */
    private NativeAdLoader readyLoader;

    @Before
    public void setUp() throws IOException {
        remoteConfig("{}");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Builds a loader for the layout, loads, idles the main looper so the ready callback runs, and
     * checks the callback reported this same loader.
     */
    private NativeAdLoader load(NativeAdLoader.LayoutType layoutType) {
        NativeAdLoader loader = new NativeAdLoader(activity).setLayoutType(layoutType)
                .setLoadListener(new NativeAdLoader.AdLoadListener() {
                    @Override
                    public void onAdReady(NativeAdLoader ads, boolean reliable) {
                        readyLoader = ads;
                    }
                });
        loader.loadNative();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loader, readyLoader);
        return loader;
    }

    @Test
    public void rendersTheLoadedAdmobAd() {
        NativeAdLoader loader = load(NativeAdLoader.LayoutType.BANNER2);
        TextView headline = loader.getAdView().findViewById(R.id.primary);
        // The BANNER2 layout's primary text view shows the loaded ad's headline, "Ad".
        assertEquals("Ad", headline.getText().toString());
    }
}
