// Stands in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd), which no Maven repository serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loading makes the ad ready at once and reports onAdLoaded; show() reports onAdOpened then
 * onAdClosed, after which the ad is no longer loaded. Callbacks are posted on the main looper and go
 * to the listener set at the time they run.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        post(() -> { if (adListener != null) adListener.onAdLoaded(); });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> { if (adListener != null) adListener.onAdOpened(); });
        post(() -> { if (adListener != null) adListener.onAdClosed(); });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
