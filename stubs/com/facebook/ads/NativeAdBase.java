// Stand-in for Audience Network's NativeAdBase (not served here): what NativeAd and NativeBannerAd share.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A load answers on the main looper; the loaded ad has no advertiser and is drawn by its view's
 * render.
 */
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean destroyed;

    NativeAdBase(Context context, String placementId) {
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
                    adListener.onError(NativeAdBase.this, new AdError("No placement id"));
                } else {
                    adListener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    /** The views' render registers nothing, so there is nothing to undo. */
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }
}
