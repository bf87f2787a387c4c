/*
 * Checks which app PromoApi recommends from a Remote Config list. setUp installs one package and
 * syncs six candidates, and only com.example.weather is free of every exclusion. The others are
 * the app itself, one related to it, one installed, one banned and one recorded as shown. tearDown
 * syncs an empty config and clears the property, so no candidates carry over into other tests.
 * Both tests go through the shared PromoApi instance.
 */
package com.jalrito.utilscommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalrito.utilscommon.prefs.AppSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes json as the Remote Config file and syncs it the app's way. */
    private static void syncRemoteConfig(String json) throws IOException {
        // Each sync gets its own temp file, removed when the JVM exits.
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());
        PromoApi.getInstance().syncRemoteConfig();
        // Runs any tasks the sync posted to the main looper, so the next recommendation request
        // sees the new config.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws IOException {
        String self = app.getPackageName();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        syncRemoteConfig("{\"recommend_app_json\": ["
                + "{\"id\": \"" + self + "\"},"
                + "{\"id\": \"com.example.related\"},"
                + "{\"id\": \"com.example.installed\"},"
                + "{\"id\": \"com.example.banned\", \"bannedApp\": true},"
                + "{\"id\": \"com.example.shown\"},"
                + "{\"id\": \"com.example.weather\"}],"
                + "\"relate_app_json\": [{\"apps\": [\"" + self + "\", \"com.example.related\"]}]}");
    }

    @After
    public void tearDown() throws IOException {
        syncRemoteConfig("{}");
        System.clearProperty("remote.config.file");
    }

    @Test
    public void picksFromRemoteConfigSkippingRelatedInstalledBannedAndShownApps() {
        // Records the shown candidate through the app's settings. Nothing else in setUp would
        // exclude this entry.
        new AppSettings(app).addAdId("com.example.shown");
        // Twenty calls, so a pick that only sometimes lands on weather would fail.
        for (int i = 0; i < 20; i++) {
            assertEquals("com.example.weather", PromoApi.getInstance().getRecommendedApp(app, true).getId());
        }
    }

    @Test
    public void offlineGivesNoApp() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the call with false is expected to return null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(PromoApi.getInstance().getRecommendedApp(app, false));
    }
}
