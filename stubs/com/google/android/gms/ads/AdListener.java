package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: no ad ever loads, so onAdLoaded is never called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
