/*
 * Prints the action bar title and the text of the four home tiles once the launcher activity is
 * up.
 */
package com.rennera.security.virusguard;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: like Android's launcher, Robolectric resolves the app's launcher
 * intent, starts that activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() runs the activity through create, start and resume. asSubclass fails at once if
		// the launcher activity is not an AppCompatActivity, which getSupportActionBar needs.
		AppCompatActivity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(AppCompatActivity.class), launcher).setup().get();
		// Draining the main looper lets posted work finish before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		for(int tile : new int[] { R.id.Apps_Status, R.id.Battery_Status, R.id.Network_Status, R.id.System_Status }) {

			System.out.println("Tile: " + ((TextView) activity.findViewById(tile)).getText());
		}
	}
}
