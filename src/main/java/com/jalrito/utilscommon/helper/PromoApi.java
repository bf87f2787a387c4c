/*
 * Lazy singleton that picks one app to promote from JSON lists cached in AppSettings, and
 * refreshes Firebase Remote Config. getRecommendedApp parses the recommended list and builds
 * exclusions from the related-app groups. It drops this app and any app that is installed,
 * excluded, banned or optionally already in the ad id list. It then returns a priority or new
 * entry at once, or else a random survivor. It returns null when offline, on any exception, or
 * when nothing survives.
 */
package com.jalrito.utilscommon.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.kts.model.RelateApp;
import com.jalrito.utilscommon.prefs.AppSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PromoApi {

    public static PromoApi getInstance() {
        if (instance == null) {
            instance = new PromoApi();
        }
        return instance;
    }
    /**
     * Activates the fetched values only when the task succeeds. The catch covers exceptions thrown
     * while starting the fetch, not a failed task, which is ignored.
     */
    public void syncRemoteConfig() {
        try {
            FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Logger.verbose("Api", "FirebaseRemoteConfig activateFetched");
                        FirebaseRemoteConfig.getInstance().activateFetched();
                    }
                }
            });
        } catch (Exception e) {
            MainApplication.logExceptionWithDetails(e,"api","syncOptimizeRecommendApp");
        }
    }

    public RecommendApp getRecommendedApp(Context context, boolean showAdsCheck) {
        if (isNetworkAvailable(context)) {
            try {
                AppSettings preferences = new AppSettings(context);
                String recommendAppJson = preferences.getRecommendAppJson();
                Gson gson = new Gson();
                Type recommendAppListType = new TypeToken<ArrayList<RecommendApp>>() {}.getType();
                List<RecommendApp> appList = gson.fromJson(recommendAppJson, recommendAppListType);
                if (appList != null) {
                    // The loop returns on the first priority or new-app match, so shuffling
                    // randomises which entry is reached first.
                    Collections.shuffle(appList);
                    String relateAppJson = preferences.getRelateAppJson();
                    Type relateAppListType = new TypeToken<ArrayList<RelateApp>>() {}.getType();
                    List<RelateApp> relateApps = gson.fromJson(relateAppJson, relateAppListType);
                    List<String> excludedAppIds = new ArrayList<>();
                    if (relateApps != null) {
                        // A group containing this package excludes all its members. Any other
                        // group of two or more has one random member removed from its list, and
                        // the rest are excluded. For example, group [a, b, c] may keep b eligible
                        // and exclude a and c. Single-app groups exclude nothing.
                        for (RelateApp app : relateApps) {
                            if (app.getApps().contains(context.getPackageName())) {
                                excludedAppIds.addAll(app.getApps());
                            } else {
                                if (app.getApps().size() > 1) {
                                    int randomIndex = new Random().nextInt(app.getApps().size());
                                    List<String> apps = app.getApps();
                                    apps.remove(randomIndex);
                                    excludedAppIds.addAll(apps);
                                }
                            }
                        }
                    }
                    List<RecommendApp> items = new ArrayList<>();
                    boolean isBanned;
                    for (RecommendApp recommendApp : appList) {
                        // A null banned flag counts as not banned.
                        isBanned = recommendApp.getBannedApp() != null && recommendApp.getBannedApp();
                        if (!recommendApp.getId().equals(context.getPackageName()) &&
                                !excludedAppIds.contains(recommendApp.getId()) &&
                                !isAppInstalled(recommendApp.getId(),context) &&
                                !isBanned) {
                            Boolean alreadyShown = false;
                            if (showAdsCheck) {
                                if (preferences.getAdIds().contains(recommendApp.getId())) {
                                    alreadyShown = true;
                                }
                            }
                            if (!alreadyShown) {
                                items.add(recommendApp);
                                Logger.verbose("Api", "recommendApp" + recommendApp.getId());
                                // A priority p above 1 returns the entry when nextInt(p) yields 1,
                                // a 1-in-p chance; p = 4 returns it a quarter of the time, and
                                // otherwise the loop continues. Priority 1 returns it at once.
                                // Zero, negative or null fall through to the new-app check.
                                if (recommendApp.getAppPriority() != null) {
                                    if (recommendApp.getAppPriority() > 1) {
                                        int i1 = new Random().nextInt(recommendApp.getAppPriority());
                                        Logger.verbose("Api", "i1" + i1);
                                        if (i1 == 1) {
                                            return recommendApp;
                                        }
                                    } else if (recommendApp.getAppPriority() == 1) {
                                        return recommendApp;
                                    }
                                }
                                if (recommendApp.getNewApp() != null && recommendApp.getNewApp()) {
                                    Logger.verbose("Api", "recommendApp.getNewApp()" + recommendApp.getNewApp());
                                    return recommendApp;
                                }
                            }
                        }
                    }
                    // Picks uniformly among the survivors. An empty list falls through to null.
                    if (items.size() > 1) {
                        int random = new Random().nextInt(items.size());
                        return items.get(random);
                    } else if (items.size() == 1){
                        return items.get(0);
                    }
                }
            } catch (Exception e) {
                MainApplication.logException(e);
            }
        }
        return null;
    }

    public boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws for a package that is not present, and any exception is read
            // as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when an active network exists and is connected. A failed lookup or any exception
     * gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressLint("MissingPermission")
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                isAvailable = true;
        } catch (Exception e) {
        }
        return isAvailable;
    }

    private static PromoApi instance;


}
