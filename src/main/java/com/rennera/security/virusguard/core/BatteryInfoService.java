/*
 * Shared single instance that supplies an IntentFilter for battery state broadcasts; only the
 * Context from the first getInstance call is kept.
 */
package com.rennera.security.virusguard.core;

import android.content.Context;
import android.content.IntentFilter;

public class BatteryInfoService extends Service {

	private static BatteryInfoService mInstance;
	
	public static BatteryInfoService getInstance(Context context) {

    	if (mInstance == null) {

    		mInstance = new BatteryInfoService(context);
		}

		return mInstance;
	}

	protected BatteryInfoService(Context context) {
		super(context);
	}
	
	/**
	 * Builds a new filter on every call that matches only ACTION_BATTERY_CHANGED, which Android
	 * delivers as a sticky broadcast.
	 */
	public IntentFilter getIntentFilter() {
		
		IntentFilter returnedValue = new IntentFilter();
		returnedValue.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
		
		return returnedValue;
	}
}
