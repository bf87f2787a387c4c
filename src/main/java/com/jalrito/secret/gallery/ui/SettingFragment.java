/*
 * Builds the app's settings screen and gives each entry its action: ad consent, password
 * protection, theme color, recovery email, language and a translation link. onCreate inflates the
 * preference XML, looks up each preference by key and attaches listeners. At the end of onCreate,
 * and again on every shared-preference change while the fragment is resumed, updateEnabledState
 * makes the password entries follow the protection checkbox. showAdConsent and the two dialog
 * callbacks keep the ad-choice checkbox in step with the real consent state; the callbacks reach
 * it through the fragment reference they hold. Password-protection clicks decide whether
 * AppSettings are saved to SettingsStore or deleted from it.
 */
package com.jalrito.secret.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrito.advertisement.helper.AdHelper;
import com.jalrito.advertisement.consent.DualConsentCallback;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.ThemeManager;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import app.gallery.files.SettingsStore;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Preference passwordPref;
    private Preference themePref;
    private Preference recoveryEmailPref;
    private ListPreference languageList;
    private Preference helpTranslatePref;
    /**
     * Package-visible so AdChoiceResetListener and AdChoiceShowListener can set it. onCreate
     * removes it from the "general_settings" category for premium users, or when consent is not
     * required; in those cases it gets no click listener.
     */
    CheckBoxPreference adChoicePref;
    private CheckBoxPreference passwordProtectionPref;
    private CheckBoxPreference advancedPasswordPref;
    private ThemeManager themeManager;
    private AppSettings appSettings;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(toString(), "onActivityResult in Fragment");
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        themeManager = ThemeManager.init(getActivity());
        addPreferencesFromResource(R.xml.main_setting_preference);
        appSettings = new AppSettings(getActivity());

        // The lookup comes before the branch because both the removal path and the listener path
        // need this preference.
        adChoicePref = (CheckBoxPreference) getPreferenceScreen().findPreference("preference_ad_choice");
        if (appSettings.getPremium()) {
            final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("general_settings");
            preferenceCategory.removePreference(adChoicePref);
        } else {
            // The checkbox stays only when consent is required, and it starts checked exactly when
            // consent has already been given.
            if (AdHelper.consent.isConsentRequired(getActivity())) {
                adChoicePref.setChecked(AdHelper.consent.hasConsent(getActivity().getApplicationContext()));
                // By the time this runs the click has already toggled the box. A user who has
                // consented is asked to confirm the opt-out, while a user without consent goes
                // straight to the consent flow. Either way, the final checked state comes later
                // from the real consent result.
                adChoicePref.setOnPreferenceClickListener(pref -> {
                    if (AdHelper.consent.hasConsent(getActivity())) {
                        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                        dialogBuilder.title(R.string.preference_opt_out_confirmation_dialog_title);
                        dialogBuilder.content(R.string.preference_opt_out_confirmation_dialog_message);
                        dialogBuilder.contentGravity(GravityEnum.CENTER);
                        dialogBuilder.positiveText(android.R.string.ok);
                        dialogBuilder.negativeText(R.string.cancel);
                        dialogBuilder.onPositive(new AdChoiceShowListener(this));
                        dialogBuilder.onNegative(new AdChoiceResetListener(this));
                        // autoDismiss is off, so each button callback has to close the dialog
                        // itself.
                        dialogBuilder.autoDismiss(false);
                        dialogBuilder.show();
                    } else {
                        showAdConsent();
                    }
                    return false;
                });
            } else {
                final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("general_settings");
                preferenceCategory.removePreference(adChoicePref);
            }

        }

        // Both protection checkboxes share handlePasswordToggle, which reads their states after
        // the click has toggled them.
        passwordProtectionPref = (CheckBoxPreference) getPreferenceScreen().findPreference("password_protection");
        passwordProtectionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                handlePasswordToggle();
                return true;
            }
        });
        advancedPasswordPref = (CheckBoxPreference) getPreferenceScreen().findPreference("advanced_password_protection");
        advancedPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                handlePasswordToggle();
                return true;
            }
        });
        passwordPref = getPreferenceScreen().findPreference("password");
        themePref = getPreferenceScreen().findPreference("theme");
        themePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity activity = getActivity();
                // The color chooser opens only when the host is SettingActivity, because the
                // builder is shown on that activity. Anywhere else the click does nothing.
                if (activity instanceof SettingActivity) {
                    ColorChooserDialog.Builder builder =
                            new ColorChooserDialog.Builder(activity, R.string.theme);
                    builder.preselect(themeManager.getPrimaryColor());
                    // The choice is limited to ThemeManager's primary palette, with no custom
                    // color or alpha input. The current primary color is preselected.
                    builder.customColors(ThemeManager.getPrimaryColorArray(), null);
                    builder.allowUserColorInput(false);
                    builder.allowUserColorInputAlpha(false);
                    builder.accentMode(true);
                    builder.show(((SettingActivity) activity));
                }
                return false;
            }
        });

        passwordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openSetPassword();
                return false;
            }
        });
        recoveryEmailPref = getPreferenceScreen().findPreference("recovery_email");
        recoveryEmailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openRecoveryEmail();
                return false;
            }
        });

        languageList = (ListPreference) getPreferenceScreen().findPreference("language_setting");
        // Entries and entry values have to be filled in before the change listener can map a
        // selected value back to a language code.
        populateLanguages();
        languageList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Configuration config = getResources().getConfiguration();
                // current language item
                int selectedItem = Integer.parseInt((String) newValue);
                // The new value is an index string made by populateLanguages. For example, "2"
                // picks getLanguageCodes()[2], and that code is saved to AppSettings.
                appSettings.setLanguage(themeManager.getLanguageCodes()[selectedItem].toString());
                getActivity().getBaseContext().getResources().updateConfiguration(config, null);
                ///Cứ update configuration là phải tạo activity mới
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the current task, so SettingActivity
                // starts again from scratch and carries the INTENT_CLEAR_ACTIVITY extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("INTENT_CLEAR_ACTIVITY", true);
                getActivity().startActivity(intent);
                // Returning true lets the ListPreference keep the new index as its value.
                return true;
            }
        });
        helpTranslatePref = getPreferenceManager().findPreference("help_translate");
        helpTranslatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the translation project page in whatever app handles VIEW for that
                // address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.example/collaboration/project?id=73400"));
                startActivity(browserIntent);
                return true;
            }
        });
        // This runs last because it uses the password, recovery-email and protection preferences
        // looked up above.
        updateEnabledState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here, paired with registering it in onResume, means preference
        // changes only trigger updateEnabledState while the screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key triggers a refresh. For example, unchecking protection disables the password,
        // recovery-email and advanced entries.
        updateEnabledState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens LockScreenActivity in its set-password mode with request code 123. onActivityResult
     * here only logs and forwards the result.
     */
    public void openSetPassword() {
        Intent intent = new Intent(getActivity(), LockScreenActivity.class);
        intent.putExtra("INTENT_LOCK_MODE", "SETTING_SET_PASSWORD");
        startActivityForResult(intent, 123);
    }

    /**
     * Opens RecoveryEmail with request code 124, passing the recovery-email mode in the same extra
     * that the lock screen reads.
     */
    private void openRecoveryEmail() {
        Intent intent = new Intent(getActivity(), RecoveryEmail.class);
        intent.putExtra("INTENT_LOCK_MODE", "SETTING_RECOVERY_EMAIL");
        startActivityForResult(intent, 124);

    }

    /**
     * Package-private so the dialog callbacks can call it. It starts a consent request through a
     * new AdHelper, and when the callback arrives it checks the box exactly when consent is
     * available. That way the checkbox shows the outcome rather than the click.
     */
    final void showAdConsent() {
        AdHelper adHelper = new AdHelper(getActivity(), "YOUR_ADMOB_PUBLISHER_ID"
                , "https://policy.example/privacy", "", false, true);
        adHelper.requestConsent(new DualConsentCallback() {
            @Override
            public void onResult(boolean consentShown, boolean isConsentAvailable) {
                adChoicePref.setChecked(isConsentAvailable);
            }
        });
    }

    /**
     * Entries are the language names, and entry values are their positions as strings. With three
     * names the values are "0", "1" and "2": a missing stored value becomes "0", and a stored "5"
     * is clamped to "2".
     */
    private void populateLanguages() {
        CharSequence[] list = themeManager.getLanguageNames(getActivity());
        CharSequence[] indexes = new CharSequence[list.length];
        for (int i = 0; i < list.length; i++) {
            indexes[i] = String.valueOf(i);
        }
        languageList.setEntries(list);
        languageList.setEntryValues(indexes);
        if (languageList.getValue() == null) {
            languageList.setValue("0");
        }
        if (Integer.parseInt(languageList.getValue()) >= list.length) {
            languageList.setValue(String.valueOf(list.length - 1));
        }
    }

    /**
     * Enables the set-password, recovery-email and advanced entries only while protection is
     * checked. The title shows the stored password masked with one asterisk per character: a
     * 4-character password gives "****" formatted into R.string.password, and an empty password
     * gives an empty mask.
     */
    private void updateEnabledState() {
        passwordPref.setEnabled(passwordProtectionPref.isChecked());
        recoveryEmailPref.setEnabled(passwordProtectionPref.isChecked());
        advancedPasswordPref.setEnabled(passwordProtectionPref.isChecked());
        String s = "";
        for (int i = 0; i < appSettings.getPassword().length(); i++) {
            s = s + "*";
        }
        passwordPref.setTitle(getResources().getString(R.string.password, s));
    }

    /**
     * If both protection and advanced protection are checked, a fresh AppSettings snapshot is
     * saved. Every other combination deletes the stored settings.
     */
    private void handlePasswordToggle() {
        if (passwordProtectionPref.isChecked()) {
            if (advancedPasswordPref.isChecked()) {
                SettingsStore.saveSettings(new AppSettings(getActivity()));
            } else {
                SettingsStore.deleteSettings();
            }
        } else {
            SettingsStore.deleteSettings();
        }
    }
}
