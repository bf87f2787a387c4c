// Stand-in for the Play Billing wrapper BillingManager (not served here): it never reports a purchase.
package com.common.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Connecting finds no purchase and a launched purchase does not complete; after each, the update
 * callback runs on the main looper.
 */
public class BillingManager {
    private Runnable onUpdate;

    private BillingManager() {
    }

    /** Finds no purchase. */
    public void connect() {
        postUpdate();
    }

    public void setOnUpdate(Runnable onUpdate) {
        this.onUpdate = onUpdate;
    }

    /** The purchase flow ends without a purchase. */
    public void launchPurchase(Activity activity) {
        postUpdate();
    }

    public void release() {
        onUpdate = null;
    }

    /** The callback is read when the post runs, so one set just after connect() still hears it. */
    private void postUpdate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onUpdate != null) {
                    onUpdate.run();
                }
            }
        });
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
