package com.jalrito.advertisement.consent;

/**
 * Reports two independent click flags together in a single call.
 */
public interface DualConsentCallback {
    void onResult(boolean firstClicked, boolean secondClicked);
}
