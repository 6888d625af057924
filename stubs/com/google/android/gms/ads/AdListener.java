// Stands in for Google Mobile Ads (com.google.android.gms.ads.AdListener), which no Maven repository serves.
package com.google.android.gms.ads;

/** Ad events; every method is empty, so a subclass overrides only the ones it needs. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
