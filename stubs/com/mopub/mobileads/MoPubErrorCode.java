// Stand-in for MoPub's MoPubErrorCode (not served here): the one failure the stand-in reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
