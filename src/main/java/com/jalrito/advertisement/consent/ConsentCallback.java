package com.jalrito.advertisement.consent;

/**
 * Single-result callback; the only value passed back is the success flag.
 */
public interface ConsentCallback {
    void onResult(boolean success);
}
