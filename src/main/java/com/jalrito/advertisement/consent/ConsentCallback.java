package com.jalrito.advertisement.consent;

/**
 * Single-result callback; the only value passed back is whether the user is in the EEA or the
 * location is unknown.
 */
public interface ConsentCallback {
    void onResult(boolean inEeaOrUnknown);
}
