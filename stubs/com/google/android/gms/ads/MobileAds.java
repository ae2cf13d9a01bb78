package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads: there is no ad service here, so nothing is set up.
 */
public class MobileAds {
    /**
     * Does nothing here; the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
