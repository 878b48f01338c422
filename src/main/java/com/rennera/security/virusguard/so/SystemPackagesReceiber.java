/*
 * Handles package added, changed and fully-removed broadcasts. It maps the action to one of the
 * three codes, builds an ApplicationInfo from the intent's UID extra and shows a notification for
 * it. Every other action is logged and then ignored.
 */
package com.rennera.security.virusguard.so;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.helpers.LogsHelper;
import com.rennera.security.virusguard.helpers.NotificationsHelper;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;

public class SystemPackagesReceiber extends BroadcastReceiver {

	// PUBLIC CONSTANTS
	public static final int INTALLED_APP	  = 1;
	public static final int UPDATED_APP	  = 2;
	public static final int REMOVED_APP	  = 3;

	// METHODS
	@Override
	public void onReceive(Context pContext, Intent pIntent) {

		try {

			LogsHelper.log(String.format("SystemPackagesReceiber.onReceive(%s)", pIntent.getAction()));

			if (Intent.ACTION_PACKAGE_ADDED.equals(pIntent.getAction()) ||
					Intent.ACTION_PACKAGE_CHANGED.equals(pIntent.getAction()) ||
					Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(pIntent.getAction()))
			{

				// Added is the default; the checks below override it for changed and fully
				// removed.
				int action = INTALLED_APP;
				if (Intent.ACTION_PACKAGE_CHANGED.equals(pIntent.getAction())) {
					action = UPDATED_APP;
				}
				else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(pIntent.getAction())) {
					action = REMOVED_APP;
				}


				// getExtras can be null; getApplicationInfo handles that case by returning null.
				ApplicationInfo app = getApplicationInfo(pContext, pIntent.getExtras(), action);
				// Missing or empty extras, or extras without a UID, give null, and then no
				// notification is shown.
				if (app != null) {
					NotificationsHelper.showNotification(pContext, app, action);
				}
			}

		}
		catch (Exception e) {
			// Any failure, including a failed lookup in getApplicationInfo, is handed to
			// ExceptionsHelper, so exceptions do not escape onReceive.
			ExceptionsHelper.manage(pContext, e);
		}
	}

	
	// METHODS (Private)

	private ApplicationInfo getApplicationInfo(Context pContext, Bundle pIntentArgs, int pAction) throws PackageManager.NameNotFoundException {

		ApplicationInfo app = null;

		if (pIntentArgs != null && pIntentArgs.size() > 0) {
			if (pIntentArgs.containsKey(Intent.EXTRA_UID)) {

				int uid = pIntentArgs.getInt(Intent.EXTRA_UID);

				// A fully removed package can no longer be looked up, so only the uid is filled
				// in.
				if (pAction == REMOVED_APP) {
					app = new ApplicationInfo();
					app.uid = uid;
				}
				else {
					// For an added or changed package, the full details come from
					// ApplicationInfoService by uid.
					app = ApplicationInfoService.getInstance(pContext).getApplicationInfo(uid);
				}

			}
		}

		return app;
	}
}
