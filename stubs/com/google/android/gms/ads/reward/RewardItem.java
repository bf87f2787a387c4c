// Stand-in for AdMob's RewardItem (play-services-ads, not served here).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
