/*
 * Starts the splash screen, which finishes at once, and checks where it leads. On a first start
 * with a backup on storage, it restores the PIN and recovery address, creates the hidden folder
 * tree and opens the lock screen. With protection off it opens the main screen. Both paths count
 * one app open.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.gallery.files.HideFileManager;
import app.gallery.files.SettingsStore;
import app.storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

    private Intent start() {
        // setup() runs the splash through resume; the splash must already be finishing, and the
        // intent of the screen it started is returned.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartRestoresBackupCreatesFoldersAndOpensLockScreen() {
        // A device with storage, and on it a backup left by an earlier install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        StorageUtils.refreshVolumes(RuntimeEnvironment.getApplication());
        // The backup is kept under the video dir, so that dir is made before the settings are
        // saved.
        new File(Environment.getExternalStorageDirectory(), HideFileManager.videoDir).mkdirs();
        settings.setPassword("4321");
        settings.setEmailRecoveryPassword("me@example.com");
        // The backup is written from these values, then the preferences are cleared, so only the
        // backup can restore them.
        SettingsStore.saveSettings(settings);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();

        Intent next = start();

        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4321", settings.getPassword());
        assertEquals("me@example.com", settings.getEmailRecoveryPassword());
        // The start is recorded: the first-start flag turns false and the open count reaches 1.
        assertFalse(settings.getFirstStart());
        assertEquals(1, settings.getCountOpenApp());
        String volume = Environment.getExternalStorageDirectory().getPath();
        // The hidden root gets a .nomedia file, and default photo and video folders are made on
        // the volume.
        assertTrue(new File(volume, HideFileManager.hideDirName + "/.nomedia").isFile());
        assertTrue(new File(volume, HideFileManager.photoDir + "/Private Photos").isDirectory());
        assertTrue(new File(volume, HideFileManager.videoDir + "/Movies").isDirectory());
    }

    @Test
    public void protectionOffOpensMainScreen() {
        // Not a first start, and protection is off in the default preferences, so the splash skips
        // the lock screen.
        settings.setFirstStart(false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppSettings.SecurePrefsKey.PASSWORD_PROTECTION, false).commit();

        Intent next = start();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, settings.getCountOpenApp());
    }
}
