package com.jalrito.advertisement.banner.manager;

import android.content.Context;

import com.jalrito.advertisement.banner.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The native-ad preload pool: AppSettings.initAds fills it at start, so list screens find ads ready.
 */
public class AdManager {
    private static AdManager instance;
    private final Context context;
    private final List<NativeAdLoader> loaders = new ArrayList<>();
    private final List<NativeAdLoader> readyLoaders = new ArrayList<>();
    private int preloadCount;

    private AdManager(Context context) {
        this.context = context;
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    /**
     * Starts loading native ads until the pool holds preloadCount of them.
     */
    public void preload() {
        while (loaders.size() < preloadCount) {
            NativeAdLoader loader = new NativeAdLoader(context);
            loaders.add(loader);
            loader.setLoadListener(new NativeAdLoader.AdLoadListener() {
                @Override
                public void onAdReady(NativeAdLoader ads, boolean reliable) {
                    if (ads != null && !readyLoaders.contains(ads)) readyLoaders.add(ads);
                }
            });
            loader.loadNative();
        }
    }

    /**
     * Hands out a loader whose ad is ready, or null when none is, and starts loading its
     * replacement.
     */
    public NativeAdLoader take() {
        if (readyLoaders.isEmpty()) return null;
        NativeAdLoader loader = readyLoaders.remove(0);
        loaders.remove(loader);
        preload();
        return loader;
    }
}
