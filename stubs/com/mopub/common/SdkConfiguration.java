// Stand-in for MoPub's SdkConfiguration (not served here): the stand-in SDK needs nothing from it.
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
