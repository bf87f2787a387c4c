/*
 * Keeps ad-session and login flags in a private SharedPreferences file. startSession sets two
 * session flags to true and posts delayed tasks that clear them, with durations taken from
 * Firebase Remote Config; callers poll isSessionActive and isSessionShowing. The login flag drives
 * shouldShowLogin together with the password-protection setting.
 */
package com.jalrito.advertisement.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;

public class SessionManager {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    public SessionManager(Context context){
        this.context = context;
        prefs = this.context.getSharedPreferences("user_session_manager",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    /**
     * Reads "time_reset" in seconds and converts it to milliseconds (30 gives 30000). Zero,
     * negative values or any exception fall back to 45 seconds.
     */
    private long getResetMillis() {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            int iResetTime = (int) firebaseRemoteConfig.getLong("time_reset");
            if (iResetTime > 0) {
                return iResetTime * 1000;
            }
        } catch (Exception e) {

        }
        return 45000;//45 secs default
    }

    /**
     * Same as getResetMillis but for "time_reset_show", with a 20-second default.
     */
    private long getShowResetMillis() {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            int iResetTime = (int) firebaseRemoteConfig.getLong("time_reset_show");
            if (iResetTime > 0) {
                return iResetTime * 1000;
            }
        } catch (Exception e) {

        }
        return 20000;//20 secs default
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. Calling it again posts further resets without cancelling earlier ones, so an older
     * timer can clear a newer session early.
     */
    public  void startSession() {

        editor.putBoolean("AdSession", true);
        editor.putBoolean("AdSessionShow", true);
        editor.apply();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.verbose(toString(),"reset AdSessionShow");
                editor.putBoolean("AdSessionShow", false);
                editor.apply();

            }
        }, getShowResetMillis());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.verbose(toString(),"reset ads session");
                editor.putBoolean("AdSession", false);
                editor.apply();

            }
        }, getResetMillis());




    }
    public boolean isSessionActive() {

       return prefs.getBoolean("AdSession", false);
    }
    public boolean isSessionShowing() {

       return prefs.getBoolean("AdSessionShow", false);
    }
    public void markLoggedIn(){
        editor.putBoolean("IsUserLoggedIn", true);
        editor.apply();
    }
    public boolean isLoggedIn(){
        return prefs.getBoolean("IsUserLoggedIn", false);
    }
    /**
     * Clears every key in the file, session flags included, not only the login flag.
     */
    public void logout(){
        editor.clear();
        editor.apply();
    }

    /**
     * A login is required only when password protection is on and the user has not logged in.
     */
    public boolean shouldShowLogin(AppSettings settings) {
        if(!settings.getPasswordProtection()) return false;
        return !isLoggedIn();
    }
}
