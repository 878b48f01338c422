/*
 * Base class for the Robolectric tests. Before each test it clears a static field on five service
 * classes and sends AsyncTask work to a paused executor that holds it until the test runs it. The
 * helpers install fake packages and launch MainActivity. After each click, menu item or row tap
 * they call idle, which switches between queued background tasks and the main looper so assertions
 * see a settled screen.
 */
package com.rennera.security.virusguard;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.BatteryInfoService;
import com.rennera.security.virusguard.core.NetworkInfoService;
import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.model.services.ApplicationsService;
import com.rennera.security.virusguard.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared host for the tests: a fresh app each test (the services' singletons are dropped), apps
 * installed in Robolectric's package manager, and the scans' background work run on demand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected Application app;
	protected PausedExecutorService background;

	@Before
	public void resetApp() throws Exception {

		// Each listed class must declare a static mInstance, or getDeclaredField throws and every
		// test fails in setup. Clearing it keeps cached scan results from leaking between tests.
		for(Class<?> service : new Class<?>[] { ApplicationInfoService.class, NetworkInfoService.class, SystemSecurityService.class, BatteryInfoService.class, ApplicationsService.class }) {

			Field instance = service.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}

		app = RuntimeEnvironment.getApplication();
		// A new executor for each test; overrideExecutor queues each AsyncTask here until runAll
		// is called.
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	protected PackageInfo installApp(String packageName, int uid, String label, String... permissions) {

		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.versionName = "1.0";
		// An empty permissions list means the package requests nothing.
		packageInfo.requestedPermissions = permissions;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packageInfo.applicationInfo.uid = uid;
		// nonLocalizedLabel is what loadLabel returns, so this is the label the lists and details
		// show.
		packageInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(packageInfo);
		// Without this mapping getPackagesForUid finds nothing, and the uid lookups throw
		// NameNotFoundException.
		shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);

		return packageInfo;
	}

	protected MainActivity launch() {

		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected MainActivity launch(Intent intent) {

		// setup runs the lifecycle through resume, and idle lets the first posted and background
		// work finish before the activity is returned.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();

		return activity;
	}

	/** Runs queued background work and the main looper until both are empty. */
	protected void idle() {

		// Background tasks post results to the main looper, and main-thread work can queue more
		// tasks. The loop therefore repeats until a runAll finds nothing, and the final idle runs
		// anything the last round posted.
		do {

			shadowOf(Looper.getMainLooper()).idle();
		} while(background.runAll() > 0);

		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(MainActivity activity, int viewId) {

		activity.findViewById(viewId).performClick();
		idle();
	}

	protected void menu(MainActivity activity, int itemId) {

		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	protected Fragment shown(MainActivity activity) {

		return activity.getSupportFragmentManager().findFragmentById(R.id.Main_Content);
	}

	protected void clickRow(ListView list, int position) {

		// getView builds a fresh row to pass as the clicked view; 0 is passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	/** The angle where the gauge's needle animation ends. */
	protected static float gaugeDegrees(View gauge) {

		// Assumes an animation has been set on the gauge; getAnimation returns null otherwise.
		Animation animation = gauge.getAnimation();
		Transformation transformation = new Transformation();
		animation.setStartTime(0);
		// With start time 0, sampling at twice the duration lands past the end, so the end state
		// is read.
		animation.getTransformation(animation.getDuration() * 2, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);

		// For a rotation by an angle, the matrix holds its cosine in MSCALE_X and its sine in
		// MSKEW_Y, and atan2 gives the angle back. For example, about 0.309 and 0.951 give 72.
		return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}
}
