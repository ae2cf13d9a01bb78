package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads: an empty view that a layout can hold; it loads no ad.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * loadAd does nothing here, while the real AdView requests an ad and shows it once it loads.
     */
    public void loadAd(AdRequest request) {
    }
}
