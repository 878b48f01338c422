/*
 * Base for the app's service classes: it holds the Context given at construction and exposes it
 * through getContext.
 */
package com.rennera.security.virusguard.core;

import android.content.Context;

public class Service {
	
	private Context mContext;
	
	public Context getContext() {
		
		return mContext;
	}
	
	private void setContext(Context context) {
		
		mContext = context;
	}
	
	public Service(Context context) {

		setContext(context);
	}

}
