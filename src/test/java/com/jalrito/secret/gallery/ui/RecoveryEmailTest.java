/*
 * Checks the recovery e-mail screen in its two modes. After a new PIN, it stores the trimmed
 * address, writes the settings backup when advanced protection is on, marks the session logged in
 * and opens the main screen. Opened from settings, it shows and replaces the stored address and
 * only finishes.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.gallery.files.HideFileManager;
import app.gallery.files.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class RecoveryEmailTest {

    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
    /**
     * Where the settings backup is kept; the tests check whether it exists and read it back.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(), HideFileManager.videoDir + "/encrypt");

    /**
     * Opens the screen in the given mode, types the address and taps save; every mode must finish
     * the screen.
     */
    private RecoveryEmail save(String mode, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecoveryEmail.class)
                .putExtra("INTENT_LOCK_MODE", mode);
        RecoveryEmail activity = Robolectric.buildActivity(RecoveryEmail.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.email_recovery)).setText(email);
        activity.findViewById(R.id.save_email).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void afterANewPinItSavesTheEmailAndTheBackupThenOpensMainScreen() {
        // The backup's folder must exist, and advanced protection is turned on in the default
        // preferences before the screen opens.
        backup.getParentFile().mkdirs();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppSettings.SecurePrefsKey.ADVANCED_PASSWORD_PROTECTION, true).commit();
        settings.setPassword("2468");

        RecoveryEmail activity = save("INIT_PASSWORD", " me@example.com ");

        // The spaces around the typed address are trimmed before it is stored.
        assertEquals("me@example.com", settings.getEmailRecoveryPassword());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new SessionManager(activity).isLoggedIn());
        // The backup holds the new PIN and e-mail.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // With the preferences cleared, only the backup can supply these two values.
        SettingsStore.loadSettings(settings);
        assertEquals("2468", settings.getPassword());
        assertEquals("me@example.com", settings.getEmailRecoveryPassword());
    }

    @Test
    public void fromSettingsItShowsTheStoredEmailAndOnlyReturns() {
        settings.setEmailRecoveryPassword("old@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecoveryEmail.class)
                .putExtra("INTENT_LOCK_MODE", "SETTING_RECOVERY_EMAIL");
        RecoveryEmail shown = Robolectric.buildActivity(RecoveryEmail.class, intent).setup().get();
        // In settings mode the field starts with the stored address.
        assertEquals("old@example.com", ((EditText) shown.findViewById(R.id.email_recovery)).getText().toString());

        RecoveryEmail activity = save("SETTING_RECOVERY_EMAIL", "new@example.com");

        assertEquals("new@example.com", settings.getEmailRecoveryPassword());
        // Null means this mode starts no further screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advanced protection is off: no backup is written.
        assertFalse(backup.exists());
    }
}
