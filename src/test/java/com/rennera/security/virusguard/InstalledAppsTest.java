/*
 * Drives the apps flow from the home tile to uninstall. scanApps installs two packages, taps the
 * apps tile, and steps the scan by hand to see the scanning screen before it finishes. Messenger
 * asks for SEND_SMS and a custom permission made known to the package manager; Notes asks for
 * nothing. The tests check risk colours and counters, sorted permission rows, trust across a
 * rescan, and the uninstall round trip. Rows are found by label through indexOf, so the tests
 * don't depend on list order.
 */
package com.rennera.security.virusguard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.ScoringService;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.fragments.InstalledAppDetailFragment;
import com.rennera.security.virusguard.ui.fragments.InstalledAppsListFragment;
import com.rennera.security.virusguard.ui.fragments.ScanningFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan the installed apps, open one, trust it and uninstall it. */
public class InstalledAppsTest extends AppHost {

	private MainActivity scanApps() {

		// One of Messenger's permissions gets package manager info through the PermissionInfo
		// added below; SEND_SMS gets none.
		installApp("com.example.sms", 10001, "Messenger", "android.permission.SEND_SMS", "com.example.permission.NOTES");
		installApp("com.example.notes", 10002, "Notes");
		PermissionInfo notes = new PermissionInfo();
		notes.name = "com.example.permission.NOTES";
		notes.packageName = "com.example.notes";
		notes.nonLocalizedLabel = "Read notes";
		notes.nonLocalizedDescription = "Reads your notes";
		// Dangerous protection level; the detail later shows this row with the medium colour.
		notes.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
		shadowOf(app.getPackageManager()).addPermissionInfo(notes);

		MainActivity activity = launch();
		// Clicked without idle, so the scan's background work stays queued and the scanning screen
		// can be checked first.
		activity.findViewById(R.id.Apps_Status).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof ScanningFragment);
		assertEquals(app.getString(R.string.title_scanning, app.getString(R.string.title_scanning_apps)), text(activity.findViewById(R.id.Scanning_Title)));
		// Runs the queued scan work. The single runOneTask then delivers one posted update, whose
		// subtitle must name Messenger.
		background.runAll();
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		assertEquals("Messenger", text(activity.findViewById(R.id.Scanning_Subtitle)));
		// idle runs the rest of the scan's updates and the switch to the list.
		idle();

