package com.jalrito.secret.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.utilscommon.prefs.AppSettings;

import app.gallery.files.HideFileManager;
import app.gallery.files.SettingsStore;

/**
 * Launcher: prepares the first start, starts the ad SDKs, then opens the lock screen or, with
 * password protection off, the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = new AppSettings(this);
        if (settings.getFirstStart()) {
            // Restores the PIN and recovery e-mail of an earlier install, if a backup is present.
            SettingsStore.loadSettings(settings);
            HideFileManager.createNoMediaFiles(this);
            HideFileManager.createPhotoFolders(this);
            HideFileManager.createVideoFolders(this);
            settings.setFirstStart(false);
        }
        settings.initAds(this);
        if (new SessionManager(this).shouldShowLogin(settings)) {
            startActivity(new Intent(this, LockScreenActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
