/*
 * Stores app settings in the default SharedPreferences and resolves ad unit ids, preferring
 * Firebase Remote Config values. Most ad getters first read a "<key>_rate_banned" remote number
 * and may randomly return "banned". Otherwise they return the remote string for the key, falling
 * back to the stored preference and then to a fixed default. initAds does the per-launch
 * bookkeeping (first-open time, a cleared ad id list, the open counter) and then starts the AdMob,
 * Audience Network, MoPub and StartApp SDKs with ids from these getters. The nested interfaces
 * only hold key names shared by the getters and setters.
 */
package com.jalrito.utilscommon.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrito.advertisement.banner.manager.AdManager;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.helper.PromoApi;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AppSettings {
	/**
	 * Single store for all reads and writes; writes use apply, so they reach disk asynchronously
	 * while later reads on this store see them at once.
	 */
	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		// Uses the application context so that an Activity passed in is not kept by this object.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	public interface LanguageKeys {
		String LANGUAGE = "language";
	}

	public interface SettingsViewKeys {
		String SORT_BY = "sort_by";
		String ORDER_BY = "order_by";
	}

	public interface AdsKey {
		String AD_IDS = "ad_ids";
		String FIRST_TIME_OPEN = "first_time_open";
		String COUNT_OPEN_APP = "count_open_app";
		String ADMOB_APP = "admob_app";
		String ADMOB_BANNER = "admob_banner";
		String ADMOB_INTERSTITIAL = "admob_interstitial";
		String ADMOB_REWARDED = "admob_rewarded";
		String ADMOB_NATIVE = "admob_native";
		String FAN_BANNER = "facebook_banner";
		String FAN_NATIVE_BANNER = "facebook_native_banner";
		String FAN_INTERSTITIAL = "facebook_interstitial";
		String FAN_REWARDED = "facebook_rewarded";
		String FAN_NATIVE = "facebook_native";
		String MOPUB_BANNER = "mopub_banner";
		String MOPUB_INTERSTITIAL = "mopub_interstitial";
		String MOPUB_REWARDED = "mopub_reward";
		String MOPUB_NATIVE = "mopub_native";
		String STARTAPP_BANNER = "startapp_banner";
		String STARTAPP_INTERSTITIAL = "startapp_interstitial";
		String STARTAPP_REWARDED = "startapp_reward";
		String PREMIUM = "premium";
		String REMOVE_OPEN_APP = "force_remove_open_app";
		String SKU_LIST = "SkusList";
		String SKU_SUBS_LIST = "SkusSubList";
		String SHOW_DIALOG_PRO = "show_dialog_premium";
		String FIRST_START = "first_start";
	}

	public interface SecurePrefsKey {
		String PASSWORD = "password";
		String IDENTIFIER_GENERATOR = "identifier_generator";
		String PASSWORD_PROTECTION = "password_protection";
		String ADVANCED_PASSWORD_PROTECTION = "advanced_password_protection";
		String EMAIL = "email_recovery_password";
		String RATE = "rate_review";
	}

	public interface UISettingsKey{
		String CURRENT_THEME = "CURRENT_THEME";
	}
	public String getLanguage() {
		// Defaults to "en" when no language has been stored.
		return prefs.getString(LanguageKeys.LANGUAGE, "en");
	}
	public interface MiscKey{
		String RECOMMEND_APP_JSON = "recommend_app_json";
		/**
		 * These keys name remote config parameters, not preference entries.
		 */
		String RELATE_APP_JSON = "relate_app_json";
	}
	public String getOrderBy() {
		return prefs.getString(SettingsViewKeys.ORDER_BY, "ASC");
	}
	public String getSortBy() {
		return prefs.getString(SettingsViewKeys.SORT_BY, "SORT_NAME");
	}
	public int getCurrentTheme() {
		// Returns 11 when no theme has been stored.
		return prefs.getInt(UISettingsKey.CURRENT_THEME, 11);
	}
	public void setCurrentTheme(int theme) {
		prefs.edit().putInt(UISettingsKey.CURRENT_THEME, theme).apply();
	}
	public boolean getRateReview() {
		return prefs.getBoolean(SecurePrefsKey.RATE, true);
	}
	public void setRateReview(boolean rateReview) {
		prefs.edit().putBoolean(SecurePrefsKey.RATE, rateReview).apply();
	}
	public void setEmailRecoveryPassword(String emailRecoveryPassword) {
		prefs.edit().putString(SecurePrefsKey.EMAIL, emailRecoveryPassword).apply();
	}
	public String getEmailRecoveryPassword() {
		return prefs.getString(SecurePrefsKey.EMAIL, "");
	}
	public void setIdentifierGenerator(String identifierGenerator) {
		prefs.edit().putString(SecurePrefsKey.IDENTIFIER_GENERATOR, identifierGenerator).apply();
	}
	public String getIdentifierGenerator() {
		return prefs.getString(SecurePrefsKey.IDENTIFIER_GENERATOR, "01061990");
	}
	public void setLanguage(String language) {
		prefs.edit().putString(LanguageKeys.LANGUAGE, language).apply();
	}
	public void setOrderBy(String orderBy) {
		prefs.edit().putString(SettingsViewKeys.ORDER_BY, orderBy).apply();
	}
	public void setPassword(String password) {
		prefs.edit().putString(SecurePrefsKey.PASSWORD, password).apply();
	}
	public void setSortBy(String sortBy) {
		prefs.edit().putString(SettingsViewKeys.SORT_BY, sortBy).apply();
	}
	/**
	 * Returns a boxed Boolean; the stored value defaults to true, so protection reads as on until
	 * something else is stored.
	 */
	public Boolean getPasswordProtection() {
		return prefs.getBoolean(SecurePrefsKey.PASSWORD_PROTECTION, true);
	}
	public void setAdvancedPasswordProtection(boolean advancedPasswordProtection) {
		prefs.edit().putBoolean(SecurePrefsKey.ADVANCED_PASSWORD_PROTECTION, advancedPasswordProtection).apply();
	}
	public String getPassword() {
		return prefs.getString(SecurePrefsKey.PASSWORD, "123");
	}
	public Boolean getFirstStart() {
		return prefs.getBoolean(AdsKey.FIRST_START, true);
	}
	public void setFirstStart(Boolean firstStart) {
		prefs.edit().putBoolean(AdsKey.FIRST_START, firstStart).apply();
	}

	public boolean getForceRemoveOpenApp() {
		// Defaults to true, while getPremium defaults to false.
		return prefs.getBoolean(AdsKey.REMOVE_OPEN_APP,true);
	}
	public boolean getPremium() {
		return prefs.getBoolean(AdsKey.PREMIUM,false);
	}

	public String getAdmobInterstitial() {
		// remote config can ban this ad unit for a percentage of calls
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.ADMOB_INTERSTITIAL+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			// nextInt(100) draws 0 to 99 and any draw at or below rate bans, so rate 30 bans on 31
			// of 100 draws and rate 100 bans every call.
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.ADMOB_INTERSTITIAL);
		// An empty remote string means there is no remote id, so the stored preference is used, or
		// its default when nothing is stored.
		if (rc.equals("")){
			return prefs.getString(AdsKey.ADMOB_INTERSTITIAL,"YOUR_ADMOB_INTERSTITIAL_ID");
		}
		return rc;
	}
	public String getAdmobApp() {
		// The app id has no ban-rate check, so this getter never returns the banned marker unless
		// that string is stored or configured.
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.ADMOB_APP);
		if (rc.equals("")){
			return prefs.getString(AdsKey.ADMOB_APP,"YOUR_ADMOB_APP_ID");
		}
		return rc;
	}
	public String getAdmobRewarded() {
		// Same order as getAdmobInterstitial: ban check, remote value, then preference; each call
		// draws a fresh random number, so repeated calls can disagree.
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.ADMOB_REWARDED+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.ADMOB_REWARDED);
		if (rc.equals("")){
			return prefs.getString(AdsKey.ADMOB_REWARDED,"YOUR_ADMOB_REWARDED_ID");
		}
		return rc;
	}
	public String getAdmobBanner() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.ADMOB_BANNER+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.ADMOB_BANNER);
		if (rc.equals("")){
			return prefs.getString(AdsKey.ADMOB_BANNER,"YOUR_ADMOB_BANNER_ID");
		}
		return rc;
	}
	public String getAdmobNative() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.ADMOB_NATIVE+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.ADMOB_NATIVE);
		if (rc.equals("")){
			return prefs.getString(AdsKey.ADMOB_NATIVE, "YOUR_ADMOB_NATIVE_ID");
		}
		return rc;
	}
	public String getFacebookInterstitial() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.FAN_INTERSTITIAL+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.FAN_INTERSTITIAL);
		if (rc.equals("")){
			return prefs.getString(AdsKey.FAN_INTERSTITIAL, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
		}
		return rc;
	}
	public String getFacebookRewarded() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.FAN_REWARDED+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.FAN_REWARDED);
		if (rc.equals("")){
			// Here the fallback default is itself "banned", so with no remote or stored id callers
			// get the same marker as a random ban.
			return prefs.getString(AdsKey.FAN_REWARDED, "banned");
		}
		return rc;
	}
	public String getFacebookNative() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.FAN_NATIVE+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.FAN_NATIVE);
		if (rc.equals("")){
			return prefs.getString(AdsKey.FAN_NATIVE, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
		}
		return rc;
	}
	public String getFacebookBanner() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.FAN_BANNER+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.FAN_BANNER);
		if (rc.equals("")){
			return prefs.getString(AdsKey.FAN_BANNER, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID");
		}
		return rc;
	}
	public String getFacebookNativeBanner() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.FAN_NATIVE_BANNER+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.FAN_NATIVE_BANNER);
		if (rc.equals("")){
			return prefs.getString(AdsKey.FAN_NATIVE_BANNER, "YOUR_FACEBOOK_NATIVE_BANNER_PLACEMENT_ID");
		}
		return rc;
	}
	public String getMopubInterstitial() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.MOPUB_INTERSTITIAL+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.MOPUB_INTERSTITIAL);
		if (rc.equals("")){
			return prefs.getString(AdsKey.MOPUB_INTERSTITIAL, "YOUR_MOPUB_INTERSTITIAL_ID");
		}
		return rc;
	}
	public String getMopubBanner() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.MOPUB_BANNER+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.MOPUB_BANNER);
		if (rc.equals("")){
			return prefs.getString(AdsKey.MOPUB_BANNER, "YOUR_MOPUB_BANNER_ID");
		}
		return rc;
	}
	public String getMopubReward() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.MOPUB_REWARDED+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.MOPUB_REWARDED);
		if (rc.equals("")){
			// As with the Audience Network rewarded getter, the fallback default is "banned".
			return prefs.getString(AdsKey.MOPUB_REWARDED, "banned");
		}
		return rc;
	}
	public String getStartappInterstitial() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.STARTAPP_INTERSTITIAL+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.STARTAPP_INTERSTITIAL);
		if (rc.equals("")){
			// The StartApp interstitial and banner getters also fall back to "banned".
			return prefs.getString(AdsKey.STARTAPP_INTERSTITIAL, "banned");
		}
		return rc;
	}
	public String getStartappBanner() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.STARTAPP_BANNER+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.STARTAPP_BANNER);
		if (rc.equals("")){
			return prefs.getString(AdsKey.STARTAPP_BANNER, "banned");
		}
		return rc;
	}
	public String getStartappReward() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.STARTAPP_REWARDED+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.STARTAPP_REWARDED);
		if (rc.equals("")){
			// This fallback is "nobanned" rather than an id or "banned".
			return prefs.getString(AdsKey.STARTAPP_REWARDED, "nobanned");
		}
		return rc;
	}
	public String getMopubNative() {
		int rate = (int) FirebaseRemoteConfig.getInstance().getLong(AdsKey.MOPUB_NATIVE+"_rate_banned");
		if (rate > 0 && rate <= 100) {
			int randomNum = new Random().nextInt(100);
			if ( randomNum <= rate) {
				return "banned";
			}
		}
		String rc = FirebaseRemoteConfig.getInstance().getString(AdsKey.MOPUB_NATIVE);
		if (rc.equals("")){
			return prefs.getString(AdsKey.MOPUB_NATIVE, "YOUR_MOPUB_NATIVE_ID");
		}
		return rc;
	}
	public void setSkusSubList(Set<String> set) {
		// Stored as a string set under its own key, separate from the SKU_LIST set.
		prefs.edit().putStringSet(AdsKey.SKU_SUBS_LIST,set).apply();
	}

	public void initAds(Activity activity){
		// Logs the count this launch is about to store, one more than the saved value.
		Logger.debug(AppSettings.class.getSimpleName(),AdsKey.COUNT_OPEN_APP+" :"+(getCountOpenApp()+1));
		// A stored time of 0 means none was recorded, so the first-open timestamp is written once
		// and kept on later launches.
		if (getFirstTimeOpen()==0){
			prefs.edit().putLong(AdsKey.FIRST_TIME_OPEN,System.currentTimeMillis()).apply();
		}
		// The ad id list starts empty on each launch; addAdId then appends to it during the
		// session.
		clearAdIds();
		// The counter is read again and stored plus one; with nothing stored, the first launch
		// stores 1.
		prefs.edit().putInt(AppSettings.AdsKey.COUNT_OPEN_APP,getCountOpenApp()+1).apply();
		// The AdMob app id comes from getAdmobApp, with the remote value taking precedence.
		MobileAds.initialize(activity.getApplicationContext(), getAdmobApp());
		AudienceNetworkAds.initialize(activity.getApplicationContext());
		// MoPub is configured with the unit from getMopubInterstitial, which goes through the
		// random ban check and so can be the string "banned".
		SdkConfiguration configuration = new SdkConfiguration.Builder(getMopubInterstitial())
				.build();
		MoPub.initializeSdk(activity.getApplicationContext(), configuration, () -> {
		});
		StartAppSDK.init (activity, "YOUR_STARTAPP_APP_ID", false);
		// Disabling auto splash ad at app start
		StartAppAd.disableSplash();
		PromoApi.getInstance().syncRemoteConfig();
		AdManager adManager = AdManager.getInstance(activity.getApplicationContext());
		// Sets the ad manager to keep two ads preloaded and starts loading them, after all the SDK
		// initialization calls above.
		adManager.setPreloadCount(2);
		adManager.preload();

	}

	public long getFirstTimeOpen() {
		// Returns 0 until initAds records the first open.
		return prefs.getLong(AdsKey.FIRST_TIME_OPEN,0);
	}
	public void setPremium(boolean premium) {
		prefs.edit().putBoolean(AdsKey.PREMIUM,premium).apply();
	}
	public int getCountOpenApp() {
		return prefs.getInt(AdsKey.COUNT_OPEN_APP, 0);
	}

	public List<String> getAdIds(){
		Gson gson = new Gson();
		// The "[]" default parses to an empty list, so before any addAdId call this returns an
		// empty list rather than null.
		return gson.fromJson(prefs.getString(AdsKey.AD_IDS, "[]"),new TypeToken<ArrayList<String>>(){}.getType());
	}
	public void setSkusList(Set<String> list){
		prefs.edit().putStringSet(AdsKey.SKU_LIST,list).apply();
	}
	public void markRewardedId(String rewardedId){
		// Each rewarded id gets its own key, "rewarded_id" followed by the id, with the value
		// "ok"; no getter in this class reads it.
		prefs.edit().putString("rewarded_id"+rewardedId,"ok").apply();
	}
	public boolean getShowDialogPremium(){
		return prefs.getBoolean(AdsKey.SHOW_DIALOG_PRO,true);
	}
	public void clearAdIds(){
		// Writes "[]" instead of removing the key, so getAdIds still parses an empty list.
		prefs.edit().putString(AdsKey.AD_IDS, "[]").apply();
	}
	public Set<String> getSkusList(){
		// Returns null, not an empty set, until setSkusList has stored one.
		return prefs.getStringSet(AdsKey.SKU_LIST,null);
	}
	public void setShowDialogPremium(boolean status){
		prefs.edit().putBoolean(AdsKey.SHOW_DIALOG_PRO,status).apply();
	}

	public boolean isInterstitialInitAllowed() {
		try {
			// Uses the same random draw as the ad getters with the result inverted: a draw at or
			// below the rate blocks initialization, and an absent key (read as 0) allows it.
			int rate = (int) FirebaseRemoteConfig.getInstance().getLong("no_interstitial_init_rate");
			if (rate > 0 && rate <= 100) {
				int randomNum = new Random().nextInt(100);
				if (randomNum <= rate) {
					return false;
				}
			}
		} catch (Exception ex){
			// Any exception while reading remote config allows initialization.
			return true;
		}
		return true;
	}

	public void addAdId(String adId){
		// Reads the whole JSON list, appends and writes it back; an id already present is appended
		// again.
		List<String> adIds = getAdIds();
		// Covers a null result from getAdIds, so the add always has a list to work on.
		if (adIds==null){
			adIds = new ArrayList<>();
		}
		adIds.add(adId);
		Gson gson = new Gson();
		prefs.edit().putString(AdsKey.AD_IDS,gson.toJson(adIds)).apply();
	}

	public String getRecommendAppJson(){
		// Read straight from remote config with no preference fallback; RecommendAppActivity
		// parses the result as a JSON list.
		return FirebaseRemoteConfig.getInstance().getString(MiscKey.RECOMMEND_APP_JSON);
	}
	public String getRelateAppJson(){
		return FirebaseRemoteConfig.getInstance().getString(MiscKey.RELATE_APP_JSON);
	}

	public long getChooseBanner() {
		// Raw remote values; an absent key reads as 0, and the callers decide what each number
		// selects.
		return FirebaseRemoteConfig.getInstance().getLong("choose_banner");
	}
	public long getChooseInterstitial() {
		return FirebaseRemoteConfig.getInstance().getLong("choose_interstitial");
	}
	public long getChooseRewarded() {
		return FirebaseRemoteConfig.getInstance().getLong("choose_rewarded");
	}
	public long getChooseNative() {
		return FirebaseRemoteConfig.getInstance().getLong("choose_native");
	}
}
