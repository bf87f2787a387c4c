/*
 * Handles the Cancel button of the ad opt-out confirmation. It sets the ad-choice checkbox back to
 * the current consent state, which undoes the toggle the click made, and then closes the dialog.
 */
package com.jalrito.secret.gallery.ui;

import com.jalrito.advertisement.helper.AdHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class AdChoiceResetListener implements MaterialDialog.SingleButtonCallback {
    final SettingFragment fragment;

    AdChoiceResetListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        fragment.adChoicePref.setChecked(AdHelper.consent.hasConsent(fragment.getActivity().getApplicationContext()));
        dialog.dismiss();
    }
}
