package com.rennera.security.virusguard.helpers;

import android.content.Context;
import android.util.Log;

import com.rennera.security.virusguard.instrumentation.crashes.CrashReportingProviderFactory;

/**
 * Logs each caught exception and reports it to the crash reporting provider; it never throws.
 */
public class ExceptionsHelper {

	public static void manage(Context context, Exception exception) {

		try {

			LogsHelper.log(Log.getStackTraceString(exception));
			CrashReportingProviderFactory.get().report(exception);
		} catch(Exception ex) {

			// Reporting must never break the caller's error path.
		}
	}

	public static void manage(android.support.v4.app.Fragment fragment, Exception exception) {

		manage((fragment != null) ? fragment.getContext() : null, exception);
	}
}
