// Stand-in for the Google consent library's ConsentInformation (not served here).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The user is outside the EEA unless the system property consent.eea is "true". The consent status
 * is kept in the app's preferences.
 */
public class ConsentInformation {
    private static final String EEA_PROPERTY = "consent.eea";
    private static final String PREFS_NAME = "consent_information";
    private static final String STATUS_KEY = "consent_status";
    private static final String DEBUG_GEOGRAPHY_KEY = "debug_geography";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** The stand-in cannot tell devices apart and treats every one as a test device. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        prefs.edit().putString(DEBUG_GEOGRAPHY_KEY, debugGeography.name()).apply();
    }

    /** Answers on the main looper with the stored status; it never fails. */
    public void requestConsentInfoUpdate(String[] publisherIds,
                                         final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    /** In the EEA when the system property says so, or when a debug geography of EEA is set. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return Boolean.parseBoolean(System.getProperty(EEA_PROPERTY))
                || DebugGeography.DEBUG_GEOGRAPHY_EEA.name().equals(
                        prefs.getString(DEBUG_GEOGRAPHY_KEY, null));
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(STATUS_KEY, status.name()).apply();
    }
}
