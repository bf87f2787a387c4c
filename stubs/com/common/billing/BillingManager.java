// Stand-in for the Play Billing wrapper BillingManager (not served here): it never reports a purchase.
package com.common.billing;

import android.app.Activity;
import android.app.Application;

/**
 * Connecting finds no purchase and a launched purchase does not complete, so neither changes the
 * premium state and the update callback is never run; it is kept until release().
 */
public class BillingManager {
    private Runnable onUpdate;

    private BillingManager() {
    }

    /** Finds no purchase. */
    public void connect() {
    }

    public void setOnUpdate(Runnable onUpdate) {
        this.onUpdate = onUpdate;
    }

    /** The purchase flow ends without a purchase. */
    public void launchPurchase(Activity activity) {
    }

    public void release() {
        onUpdate = null;
    }

    /** One manager per application. */
    public static class Provider {
        private static Application application;
        private static BillingManager instance;

        private Provider() {
        }

        public static synchronized BillingManager getInstance(Application app) {
            if (instance == null || application != app) {
                application = app;
                instance = new BillingManager();
            }
            return instance;
        }
    }
}
