// Stand-in for Audience Network's NativeAdView template (not served here): a plain "Ad" label.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd ad, NativeAdViewAttributes attributes) {
        return attributes.placeholder(context);
    }
}
