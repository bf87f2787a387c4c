// Stand-in for StartApp's StartAppNativeAd (not served here).
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * A load answers on the main looper with as many placeholder native ads as were asked for.
 */
public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    /** Loaded once StartAppSDK.init has been given an app id, failed before. */
    public void loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        final int count = preferences.adsNumber;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAds.clear();
                if (TextUtils.isEmpty(StartAppSDK.getAppId())) {
                    setErrorMessage("StartAppSDK has no app id");
                    if (listener != null) {
                        listener.onFailedToReceiveAd(StartAppNativeAd.this);
                    }
                    return;
                }
                setErrorMessage(null);
                for (int i = 0; i < count; i++) {
                    nativeAds.add(new NativeAdDetails());
                }
                if (listener != null) {
                    listener.onReceiveAd(StartAppNativeAd.this);
                }
            }
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
