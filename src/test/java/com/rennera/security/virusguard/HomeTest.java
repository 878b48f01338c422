/*
 * Covers the home screen. The launcher start shows the title, the tiles and the banner. A
 * low-memory signal clears the scanned apps and returns home. Without a network the banner hides
 * and a tile still opens its screen once. A result from an activity a fragment started comes back
 * to that fragment.
 */
package com.rennera.security.virusguard;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.fragments.HomeFragment;
import com.rennera.security.virusguard.ui.fragments.InstalledAppsListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, low memory and the banner flag; results reach fragments. */
public class HomeTest extends AppHost {

	@Test
	public void launcherOpensHomeWithTitleTilesAndBanner() {

		MainActivity activity = launch();

		assertTrue(shown(activity) instanceof HomeFragment);
		assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		// The tiles start with their plain names, which are compared literally here.
		assertEquals("Apps", ((TextView) activity.findViewById(R.id.Apps_Status)).getText().toString());
		assertEquals("Battery", ((TextView) activity.findViewById(R.id.Battery_Status)).getText().toString());
		assertEquals("Network", ((TextView) activity.findViewById(R.id.Network_Status)).getText().toString());
		assertEquals("System", ((TextView) activity.findViewById(R.id.System_Status)).getText().toString());
		// useBannerAds is true in the remote defaults.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adBannerView).getVisibility());
	}

	@Test
	public void lowMemoryDropsTheResultsAndReturnsHome() {

		// One app is installed so the scan holds something before the memory drop.
		installApp("com.example.notes", 10002, "Notes");
		MainActivity activity = launch();
		click(activity, R.id.Apps_Status);
		assertTrue(shown(activity) instanceof InstalledAppsListFragment);

		// Called directly instead of by the system; idle then lets the fragment change complete.
		activity.onLowMemory();
		idle();

		assertTrue(shown(activity) instanceof HomeFragment);
		// The shared service's list is emptied, not just the screen.
		assertEquals(0, ApplicationInfoService.getInstance(app).getInstalledApps().size());
	}

	@Test
	public void withNoNetworkTheBannerHidesAndATileOpensItsScreenOnce() {

		// A null active network makes the app see itself as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.adBannerView).getVisibility());

		click(activity, R.id.Battery_Status);
		// A single back stack entry shows that the click added the detail once.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Records the result code so the test can see that this fragment received it.
	 */
	public static class ResultFragment extends Fragment {

		int resultCode;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.resultCode = resultCode;
		}
	}

	@Test
	public void aFragmentGetsTheResultOfTheActivityItStarted() {

		MainActivity activity = launch();
		ResultFragment fragment = new ResultFragment();
		// Added without a view under a tag; commitNow attaches it before startActivityForResult,
		// which needs a host activity.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The fragment starts the activity, so the activity must route the result back to the
		// fragment instead of consuming it.
		fragment.startActivityForResult(intent, 7);

		// receiveResult matches the intent to the pending request and calls the activity's
		// onActivityResult; the assertion passes only if the result reaches the fragment.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, fragment.resultCode);
	}
}
