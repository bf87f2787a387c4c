// Stand-in for MoPub's MoPubRewardedVideos (not served here).
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads answer on the main looper; a shown video starts, completes with its reward, and closes.
 */
public class MoPubRewardedVideos {
    private static final Set<String> loadedAdUnitIds = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    private MoPubRewardedVideos() {
    }

    /** One listener for every ad unit; a later call replaces it. */
    public static synchronized void setRewardedVideoListener(
            MoPubRewardedVideoListener newListener) {
        listener = newListener;
    }

    /** Loaded for a non-empty unit id, failed for an empty one. */
    public static void loadRewardedVideo(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener current = currentListener();
                if (TextUtils.isEmpty(adUnitId)) {
                    if (current != null) {
                        current.onRewardedVideoLoadFailure(adUnitId,
                                MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                synchronized (MoPubRewardedVideos.class) {
                    loadedAdUnitIds.add(adUnitId);
                }
                if (current != null) {
                    current.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static synchronized boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    /** Does nothing unless a video is loaded for the unit; each loaded video shows once. */
    public static void showRewardedVideo(final String adUnitId) {
        synchronized (MoPubRewardedVideos.class) {
            if (!loadedAdUnitIds.remove(adUnitId)) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener current = currentListener();
                if (current == null) {
                    return;
                }
                current.onRewardedVideoStarted(adUnitId);
                current.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                        new MoPubReward("reward", 1));
                current.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static synchronized MoPubRewardedVideoListener currentListener() {
        return listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
