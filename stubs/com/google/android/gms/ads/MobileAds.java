// Stands in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which no Maven repository serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {

    /**
     * Set only by a test: a shown video is then closed before its reward (no onRewarded, no
     * onRewardedVideoCompleted).
     */
    public static boolean closeVideoBeforeReward = false;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    /**
     * Loading makes the video ready at once and reports onRewardedVideoAdLoaded; show() reports
     * opened, started, rewarded, completed and closed, after which the video is no longer loaded.
     * Callbacks are posted on the main looper and go to the listener set at the time they run.
     */
    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            loaded = true;
            post(() -> { if (listener != null) listener.onRewardedVideoAdLoaded(); });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            boolean closedEarly = closeVideoBeforeReward;
            post(() -> { if (listener != null) listener.onRewardedVideoAdOpened(); });
            post(() -> { if (listener != null) listener.onRewardedVideoStarted(); });
            if (!closedEarly) {
                post(() -> { if (listener != null) listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "points";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                }); });
                post(() -> { if (listener != null) listener.onRewardedVideoCompleted(); });
            }
            post(() -> { if (listener != null) listener.onRewardedVideoAdClosed(); });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
