// Stand-in for Firebase Remote Config (not served here): values come from a local JSON file.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * fetch() reads the key/value pairs of the JSON object in the file named by the system property
 * remote.config.file; activateFetched() makes them the current values.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String CONFIG_FILE_PROPERTY = "remote.config.file";
    private static FirebaseRemoteConfig instance;

    private Map<String, String> activeValues = Collections.emptyMap();
    /** Values from the last successful fetch not yet activated; null when there are none. */
    private Map<String, String> fetchedValues;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * With no file named, nothing is fetched and the task still succeeds. A file that cannot be
     * read or is not a JSON object makes the task fail.
     */
    public Task<Void> fetch() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return new FetchTask(true);
        }
        try {
            Map<String, String> values = readValues(path);
            synchronized (this) {
                fetchedValues = values;
            }
            return new FetchTask(true);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "fetch from " + path + " failed", e);
            return new FetchTask(false);
        }
    }

    /** Returns false when there were no fetched values to activate. */
    public synchronized boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues = fetchedValues;
        fetchedValues = null;
        return true;
    }

    /** "" when the key is unset. */
    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    /** 0 when the key is unset or its value is not a whole number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Each member of the top-level object is a value; arrays and objects keep their JSON text. */
    private static Map<String, String> readValues(String path) throws IOException, JSONException {
        JSONObject json = new JSONObject(readText(path));
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value != JSONObject.NULL) {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }

    private static String readText(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    /** The file is read inside fetch(), so the task is already complete when it is returned. */
    private static class FetchTask extends Task<Void> {
        private final boolean successful;

        FetchTask(boolean successful) {
            this.successful = successful;
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public Task<Void> addOnCompleteListener(final OnCompleteListener<Void> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(FetchTask.this);
                }
            });
            return this;
        }
    }
}
