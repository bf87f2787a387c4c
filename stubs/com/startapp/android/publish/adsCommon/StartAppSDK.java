// Stand-in for StartApp's StartAppSDK (not served here): StartApp ads load once it has an app id.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    private static volatile String appId;

    private StartAppSDK() {
    }

    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }

    /** For the stand-in's ad classes, which load only with an app id; the app does not call it. */
    public static String getAppId() {
        return appId;
    }
}
