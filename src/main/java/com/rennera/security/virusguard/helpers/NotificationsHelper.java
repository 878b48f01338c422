/*
 * Builds and posts a status bar notification when an app is installed, updated or removed, using
 * the action codes from SystemPackagesReceiber. The small icon is the shield ScoringService picks
 * for the app's risk. For apps still present, tapping opens MainActivity on that app's detail, and
 * a second action asks MainActivity to trust the package.
 */
package com.rennera.security.virusguard.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.ScoringService;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.so.SystemPackagesReceiber;
import com.rennera.security.virusguard.ui.activities.MainActivity;

public class NotificationsHelper {

	/**
	 * One notification per app, naming it and what happened. An installed or updated app opens
	 * its detail when tapped and can be trusted from the notification's action.
	 */
	public static void showNotification(Context context, ApplicationInfo app, int action) {

		// Any action other than UPDATED_APP or REMOVED_APP falls back to the installed title.
		int title = R.string.notification_app_installed;

		if (action == SystemPackagesReceiber.UPDATED_APP) {

			title = R.string.notification_app_updated;
		} else if (action == SystemPackagesReceiber.REMOVED_APP) {

			title = R.string.notification_app_removed;
		}

		// A removed app carries only its uid.
		String text = (app.label != null) ? app.label : context.getString(R.string.notification_removed_uid, app.uid);

		// setAutoCancel removes the notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(ScoringService.getInstance(context).getApplicationRiskShield(app))
				.setContentTitle(context.getString(title))
				.setContentText(text)
				.setAutoCancel(true);

		// A removed app has nothing left to open or trust, so its notification gets no intents.
		if (action != SystemPackagesReceiber.REMOVED_APP) {

			// NEW_TASK lets the activity start from a non-activity context. Both pending intents
			// use the uid as request code with FLAG_UPDATE_CURRENT, so each app keeps its own pair
			// and its extras are refreshed on a new event. The trust intent's action keeps it
			// distinct from the detail intent even with the same request code.
			Intent detailIntent = new Intent(context, MainActivity.class);
			detailIntent.putExtra(MainActivity.EXTRA_APP_UID, app.uid);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, app.uid, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			Intent trustIntent = new Intent(context, MainActivity.class);
			trustIntent.setAction(MainActivity.ACTION_TRUST_APP);
			trustIntent.putExtra(MainActivity.EXTRA_APP_PACKAGE, app.packageName);
			trustIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.addAction(R.drawable.ic_action_secure, context.getString(R.string.notification_action_trust), PendingIntent.getActivity(context, app.uid, trustIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The uid doubles as the notification id, so a later event for the same uid replaces this
		// notification.
		notificationManager.notify(app.uid, builder.build());
	}
}
