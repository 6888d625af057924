// Stands in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which no Maven repository serves.
package com.google.android.gms.ads;

/** An ad request; the stand-in carries nothing. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