		return activity;
	}

	private MainActivity openMessenger() {

		MainActivity activity = scanApps();
		ListView list = (ListView) activity.findViewById(R.id.List_InstalledApps);
		clickRow(list, indexOf(list, "Messenger"));

		return activity;
	}

	private View row(ListView list, String label) {

		return list.getAdapter().getView(indexOf(list, label), null, list);
	}

	private static String text(View view) {

		return ((TextView) view).getText().toString();
	}

	private int color(int colorId) {

		return app.getResources().getColor(colorId);
	}

	@Test
	public void appsTileScansAndListsEachAppWithItsRisk() {

		MainActivity activity = scanApps();

		assertTrue(shown(activity) instanceof InstalledAppsListFragment);
		ListView list = (ListView) activity.findViewById(R.id.List_InstalledApps);
		View messenger = row(list, "Messenger");
		// Two permissions select the plural counter with count 2; Notes, with none, uses the
		// separate zero string.
		assertEquals(app.getResources().getQuantityString(R.plurals.application_permissions_counter, 2, 2), text(messenger.findViewById(R.id.Application_Permissions)));
		// Messenger's row is high risk, while Notes, with no permissions, is normal.
		assertEquals(color(R.color.permission_risk_hight), ((ColorDrawable) messenger.findViewById(R.id.Application_Color).getBackground()).getColor());
		View notes = row(list, "Notes");
		assertEquals(app.getString(R.string.application_permissions_counter_zero), text(notes.findViewById(R.id.Application_Permissions)));
		assertEquals(color(R.color.permission_risk_normal), ((ColorDrawable) notes.findViewById(R.id.Application_Color).getBackground()).getColor());
	}

	@Test
	public void tappedAppShowsItsDetailAndPermissionsSortedByLabel() {

		MainActivity activity = openMessenger();

		assertTrue(shown(activity) instanceof InstalledAppDetailFragment);
		assertEquals("Messenger", text(activity.findViewById(R.id.Application_Name)));
		assertEquals(app.getString(R.string.title_app_current_version, "1.0"), text(activity.findViewById(R.id.Application_Version)));
		ListView permissions = (ListView) activity.findViewById(R.id.Application_PermisionsList);
		// Both requested permissions get a row, including the one the package manager doesn't
		// know.
		assertEquals(2, permissions.getAdapter().getCount());
		View first = permissions.getAdapter().getView(0, null, permissions);
		View second = permissions.getAdapter().getView(1, null, permissions);
		// "Read notes" sorts before the unknown permission, which keeps its name as label.
		assertEquals("Reads your notes", text(first.findViewById(R.id.Permission_Value)));
		// The dangerous custom permission is medium, while SEND_SMS, with no package manager info,
		// is high.
		assertEquals(color(R.color.permission_risk_medium), ((ColorDrawable) first.findViewById(R.id.Permission_Color).getBackground()).getColor());
		assertEquals(color(R.color.permission_risk_hight), ((ColorDrawable) second.findViewById(R.id.Permission_Color).getBackground()).getColor());

		View content = first.findViewById(R.id.Expandable_ContentLayout);
		// Rows start collapsed, and tapping the title layout expands the content.
		assertEquals(View.GONE, content.getVisibility());
		first.findViewById(R.id.Expandable_TitleLayout).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void trustIsStoredAndReadBackByTheNextScan() {

		MainActivity activity = openMessenger();

		// Trust is applied to the shown ApplicationInfo at once, which the next assertions read
		// back.
		menu(activity, R.id.MenuCommand_TrustApp);
		ApplicationInfo shownApp = ((InstalledAppDetailFragment) shown(activity)).getApplication();
		assertTrue(shownApp.trusted);
		assertEquals(ScoringService.SCORE_LEVEL_NORMAL, shownApp.scoring);
		assertEquals(R.drawable.ic_action_not_secure, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.MenuCommand_TrustApp).getIcon()).getCreatedFromResId());

		// Back returns to the list, and the rescan rebuilds it, so the trusted flag must come from
		// storage and not from the old object.
		activity.onBackPressed();
		idle();
		menu(activity, R.id.MenuCommand_RescanApps);
		ListView list = (ListView) activity.findViewById(R.id.List_InstalledApps);
		// The rescan gives new adapter items, so the row is looked up again by label.
		ApplicationInfo rescanned = (ApplicationInfo) list.getAdapter().getItem(indexOf(list, "Messenger"));
		assertTrue(rescanned.trusted);
		assertEquals(color(R.color.permission_risk_normal), rescanned.scoringColor);

		clickRow(list, indexOf(list, "Messenger"));
		// A second use of the same command clears the trust, checked in the service by package
		// name.
		menu(activity, R.id.MenuCommand_TrustApp);
		assertFalse(ApplicationInfoService.getInstance(app).isTrustedApp("com.example.sms"));
	}

	@Test
	public void uninstallAsksTheSystemAndGoesBackOnItsResult() {

		MainActivity activity = openMessenger();

		// Started for a result, so the activity can react to the system's answer.
		menu(activity, R.id.MenuCommand_UninstallApps);
		ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
		assertEquals("package:com.example.sms", uninstall.intent.getDataString());

		// RESULT_OK stands for a finished uninstall; the detail closes and the list is shown
		// again.
		shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(shown(activity) instanceof InstalledAppsListFragment);
	}

	private int indexOf(ListView list, String label) {

		// Linear search by label; if no row matches, the assertion error names the missing label.
		for(int position = 0; position < list.getAdapter().getCount(); position++) {

			if (label.equals(((ApplicationInfo) list.getAdapter().getItem(position)).label)) {
				return position;
			}
		}
		throw new AssertionError("No row for " + label);
	}
}
