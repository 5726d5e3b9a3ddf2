package com.ads.log;

import android.util.Log;

/**
 * Writes the SDK's log messages to logcat under one tag.
 */
public class AdsSdkLog {

	private static final String TAG = "AdsSdk";

	private AdsSdkLog() {
	}

	public static void debug(String message) {
		// String.valueOf logs a null message as "null" rather than passing null on.
		Log.d(TAG, String.valueOf(message));
	}

	public static void warn(String message) {
		Log.w(TAG, String.valueOf(message));
	}
}
