// Stand-in for Firebase Crash Reporting: writes reports and log lines to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

	private static final String TAG = "FirebaseCrash";

	private FirebaseCrash() {
	}

	public static void report(Throwable error) {
		Log.e(TAG, "Reported error", error);
	}

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}
}
