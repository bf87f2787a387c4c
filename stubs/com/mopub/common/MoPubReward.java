// Stand-in for MoPub's MoPubReward (not served here).
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    /** Made by MoPubRewardedVideos; the app only reads rewards. */
    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
