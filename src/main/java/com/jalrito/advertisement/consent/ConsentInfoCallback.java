/*
 * Callback with two outcomes for a consent-status request: an updated status, or a failure
 * message. Both come with the ConsentInformation instance.
 */
package com.jalrito.advertisement.consent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public interface ConsentInfoCallback {
    void onStatusUpdated(ConsentInformation consentInformation, ConsentStatus status);
    void onFailed(ConsentInformation consentInformation, String message);
}
