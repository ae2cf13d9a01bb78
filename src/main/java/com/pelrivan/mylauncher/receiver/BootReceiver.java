/*
 * Starts FakeService on any broadcast it receives, without checking the action, unless the private
 * "is_enable" preference is false.
 */
package com.pelrivan.mylauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrivan.mylauncher.services.FakeService;

public class BootReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// A missing preference defaults to true, so the service starts even before the setting was
		// ever saved.
		if (prefs.getBoolean("is_enable", true)) {
			// start services
			Intent i = new Intent(context.getApplicationContext(), FakeService.class);
			context.startService(i);
			
		}

	}

}
