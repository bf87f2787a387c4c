package com.jalrito.secret.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.BaseActivity;

/**
 * Hosts SettingFragment under the toolbar and applies the colour picked in its theme chooser.
 */
public class SettingActivity extends BaseActivity implements ColorChooserDialog.ColorCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(getString(R.string.settings));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.setting_container, new SettingFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a restart that cleared the task (new language or theme) there is nothing to go back to,
     * so the main screen is opened again.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("INTENT_CLEAR_ACTIVITY", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int selectedColor) {
        theme.setThemeIndex(theme.indexOfTheme(selectedColor));
        // The theme is set in onCreate, so the screens restart in it.
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("INTENT_CLEAR_ACTIVITY", true);
        startActivity(intent);
    }

    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {
    }
}
