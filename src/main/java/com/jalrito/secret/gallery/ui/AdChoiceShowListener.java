/*
 * Handles the OK button of the ad opt-out confirmation. It closes the dialog first and then has
 * the settings fragment run the consent flow again.
 */
package com.jalrito.secret.gallery.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class AdChoiceShowListener implements MaterialDialog.SingleButtonCallback {
    final SettingFragment fragment;

    AdChoiceShowListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        fragment.showAdConsent();
    }
}
