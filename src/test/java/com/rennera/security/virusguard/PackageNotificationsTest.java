/*
 * Sends package broadcasts to the app's manifest receiver and checks the notification posted with
 * the package's uid as its id: its title, text and icon, and what its content and action intents
 * do when launched. A broadcast with no uid, or with the uid of an app that isn't installed, must
 * post nothing. The failed lookup must show up as a logged NameNotFoundException under the
 * FirebaseCrash tag.
 */
package com.rennera.security.virusguard;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.fragments.InstalledAppDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Package broadcasts become notifications; a failure is logged and reported. */
public class PackageNotificationsTest extends AppHost {

	/** Robolectric registers the manifest's receiver without its data scheme, so the intent has no package data. */
	private void broadcast(String action, Integer uid) {

		Intent intent = new Intent(action);
		if (uid != null) {
			intent.putExtra(Intent.EXTRA_UID, uid.intValue());
		}
		app.sendBroadcast(intent);
		// Runs queued main-looper work, so the receiver has handled the broadcast before the test
		// looks at notifications.
		idle();
	}

	private NotificationManager notifications() {

		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void addedPackageNotifiesAndItsIntentsOpenDetailAndTrust() throws Exception {

		installApp("com.example.sms", 10001, "Messenger", "android.permission.SEND_SMS");
		broadcast(Intent.ACTION_PACKAGE_ADDED, 10001);

		// The notification id is the uid, so looking up 10001 finds this app's notification.
		Notification notification = shadowOf(notifications()).getNotification(10001);
		assertEquals(app.getString(R.string.notification_app_installed), shadowOf(notification).getContentTitle().toString());
		assertEquals("Messenger", shadowOf(notification).getContentText().toString());
		// Asking for SEND_SMS scores the app high, and a high score maps to the extreme shield, as
		// ScoringServiceTest also checks.
		assertEquals(R.drawable.ic_shield_risk_extreme, notification.getSmallIcon().getResId());

		Intent detail = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity activity = launch(detail);
		assertTrue(shown(activity) instanceof InstalledAppDetailFragment);
		assertEquals("Messenger", ((InstalledAppDetailFragment) shown(activity)).getApplication().label);

		// The first action trusts the app. Launching its intent marks the package trusted and
		// finishes the activity at once.
		Intent trust = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		MainActivity trustActivity = launch(trust);
		assertTrue(trustActivity.isFinishing());
		assertTrue(ApplicationInfoService.getInstance(app).isTrustedApp("com.example.sms"));
	}

	@Test
	public void removedPackageNotifiesWithItsUidAndUpdatedWithItsLabel() {

		installApp("com.example.notes", 10002, "Notes");
		broadcast(Intent.ACTION_PACKAGE_CHANGED, 10002);
		assertEquals(app.getString(R.string.notification_app_updated), shadowOf(shadowOf(notifications()).getNotification(10002)).getContentTitle().toString());

		// Uid 10003 has no installed package, so the removed notification's text can only name the
		// uid.
		broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, 10003);
		Notification removed = shadowOf(notifications()).getNotification(10003);
		assertEquals(app.getString(R.string.notification_app_removed), shadowOf(removed).getContentTitle().toString());
		assertEquals(app.getString(R.string.notification_removed_uid, 10003), shadowOf(removed).getContentText().toString());
	}

	@Test
	public void broadcastWithoutUidOrForAnUnknownUidPostsNothingAndIsReported() {

		broadcast(Intent.ACTION_PACKAGE_ADDED, null);
		assertEquals(0, shadowOf(notifications()).size());

		broadcast(Intent.ACTION_PACKAGE_ADDED, 10099);
		assertEquals(0, shadowOf(notifications()).size());
		boolean reported = false;
		// FirebaseCrash.report writes to android.util.Log under this tag, where ShadowLog records
		// it.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrash")) {
			// Using |= means any one matching log entry is enough.
			reported |= item.throwable instanceof PackageManager.NameNotFoundException;
		}
		assertTrue(reported);
	}
}
