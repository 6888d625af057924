// Stands in for Google Mobile Ads (com.google.android.gms.ads.reward.RewardItem), which no Maven repository serves.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
