/*
 * Process-wide setup. On start it registers Firebase Analytics and Crashlytics, resets the
 * session, applies the saved locale and opens the local database, whose DaoSession the app reads
 * through getDaoSession. The static helpers send errors to Logger and Crashlytics. They send named
 * custom events and screen views to Answers, and every ad and action helper funnels into
 * logAdsWithPosition.
 */
package com.jalrito.utilscommon;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrito.advertisement.banner.SessionManager;
import app.storage.FileUtils;
import com.jalrito.secret.gallery.db.DaoMaster;
import com.jalrito.secret.gallery.db.DaoSession;
import com.jalrito.utilscommon.helper.Logger;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends MultiDexApplication {

    private SessionManager sessionManager;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        sessionManager = new SessionManager(getApplicationContext());
        // logout runs on each new SessionManager every time the process starts, before any
        // activity is created.
        sessionManager.logout();

        Fabric.with(this, new Crashlytics());

        ThemeManager.init(getApplicationContext()).applyLocale(getBaseContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initDatabase();
    }

    private void initDatabase() {
        // Opens the named database file, creating it if needed, on the main thread during startup.
        // The session built from it is kept for the life of the process.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "com.jalrito.secret.gallery-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public static void logException(Throwable ex) {
        Logger.error("com.jalrito.secret.gallery", FileUtils.stackTraceToString(ex));
        Crashlytics.logException(ex);
    }

    /**
     * Sets title and details as the Crashlytics keys "title" and "message" before logging, so they
     * are recorded together with this exception.
     */
    public static void logExceptionWithDetails(Throwable ex, String title, String details) {
        Logger.error("com.jalrito.secret.gallery", FileUtils.stackTraceToString(ex));
        Crashlytics.setString("title", title);
        Crashlytics.setString("message", details);
        Crashlytics.logException(ex);
    }

    public static void logAction(String content) {
        logAdsWithPosition("Action", content, "");
    }

    public static void logAds(String id, String repository) {
        logAdsWithPosition("Ads", id, repository + " - " + id);
    }

    public static void logAdsClick(String id, String repository) {
        logAdsWithPosition("AdsClick", id, repository + " - " + id);
    }

    public static void logHomeAds(String id, String repository) {
        logAdsWithPosition("HomeAds", id, repository + " - " + id);
    }

    public static void logHomeAdsClick(String id, String repository) {
        logAdsWithPosition("HomeAdsClick", id, repository + " - " + id);
    }

    public static void logScreenView(String screenView) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(screenView).putContentType("Screenview").putContentId("Screenview"));
    }

    /**
     * Sends a custom event named by id, carrying the attributes "name" and "posision". For
     * example, logAds("x", "home") sends event "Ads" with name "x" and posision "home - x", while
     * logAction passes an empty posision.
     */
    public static void logAdsWithPosition(String id, String repository, String posision) {
        Answers.getInstance().logCustom(new CustomEvent(id).putCustomAttribute("name", repository).putCustomAttribute("posision", posision));
    }

    public static void logError(String content) {
        Answers.getInstance().logCustom(new CustomEvent("Error").putCustomAttribute("name", content));
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
