// Stand-in for MoPub's SdkInitializationListener (not served here).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
