/*
 * Exercises the settings screen through its preference list. open() builds the activity and finds
 * the settings fragment, and click() taps a preference's row the way a user does. The tests cover
 * the backup made and removed by advanced protection, turning protection off, the PIN and recovery
 * e-mail screens, theme and language choices that restart the screen, the translation page, and
 * when and how the ad choice is offered. The consent.eea property and the default locale are put
 * back after each test because both outlive it in the JVM.
 */
package com.jalrito.secret.gallery.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import app.gallery.files.HideFileManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
    /**
     * Where the settings backup is kept; the protection tests check that it appears and
     * disappears.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(), HideFileManager.videoDir + "/encrypt");
    /**
     * Taken before any test changes the default locale, so restore() and the automatic-language
     * test can compare against the system language.
     */
    private final Locale locale = Locale.getDefault();
    private SettingActivity activity;
    private SettingFragment fragment;

    @After
    public void restore() {
        System.clearProperty("consent.eea");
        Locale.setDefault(locale);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // The settings fragment sits in setting_container and is found through the activity's
        // getFragmentManager().
        fragment = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.setting_container);
    }

    private void open() {
        open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** Clicks the preference's row in the settings list. */
    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object; performItemClick runs the
            // list's item handler, which is how the preference reacts to a tap.
            if (adapter.getItem(i) == pref(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // A key with no row, such as a preference removed from the screen, fails the test with the
        // key as its message.
        fail(key);
    }

    @Test
    public void advancedProtectionSavesThenDeletesTheBackup() {
        backup.getParentFile().mkdirs();
        open();
        // The first click turns advanced protection on and writes the backup; the second turns it
        // off and deletes it.
        click("advanced_password_protection");
        assertTrue(backup.isFile());
        click("advanced_password_protection");
        assertFalse(backup.exists());
    }

    @Test
    public void protectionOffDisablesThePasswordOptionsAndDropsTheBackup() {
        backup.getParentFile().mkdirs();
        open();
        click("advanced_password_protection");
        assertTrue(pref("password").isEnabled());
        assertEquals("Change PIN ***", pref("password").getTitle().toString());

        // Protection starts on, so one click turns it off; this disables the three password
        // options and removes the backup.
        click("password_protection");

        assertFalse(settings.getPasswordProtection());
        assertFalse(pref("password").isEnabled());
        assertFalse(pref("recovery_email").isEnabled());
        assertFalse(pref("advanced_password_protection").isEnabled());
        assertFalse(backup.exists());
    }

    @Test
    public void passwordAndRecoveryEmailOpenTheirScreens() {
        open();
        click("password");
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), password.intent.getComponent().getClassName());
        assertEquals("SETTING_SET_PASSWORD", password.intent.getStringExtra("INTENT_LOCK_MODE"));
        // The PIN screen is started for a result with request code 123; for the e-mail screen only
        // the class and mode are checked.
        assertEquals(123, password.requestCode);

        click("recovery_email");
        ShadowActivity.IntentForResult email = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecoveryEmail.class.getName(), email.intent.getComponent().getClassName());
        assertEquals("SETTING_RECOVERY_EMAIL", email.intent.getStringExtra("INTENT_LOCK_MODE"));
    }

    @Test
    public void pickedColourBecomesTheThemeAndTheScreenRestarts() {
        open();
        click("theme");
        // The colour chooser is a dialog fragment found by its tag in the support fragment
        // manager; grid cell 3 is tapped, then confirmed.
        ColorChooserDialog chooser = ColorChooserDialog.findVisible(activity.getSupportFragmentManager(), "[MD_COLOR_CHOOSER]");
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        GridView grid = dialog.getCustomView().findViewById(R.id.md_grid);
        grid.getAdapter().getView(3, null, grid).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The stored theme is the index of the picked cell, and the screen restarts itself with
        // INTENT_CLEAR_ACTIVITY set.
        assertEquals(3, settings.getCurrentTheme());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("INTENT_CLEAR_ACTIVITY", false));
    }

    @Test
    public void chosenLanguageIsStoredAndAppliedOnRestart() {
        open();
        click("language_setting");
        // Item 5 of the language list is stored as the code de.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        shadowOf(getMainLooper()).idle();

        assertEquals("de", settings.getLanguage());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), restart.getComponent().getClassName());
        // Only the CLEAR_TASK bit is compared, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Opening the restart intent applies the stored language to the new activity's
        // configuration and selects entry 5 in the list.
        open(restart);
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("5", ((android.preference.ListPreference) pref("language_setting")).getValue());
        // The task was cleared: back opens the main screen again.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back to automatic in the same process: the system's language, not the one chosen before. */
    @Test
    public void automaticAfterAChosenLanguageIsTheSystemLanguage() {
        open();
        // Picks item 5, then item 0; each pick restarts the screen, and the next round runs on the
        // restarted activity.
        for (int item : new int[] {5, 0}) {
            click("language_setting");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            shadowOf(getMainLooper()).idle();
            open(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals("auto", settings.getLanguage());
        // Automatic brings back the locale from before the test, not the one picked in the first
        // round.
        assertEquals(locale.getLanguage(), activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void helpTranslateOpensTheProjectPage() {
        open();
        click("help_translate");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://translate.example/collaboration/project?id=73400", browser.getDataString());
    }

    @Test
    public void adChoiceIsOfferedOnlyToNonPremiumUsersWhereConsentIsRequired() {
        open();
        // Without consent.eea the option is absent; with it set, premium users still don't get it,
        // and the others do.
        assertNull(pref("preference_ad_choice"));
        System.setProperty("consent.eea", "true");
        settings.setPremium(true);
        open();
        assertNull(pref("preference_ad_choice"));
        settings.setPremium(false);
        open();
        assertTrue(pref("preference_ad_choice") != null);
    }

    @Test
    public void adChoiceOptOutConfirmsThenReopensTheConsentForm() {
        System.setProperty("consent.eea", "true");
        // Stored personalised consent makes the box start checked.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        open();
        CheckBoxPreference adChoice = (CheckBoxPreference) pref("preference_ad_choice");
        assertTrue(adChoice.isChecked());

        // Cancel: the box shows the stored consent again.
        click("preference_ad_choice");
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The click clears the box at once, before the dialog is answered.
        assertFalse(adChoice.isChecked());
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(adChoice.isChecked());
        assertFalse(confirm.isShowing());

        // OK: the consent form opens; choosing non-personalised ads clears the box.
        click("preference_ad_choice");
        confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(confirm.isShowing());
        // The idle lets the consent form appear as an alert dialog; its negative button is the
        // non-personalised choice, which is stored and leaves the box cleared.
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(adChoice.isChecked());
        assertEquals(ConsentStatus.NON_PERSONALIZED,
                ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());
    }
}
