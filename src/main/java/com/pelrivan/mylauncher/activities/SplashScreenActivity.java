/*
 * Bare activity that only calls the base onCreate and sets no content.
 */
package com.pelrivan.mylauncher.activities;

import android.app.Activity;
import android.os.Bundle;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
