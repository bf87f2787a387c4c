package com.jalrito.advertisement.consent;

/**
 * Reports two independent flags together in a single call: whether the consent form was shown,
 * and whether personalised ads are allowed.
 */
public interface DualConsentCallback {
    void onResult(boolean formShown, boolean hasConsent);
}
