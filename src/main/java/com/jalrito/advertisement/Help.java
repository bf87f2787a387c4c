package com.jalrito.advertisement;

import android.os.Bundle;

import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.BaseActivity;

/**
 * The "Help & feedback" screen opened from the main menu: a page of help text.
 */
public class Help extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        setupToolbar(getString(R.string.help_feedback));
    }
}
