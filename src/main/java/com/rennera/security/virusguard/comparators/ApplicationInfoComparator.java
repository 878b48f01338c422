/*
 * Orders Android ApplicationInfo objects by the label the package manager loads for each app,
 * using the Context given at construction.
 */
package com.rennera.security.virusguard.comparators;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Comparator;

public class ApplicationInfoComparator implements Comparator<ApplicationInfo> {
	
	private Context mContext;
	
	public ApplicationInfoComparator(Context context) {
		
		mContext = context;
	}
	
	@Override
	public int compare(ApplicationInfo first, ApplicationInfo second) {
		
		// Labels are loaded again on every comparison rather than cached, so each call loads two
		// labels.
		String applicationNameFirst = (String) first.loadLabel(mContext.getPackageManager());
		String applicationNameSecond = (String) second.loadLabel(mContext.getPackageManager());
		
		return applicationNameFirst.compareTo(applicationNameSecond);
	}
}
