// Stand-in for AdMob's AdRequest (play-services-ads, not served here).
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * The stand-in ads come out the same whatever the request holds.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Extras such as "npa" (non-personalised ads) change no placeholder; they are not kept. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
