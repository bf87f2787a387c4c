// Stand-in for Audience Network's NativeAd (not served here): a placeholder ad, drawn by
// NativeAdView.render.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
