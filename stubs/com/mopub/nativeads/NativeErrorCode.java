// Stand-in for MoPub's NativeErrorCode (not served here): the one failure the stand-in reports.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_INVALID_REQUEST
}
