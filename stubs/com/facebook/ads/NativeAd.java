// Stand-in for Audience Network's NativeAd (not served here): a placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A load answers on the main looper; the loaded ad has no advertiser and is drawn by
 * NativeAdView.render.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /** Loaded for a non-empty placement id, failed for an empty one. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(NativeAd.this, new AdError("No placement id"));
                } else {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    /** NativeAdView.render registers nothing, so there is nothing to undo. */
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }
}
