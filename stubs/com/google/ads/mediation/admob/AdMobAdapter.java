// Stand-in for AdMob's AdMobAdapter (play-services-ads, not served here): a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {

    private AdMobAdapter() {
    }
}
