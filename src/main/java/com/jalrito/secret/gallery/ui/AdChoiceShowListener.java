package com.jalrito.secret.gallery.ui;

import d.b.a.b_2;
import d.b.a.f_2;

/**
 * Reopens the ad consent form from the opt-out confirmation dialog.
 */
class AdChoiceShowListener implements f_2.n {
    final SettingFragment fragment;

    AdChoiceShowListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void a(f_2 dialog, b_2 which) {
        fragment.showAdConsent();
    }
}
