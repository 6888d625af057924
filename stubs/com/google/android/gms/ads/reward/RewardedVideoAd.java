// Stands in for Google Mobile Ads (com.google.android.gms.ads.reward.RewardedVideoAd), which no Maven repository serves.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** Obtained from MobileAds.getRewardedVideoAdInstance. */
public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
