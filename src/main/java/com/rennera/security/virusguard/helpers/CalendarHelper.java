package com.rennera.security.virusguard.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class CalendarHelper {

	/**
	 * The time in milliseconds as a date in the device's date format.
	 */
	public static String getDate(Context context, long milliseconds) {

		return DateFormat.getDateFormat(context).format(new Date(milliseconds));
	}
}
