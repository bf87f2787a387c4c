/*
 * Shows the stored recovery e-mail in a text field and, when the save button is tapped, writes the
 * trimmed text back through AppSettings and finishes. onCreate must run first, because saveEmail
 * uses the preferences object, the text field and the lock mode that onCreate sets up.
 */
package com.jalrito.secret.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.prefs.AppSettings;

import app.gallery.files.SettingsStore;

/**
 * Enters the e-mail that receives the PIN recovery code. After a new PIN (INIT_PASSWORD) it goes
 * on to the main screen; from the settings (SETTING_RECOVERY_EMAIL) it returns there.
 */
public class RecoveryEmail extends BaseActivity {

    private EditText emailInput;
    private String lockMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email);
        setupToolbar(getString(R.string.recovery_email));
        preferences = new AppSettings(getApplicationContext());
        // With no extra this is null, and saveEmail then only saves and finishes.
        lockMode = getIntent().getStringExtra("INTENT_LOCK_MODE");

        emailInput = findViewById(R.id.email_recovery);
        emailInput.setText(preferences.getEmailRecoveryPassword());
        findViewById(R.id.save_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEmail();
            }
        });
    }

    private void saveEmail() {
        preferences.setEmailRecoveryPassword(emailInput.getText().toString().trim());
        // With advanced protection on, the backup of PIN and e-mail follows the change.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(AppSettings.SecurePrefsKey.ADVANCED_PASSWORD_PROTECTION, false)) {
            SettingsStore.saveSettings(preferences);
        }
        if ("INIT_PASSWORD".equals(lockMode)) {
            new SessionManager(getApplicationContext()).markLoggedIn();
            Intent intent = new Intent(this, MainActivity.class);
            // Together these flags start MainActivity as the root of a fresh task, so the PIN
            // setup screens leave the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs in every mode; after INIT_PASSWORD it comes after the main screen has started.
        finish();
    }
}
