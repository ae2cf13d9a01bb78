/*
 * Sends a message to the Android log at the level its priority code selects, preceded by a divider
 * line.
 */
package com.pelrivan.mylauncher.logging;

import android.util.Log;

/**
 * 自定义的日志工具类
 * 
 */
public class Logger {
	private static StringBuffer sb = new StringBuffer(2048);

	public static void log(String tag, String msg, int priority) {
		if (priority >= 1) {
			Log.d("Delim", "-----------------------------");

			// Codes other than 6, 11, 16 and 21 log only the divider.
			switch (priority) {
			case 6:
				Log.i(tag, msg);
				break;
			case 11:
				Log.d(tag, msg);
				break;
			case 16:
				Log.w(tag, msg);
				break;
			case 21:
				Log.e(tag, msg);
				break;

			default:
				break;

			}
		}
	}

}
