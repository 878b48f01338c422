/*
 * Tests the battery screen. battery builds a sticky ACTION_BATTERY_CHANGED and broadcasts it;
 * openBattery goes from the home tile to the battery detail. The detail's texts are compared with
 * the app's own string resources, so the checks follow the resource formats instead of fixed text.
 * One test follows a second broadcast and the usage link, and the other sweeps status, health and
 * plug codes, in range and out.
 */
package com.rennera.security.virusguard;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.fragments.BatteryDetailFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The battery tile shows the battery state and opens the system's power usage summary. */
public class BatteryTest extends AppHost {

	private void battery(int status, int voltage, int level, int scale, int health, int plugged, int temperature, String technology) {

		// Sticky, so a receiver registered later still gets the last state; the first test
		// broadcasts before the screen exists and relies on this.
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology);
		app.sendStickyBroadcast(intent);
		// idle delivers the broadcast to any registered receiver before the caller asserts.
		idle();
	}

	private MainActivity openBattery() {

		MainActivity activity = launch();
		click(activity, R.id.Battery_Status);
		// The text lookups below assume the battery detail is the fragment shown.
		assertTrue(shown(activity) instanceof BatteryDetailFragment);

		return activity;
	}

	private static String text(MainActivity activity, int id) {

		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void batteryTileShowsTheStickyStateFollowsUpdatesAndOpensPowerUsage() throws Exception {

		// Level 45 of scale 50 is 90 percent, 4200 mV is 4.2 V, and 315 tenths of a degree is
		// 31.5.
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 4200, 45, 50, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_USB, 315, "Li-ion");
		MainActivity activity = openBattery();

		assertEquals(app.getString(R.string.BATTERY_STATUS_DISCHARGING), text(activity, R.id.Battery_Status));
		assertEquals(app.getString(R.string.pattern_voltage, 4.2f), text(activity, R.id.Battery_Voltage));
		assertEquals(app.getString(R.string.pattern_voltage, 4.2f), text(activity, R.id.Battery_VoltageBig));
		assertEquals(app.getString(R.string.pattern_level, 90), text(activity, R.id.Battery_Level));
		assertEquals(app.getString(R.string.pattern_level, 90), text(activity, R.id.Battery_LevelBig));
		// 90 percent gives 72 degrees, and 25 percent below gives -45. Both fit level × 1.8 − 90,
		// a half circle from -90 to 90.
		assertEquals(72f, gaugeDegrees(activity.findViewById(R.id.Battery_LevelGauge)), 0.01f);
		assertEquals(app.getString(R.string.BATTERY_HEALTH_GOOD), text(activity, R.id.Battery_Health));
		assertEquals(app.getString(R.string.BATTERY_PLUGGED_USB), text(activity, R.id.Battery_Plugged));
		assertEquals(app.getString(R.string.pattern_temperature, 31.5f), text(activity, R.id.Battery_Temperature));
		assertEquals("Li-ion", text(activity, R.id.Battery_Technology));

		// A second broadcast while the screen is open must update it in place. With scale 100,
		// level 25 reads as 25 percent, 3700 mV as 3.7 V and 402 as 40.2 degrees.
		battery(BatteryManager.BATTERY_STATUS_FULL, 3700, 25, 100, BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_PLUGGED_AC, 402, "Li-poly");
		assertEquals(app.getString(R.string.BATTERY_STATUS_FULL), text(activity, R.id.Battery_Status));
		assertEquals(app.getString(R.string.pattern_voltage, 3.7f), text(activity, R.id.Battery_Voltage));
		assertEquals(app.getString(R.string.pattern_level, 25), text(activity, R.id.Battery_LevelBig));
		assertEquals(-45f, gaugeDegrees(activity.findViewById(R.id.Battery_LevelGauge)), 0.01f);
		assertEquals(app.getString(R.string.BATTERY_HEALTH_OVERHEAT), text(activity, R.id.Battery_Health));
		assertEquals(app.getString(R.string.BATTERY_PLUGGED_AC), text(activity, R.id.Battery_Plugged));
		assertEquals(app.getString(R.string.pattern_temperature, 40.2f), text(activity, R.id.Battery_Temperature));
		assertEquals("Li-poly", text(activity, R.id.Battery_Technology));

		// The usage row hands off to a system screen; only the started intent's action is checked.
		click(activity, R.id.Battery_UsageLayout);
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void statusHealthAndPlugValuesMapToTheirLabels() {

		MainActivity activity = openBattery();
		// Codes 0 and 9 lie outside the status range and must show unknown, like code 1.
		int[][] statuses = { { 1, R.string.BATTERY_STATUS_UNKNOWN }, { 2, R.string.BATTERY_STATUS_CHARGING }, { 3, R.string.BATTERY_STATUS_DISCHARGING },
				{ 4, R.string.BATTERY_STATUS_NOT_CHARGING }, { 5, R.string.BATTERY_STATUS_FULL }, { 0, R.string.BATTERY_STATUS_UNKNOWN }, { 9, R.string.BATTERY_STATUS_UNKNOWN } };
		// Health 0 and 8 fall outside codes 1 to 7 and expect unknown.
		int[][] healths = { { 1, R.string.BATTERY_HEALTH_UNKNOWN }, { 2, R.string.BATTERY_HEALTH_GOOD }, { 3, R.string.BATTERY_HEALTH_OVERHEAT },
				{ 4, R.string.BATTERY_HEALTH_DEAD }, { 5, R.string.BATTERY_HEALTH_OVER_VOLTAGE }, { 6, R.string.BATTERY_HEALTH_UNSPECIFIED_FAILURE },
				{ 7, R.string.BATTERY_HEALTH_COLD }, { 0, R.string.BATTERY_HEALTH_UNKNOWN }, { 8, R.string.BATTERY_HEALTH_UNKNOWN } };
		// Plug codes 0 and 8 both expect the unknown plug text.
		int[][] plugs = { { BatteryManager.BATTERY_PLUGGED_AC, R.string.BATTERY_PLUGGED_AC }, { BatteryManager.BATTERY_PLUGGED_USB, R.string.BATTERY_PLUGGED_USB },
				{ BatteryManager.BATTERY_PLUGGED_WIRELESS, R.string.BATTERY_PLUGGED_WIRELESS }, { 0, R.string.BATTERY_PLUGGED_UNKNOW }, { 8, R.string.BATTERY_PLUGGED_UNKNOW } };

		// Loops over the nine health pairs, the longest table. i modulo the lengths of the
		// statuses (7) and plugs (5) cycles them so each of their pairs is used; for example, i =
		// 7 pairs health 7 with status 1 and the wireless plug.
		for(int i = 0; i < healths.length; i++) {

			int[] status = statuses[i % statuses.length];
			int[] plug = plugs[i % plugs.length];
			// Voltage, level and temperature stay fixed; only the mapped codes change between
			// rounds.
			battery(status[0], 4000, 50, 100, healths[i][0], plug[0], 300, "Li-ion");
			// Each message names the raw code, so a failure shows which value mapped wrongly.
			assertEquals("status " + status[0], app.getString(status[1]), text(activity, R.id.Battery_Status));
			assertEquals("health " + healths[i][0], app.getString(healths[i][1]), text(activity, R.id.Battery_Health));
			assertEquals("plug " + plug[0], app.getString(plug[1]), text(activity, R.id.Battery_Plugged));
		}
	}
}
