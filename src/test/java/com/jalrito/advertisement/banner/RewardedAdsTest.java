/*
 * Checks RewardedAds: the dialog it opens, which network serves the ad, and what is recorded once
 * the ad was watched. Remote Config is reset before and after each test. The listener appends
 * "source amount" to rewards, so one test can collect several grants in order.
 */
package com.jalrito.advertisement.banner;

import static com.jalrito.advertisement.banner.AdTestSupport.adEvents;
import static com.jalrito.advertisement.banner.AdTestSupport.remoteConfig;
import static com.jalrito.advertisement.banner.AdTestSupport.unitId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {
    private AppCompatActivity activity;
    private final List<String> rewards = new ArrayList<>();

    @After
    public void tearDown() throws IOException {
        remoteConfig("{}");
    }

    @Before
    public void setUp() throws IOException {
        remoteConfig("{}");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Opens the dialog, waits for the ads to load and presses its OK button. */
    private void requestAndWatch(String title) {
        RewardedAds ads = new RewardedAds(activity).setRewardListener(new RewardedAds.RewardListener() {
            @Override
            public void onRewardGranted(String source, int amount) {
                rewards.add(source + " " + amount);
            }
        });
        // A true result means the dialog was opened.
        assertTrue(ads.requestReward(title));
        shadowOf(Looper.getMainLooper()).idle();
        View ok = ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE);
        // After idling, the OK button must be enabled, which holds only once an ad is ready.
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requested id is offered as Unlock and marked rewarded once the ad was watched. */
    @Test
    public void grantsTheRewardOfTheWatchedAd() {
        requestAndWatch("Watch an ad to create a folder");
        // With the default order AdMob serves the ad and grants "reward" with amount 1.
        assertEquals(Collections.singletonList("reward 1"), rewards);
        assertEquals(1, adEvents("REWARDED_ADMOB"));
        assertEquals("Unlock", ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getText().toString());
        // The watched request is stored under "rewarded_id" followed by the dialog title, with the
        // value "ok".
        assertEquals("ok", PreferenceManager.getDefaultSharedPreferences(activity).getString("rewarded_idWatch an ad to create a folder", null));
    }

    /** Order 200 starts with Facebook and 300 with MoPub, although AdMob would load too. */
    @Test
    public void orderChoiceDecidesTheFirstNetwork() throws IOException {
        unitId("facebook_rewarded", "facebook-unit");
        // Facebook and MoPub get unit ids so that they can load, which leaves the order as the
        // only choice.
        unitId("mopub_reward", "mopub-unit");
        remoteConfig("{\"choose_rewarded\": 200}");
        requestAndWatch("first");
        remoteConfig("{\"choose_rewarded\": 300}");
        requestAndWatch("second");
        // Facebook reports its grant as "rewarded" and MoPub as "reward", each with amount 1, in
        // request order.
        assertEquals(Arrays.asList("rewarded 1", "reward 1"), rewards);
        assertEquals(1, adEvents("REWARDED_FACEBOOK"));
        assertEquals(1, adEvents("REWARDED_MOPUB"));
    }
}
