// Stand-in for AdMob's NativeAdOptions (play-services-ads, not served here): the app sets none.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
