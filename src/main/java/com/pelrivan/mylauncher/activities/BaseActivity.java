/*
 * Turns off the enter and exit transition animations and initializes the Mobile Ads SDK, using the
 * app id from resources, in every subclass's onCreate.
 */
package com.pelrivan.mylauncher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

public class BaseActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        MobileAds.initialize(getApplicationContext(),getString(R.string.admob_app_id));
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }


}
