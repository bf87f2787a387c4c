// Stand-in for Audience Network's NativeBannerAd (not served here): a placeholder ad, drawn by
// NativeBannerAdView.render.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
