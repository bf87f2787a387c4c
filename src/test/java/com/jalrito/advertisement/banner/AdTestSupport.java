package com.jalrito.advertisement.banner;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Set-up shared by the ad tests: Remote Config values, stored ad unit ids, logged ad events. */
final class AdTestSupport {

    private AdTestSupport() {
    }

    /** Makes json the active Remote Config ("{}" for none: it outlives a test). */
    static void remoteConfig(String json) throws IOException {
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());
        FirebaseRemoteConfig.getInstance().fetch();
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /** Stores an ad unit id as AppSettings reads it; "" makes that network fail to load. */
    static void unitId(String key, String id) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, id).commit();
    }

    /** How many "Ads" analytics events were logged for this ad id. */
    static int adEvents(String id) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            if (item.type == Log.INFO && item.msg.startsWith("Ads {name=" + id + ",")) count++;
        }
        return count;
    }
}
