/*
 * Wraps the Google Consent SDK and AdMob request building around one activity. checkConsent and
 * requestConsent both start with initConsentInformation, which refreshes the consent status for
 * publisherId. They may then open the form through showConsentForm, and the status the form
 * returns is saved back into ConsentInformation. buildAdRequest and the static Consent read that
 * saved status later, so ad requests follow whatever the last update or form stored.
 */
package com.jalrito.advertisement.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.jalrito.advertisement.consent.ConsentCallback;
import com.jalrito.advertisement.consent.ConsentFormCallback;
import com.jalrito.advertisement.consent.ConsentInfoCallback;
import com.jalrito.advertisement.consent.DualConsentCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * GDPR consent for AdMob (Google Consent SDK) and the AdMob requests that follow it: users in the
 * EEA who have not allowed personalised ads get non-personalised ones.
 */
public class AdHelper {
    /**
     * Builds ad requests; it needs no consent set-up, so the ad classes can use it at any time.
     */
    public static final AdHelper instance = new AdHelper();
    /**
     * Holds no state, so one shared object serves everywhere.
     */
    public static final Consent consent = new Consent();

    private Activity activity;
    private String publisherId;
    private String privacyUrl;
    private String testDeviceId;
    private boolean debug;
    private boolean nonPersonalizedOption;
    /**
     * Assigned before load is called, so the loaded listener can show it.
     */
    private ConsentForm consentForm;

    /**
     * Leaves the activity and all consent settings unset. buildAdRequest, which takes its own
     * context, uses none of them.
     */
    private AdHelper() {
    }

    /**
     * With debug set, the test device is treated as being in the EEA.
     */
    public AdHelper(Activity activity, String publisherId, String privacyUrl, String testDeviceId,
                    boolean debug, boolean nonPersonalizedOption) {
        this.activity = activity;
        this.publisherId = publisherId;
        this.privacyUrl = privacyUrl;
        this.testDeviceId = testDeviceId;
        this.debug = debug;
        this.nonPersonalizedOption = nonPersonalizedOption;
    }

    public AdRequest buildAdRequest(Context context) {
        // Only users who need consent and have not allowed personalised ads get the npa flag.
        // Outside the EEA, or with status PERSONALIZED, the request is plain.
        if (consent.isConsentRequired(context) && !consent.hasConsent(context)) {
            Bundle extras = new Bundle();
            // npa=1 is the AdMob network extra that asks for non-personalised ads.
            extras.putString("npa", "1");
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return new AdRequest.Builder().build();
    }

    /**
     * Tells whether the user is in the EEA (or unknown); there, a user who has not chosen yet
     * gets the consent form.
     */
    public void checkConsent(final ConsentCallback callback) {
        initConsentInformation(new ConsentInfoCallback() {
            @Override
            public void onStatusUpdated(ConsentInformation consentInformation, ConsentStatus status) {
                boolean inEea = consentInformation.isRequestLocationInEeaOrUnknown();
                // The form appears only for EEA users with no stored choice, and its result is
                // ignored here.
                if (inEea && status == ConsentStatus.UNKNOWN) {
                    showConsentForm(new ConsentFormCallback() {
                        @Override
                        public void onResult(boolean showAds) {
                        }
                    });
                }
                // Runs at once without waiting for the form, so the callback reports only the
                // location.
                callback.onResult(inEea);
            }

            @Override
            public void onFailed(ConsentInformation consentInformation, String message) {
                // A failed update still reports the location value that ConsentInformation holds.
                callback.onResult(consentInformation.isRequestLocationInEeaOrUnknown());
            }
        });
    }

    /**
     * Opens the consent form where consent is required. The callback gets whether the form was
     * shown and whether personalised ads are allowed afterwards.
     */
    public void requestConsent(final DualConsentCallback callback) {
        initConsentInformation(new ConsentInfoCallback() {
            @Override
            public void onStatusUpdated(ConsentInformation consentInformation, ConsentStatus status) {
                // Unlike checkConsent, this shows the form even when a choice is already stored,
                // so the user can change it.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    showConsentForm(new ConsentFormCallback() {
                        @Override
                        public void onResult(boolean showAds) {
                            // Called after the form closes or fails, so hasConsent sees the status
                            // the form saved if it closed normally.
                            callback.onResult(true, consent.hasConsent(activity));
                        }
                    });
                } else {
                    callback.onResult(false, consent.hasConsent(activity));
                }
            }

            @Override
            public void onFailed(ConsentInformation consentInformation, String message) {
                // A failure reports the form as not shown, with whatever consent is already
                // stored.
                callback.onResult(false, consent.hasConsent(activity));
            }
        });
    }

    private void initConsentInformation(final ConsentInfoCallback callback) {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        // The test device and EEA geography are set before the update request, so the update uses
        // them.
        if (debug) {
            consentInformation.addTestDevice(testDeviceId);
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                callback.onStatusUpdated(consentInformation, consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                callback.onFailed(consentInformation, reason);
            }
        });
    }

    private void showConsentForm(final ConsentFormCallback callback) {
        URL privacyPolicy = null;
        try {
            privacyPolicy = new URL(privacyUrl);
        } catch (MalformedURLException e) {
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(activity, privacyPolicy)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Showing waits until loading finishes.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Saving the status here is what lets hasConsent and buildAdRequest see
                        // the user's choice later.
                        ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
                        // True unless the user chose the ad-free option.
                        callback.onResult(!userPrefersAdFree);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form error reports ads as allowed.
                        callback.onResult(true);
                    }
                })
                .withPersonalizedAdsOption();
        // The personalised option is always offered. The non-personalised option is offered only
        // when the constructor asked for it.
        if (nonPersonalizedOption) builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * The stored consent: required for users in the EEA (or unknown), given when they allowed
     * personalised ads.
     */
    public static class Consent {
        public boolean isConsentRequired(Context context) {
            return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
        }

        public boolean hasConsent(Context context) {
            // Only PERSONALIZED counts as consent. NON_PERSONALIZED and UNKNOWN both return false.
            return ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED;
        }
    }

    public static class Geo {
        /**
         * The country of the mobile network, else of the SIM, else of the locale (ISO code).
         */
        public static String getCountry(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The network country comes first, then the SIM country. An empty string counts as
                // missing.
                if (telephonyManager.getNetworkCountryIso() != null && !telephonyManager.getNetworkCountryIso().isEmpty()) {
                    // Locale.US keeps the upper-casing independent of the device language, so de
                    // becomes DE.
                    return telephonyManager.getNetworkCountryIso().toUpperCase(Locale.US);
                }
                if (telephonyManager.getSimCountryIso() != null && !telephonyManager.getSimCountryIso().isEmpty()) {
                    return telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
                }
            }
            // May be empty when the default locale has no country.
            return Locale.getDefault().getCountry();
        }
    }
}
