// Stand-in for StartApp's NativeAdPreferences (not served here): how many native ads to load.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
    int adsNumber = 1;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    /** The placeholder ads have no images, so the size is not kept. */
    public NativeAdPreferences setPrimaryImageSize(int size) {
        return this;
    }
}
