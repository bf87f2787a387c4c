// Stand-in for StartApp's StartAppAd (not served here): interstitial and rewarded video.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * A load answers on the main looper. A shown ad is displayed and at once hidden; a rewarded video
 * completes first.
 */
public class StartAppAd extends Ad {
    /** Null for an interstitial. */
    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    /** The stand-in shows no splash ad. */
    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdEventListener listener) {
        load(null, listener);
    }

    public void loadAd(AdMode adMode, AdEventListener listener) {
        load(adMode, listener);
    }

    /** Loaded once StartAppSDK.init has been given an app id, failed before. */
    private void load(final AdMode adMode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mode = adMode;
                ready = !TextUtils.isEmpty(StartAppSDK.getAppId());
                setErrorMessage(ready ? null : "StartAppSDK has no app id");
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        return showAd(null);
    }

    /** Returns false, showing nothing, unless an ad is ready; each loaded ad shows once. */
    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        final boolean rewardedVideo = mode == AdMode.REWARDED_VIDEO;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adDisplayed(StartAppAd.this);
                }
                if (rewardedVideo && videoListener != null) {
                    videoListener.onVideoCompleted();
                }
                if (listener != null) {
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
        return true;
    }

    /** The placeholder has nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }

    public enum AdMode {
        REWARDED_VIDEO
    }
}
