/*
 * Checks that SettingsStore keeps a backup of the PIN and recovery email outside the preferences.
 * After the preferences are wiped, loadSettings restores both values and clears the first-start
 * flag. Once the backup is deleted, loading falls back to the default PIN "123".
 */
package app.gallery.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void savedBackupRestoresPinAndRecoveryEmailOnlyWhileItExists() {
        Context context = RuntimeEnvironment.getApplication();
        // The video folder is created first so the backup has a folder to be written into.
        new File(Environment.getExternalStorageDirectory(), HideFileManager.videoDir).mkdirs();
        AppSettings settings = new AppSettings(context);
        settings.setPassword("4821");
        settings.setEmailRecoveryPassword("me@example.com");
        SettingsStore.saveSettings(settings);

        // Clearing the shared preferences leaves the backup as the only source for loadSettings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        SettingsStore.loadSettings(settings);
        assertEquals("4821", settings.getPassword());
        assertEquals("me@example.com", settings.getEmailRecoveryPassword());
        assertFalse(settings.getFirstStart());

        SettingsStore.deleteSettings();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        SettingsStore.loadSettings(settings);
        assertEquals("123", settings.getPassword());
    }
}
