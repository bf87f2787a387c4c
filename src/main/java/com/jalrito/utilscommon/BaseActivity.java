/*
 * Base activity that applies the saved theme style and locale before the superclass creates the
 * activity, and logs a screen view under the class's simple name. setupToolbar colours the status
 * and navigation bars and the toolbar from the same theme. Call it only after the layout is set,
 * since it looks the toolbar up by id.
 */
package com.jalrito.utilscommon;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;

public class BaseActivity extends AppCompatActivity {

    protected ThemeManager theme;
    protected Toolbar toolbar;
    protected AppSettings preferences;

    private Context appContext;

    /**
     * The bar colours need API 21 or higher. A layout with no toolbar id leaves toolbar null, and
     * the toolbar steps are skipped. The theme field must already be set by onCreate, or the
     * colour lookups fail.
     */
    protected void setupToolbar(String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getPrimaryDarkColor());
            window.setNavigationBarColor(theme.getPrimaryDarkColor());
        }
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
            toolbar.setBackgroundColor(theme.getPrimaryColor());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        theme = ThemeManager.init(appContext);
        setTheme(theme.getThemeStyle());
        MainApplication.logScreenView(getClass().getSimpleName());
        theme.applyLocale(getBaseContext());
        super.onCreate(savedInstanceState);
    }

}
