/*
 * Checks that cancelling a rescan, of installed apps or of system files, empties that service's
 * results and returns to the home screen. Each test first opens its tile to run a full scan, so
 * the results are not empty. Then rescanThenCancel starts a rescan from the menu and cancels it
 * while the scanning screen is shown.
 */
package com.rennera.security.virusguard;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.fragments.HomeFragment;
import com.rennera.security.virusguard.ui.fragments.ScanningFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen's Cancel stops the task, clears that service's results and goes back. */
public class ScanCancelTest extends AppHost {

	@Test
	public void cancelStopsTheAppsScanClearsItsResultsAndGoesBack() {

		installApp("com.example.notes", 10002, "Notes");
		MainActivity activity = launch();
		click(activity, R.id.Apps_Status);
		assertFalse(ApplicationInfoService.getInstance(app).getInstalledApps().isEmpty());

		rescanThenCancel(activity, R.id.MenuCommand_RescanApps);
		assertTrue(ApplicationInfoService.getInstance(app).getInstalledApps().isEmpty());
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	@Test
	public void cancelStopsTheSystemScanAndClearsItsResults() throws Exception {

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One .apk file on external storage gives the first system scan exactly one row.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Game.apk").createNewFile());
		MainActivity activity = launch();
		click(activity, R.id.System_Status);
		assertEquals(1, SystemSecurityService.getInstance(app).getSystemResults().size());

		rescanThenCancel(activity, R.id.MenuCommand_RescanSystem);
		assertTrue(SystemSecurityService.getInstance(app).getSystemResults().isEmpty());
		// After a cancel the service also reports the scan as not completed.
		assertFalse(SystemSecurityService.getInstance(app).isCompleted());
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	private void rescanThenCancel(MainActivity activity, int rescanId) {

		shadowOf(activity).clickMenuItem(rescanId);
		// Idling the main looper lets the scanning fragment appear. The assertion after it shows
		// that the scan screen is still up when Cancel is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof ScanningFragment);
		menu(activity, R.id.MenuCommand_CancelScan);
	}
}
