package com.jalrito.secret.gallery.ui;

import com.jalrito.advertisement.ads.AdHelper;

import d.b.a.b_2;
import d.b.a.f_2;

/**
 * Restores the ad-choice checkbox from the stored consent. The click has already toggled it before
 * the dialog appears.
 */
class AdChoiceResetListener implements f_2.n {
    final SettingFragment fragment;

    AdChoiceResetListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void a(f_2 dialog, b_2 which) {
        fragment.adChoicePref.setChecked(AdHelper.consent.hasConsent(fragment.getActivity().getApplicationContext()));
    }
}
