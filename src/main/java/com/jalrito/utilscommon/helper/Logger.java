/*
 * Four level-named methods that log "tag: message" to Crashlytics under one fixed app tag. If the
 * Crashlytics call throws, they write the same text to android.util.Log at the same level.
 */
package com.jalrito.utilscommon.helper;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {

    public static void error(String tag, String message) {
        try {
            // Any exception from this call is caught and the text goes to Logcat instead, so a
            // logging failure does not reach the caller.
            Crashlytics.log(Log.ERROR, "com.jalrito.secret.gallery", tag + ": " + message);
        } catch (Exception e) {
            Log.e("com.jalrito.secret.gallery", tag + ": " + message);
        }
    }

    public static void debug(String tag, String message) {
        try {
            Crashlytics.log(Log.DEBUG, "com.jalrito.secret.gallery", tag + ": " + message);
        } catch (Exception e) {
            Log.d("com.jalrito.secret.gallery", tag + ": " + message);
        }
    }

    public static void info(String tag, String message) {
        try {
            Crashlytics.log(Log.INFO, "com.jalrito.secret.gallery", tag + ": " + message);
        } catch (Exception e) {
            Log.i("com.jalrito.secret.gallery", tag + ": " + message);
        }
    }

    public static void verbose(String tag, String message) {
        try {
            Crashlytics.log(Log.VERBOSE, "com.jalrito.secret.gallery", tag + ": " + message);
        } catch (Exception e) {
            Log.v("com.jalrito.secret.gallery", tag + ": " + message);
        }
    }

}
