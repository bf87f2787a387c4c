// Stand-in for StartApp's NativeAdDetails (not served here): a placeholder native ad.
package com.startapp.android.publish.ads.nativead;

import android.view.View;

import java.util.List;

/**
 * Titled "Ad", with no package, text, images or rating.
 */
public class NativeAdDetails {

    NativeAdDetails() {
    }

    /** The SDK's own spelling. */
    public String getPackacgeName() {
        return null;
    }

    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return null;
    }

    public float getRating() {
        return 0f;
    }

    public String getImageUrl() {
        return null;
    }

    public String getSecondaryImageUrl() {
        return null;
    }

    /** A placeholder ad leads nowhere, so no clicks are taken. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
