// Stand-in for StartApp's VideoListener (not served here).
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
