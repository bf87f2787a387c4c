/*
 * Single-method callback that delivers one boolean result, showAds, from a consent form.
 */
package com.jalrito.advertisement.consent;

public interface ConsentFormCallback {
    void onResult(boolean showAds);
}
