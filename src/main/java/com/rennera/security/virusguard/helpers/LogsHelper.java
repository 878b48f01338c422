package com.rennera.security.virusguard.helpers;

import android.util.Log;

/**
 * Writes the application's messages to the Android log under one tag.
 */
public class LogsHelper {

	private static final String TAG = "VirusGuard";

	public static void log(String message) {

		Log.d(TAG, message);
	}
}
