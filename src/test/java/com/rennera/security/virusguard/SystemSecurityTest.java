/*
 * Runs the system scan against Robolectric's external storage and secure settings. Each of two
 * settings can add a row, and each .apk or .sh file anywhere on storage adds a row with its path.
 * Storage is mounted before every test. The tile needs READ_EXTERNAL_STORAGE before it scans, and
 * deleting a file needs WRITE_EXTERNAL_STORAGE. The tests walk through the permission request,
 * each row's action, deleting a file through the confirm dialog and the rescan, plus the rule that
 * a delete does nothing while storage is unmounted.
 */
package com.rennera.security.virusguard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.model.entities.SystemInfo;
import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.adapters.SystemStatusListAdapter;
import com.rennera.security.virusguard.ui.fragments.HomeFragment;
import com.rennera.security.virusguard.ui.fragments.SystemDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system scan, its rows and their actions, and the rescan. */
public class SystemSecurityTest extends AppHost {

	private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Before
	public void mountStorage() {

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void systemTileAsksToReadThenScansAndActsOnEachRow() throws Exception {

		setting(Settings.Global.INSTALL_NON_MARKET_APPS, 1);
		setting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		File game = write("Download/Game.apk");
		MainActivity activity = launch();
		click(activity, R.id.System_Status);
		// Without READ the tile only asks for it and the home screen stays.
		assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(shown(activity) instanceof HomeFragment);

		shadowOf(app).grantPermissions(READ, WRITE);
		// No permission dialog runs here, so the test grants the permissions in the shadow and
		// delivers the result to the activity itself.
		activity.onRequestPermissionsResult(0, new String[] { READ }, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertTrue(shown(activity) instanceof SystemDetailFragment);
		// Three findings put the gauge arrow at about -60 degrees.
		assertEquals(-60f, gaugeDegrees(activity.findViewById(R.id.System_GaugeArrow)), 0.5f);
		ListView list = (ListView) activity.findViewById(R.id.System_ResultsList);
		String unknown = app.getString(R.string.title_unknown_sources);
		String developer = app.getString(R.string.title_developer_options);
		// Setting rows come before file rows, in this order.
		assertEquals(Arrays.asList(unknown, developer, "Game.apk"), titles(list));

		clickRow(list, 0);
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		clickRow(list, 1);
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// A file row asks for confirmation first, so the file still exists until Yes is pressed.
		clickRow(list, 2);
		assertTrue(game.exists());
		yes();
		assertFalse(game.exists());
		// Only the deleted file's row goes, and the list's adapter shows this without a rescan.
		assertEquals(Arrays.asList(unknown, developer), titles(list));

		write("run.sh");
		menu(activity, R.id.MenuCommand_RescanSystem);
		list = (ListView) activity.findViewById(R.id.System_ResultsList);
		assertEquals(Arrays.asList(unknown, developer, "run.sh"), titles(list));
	}

	@Test
	public void yesWithoutWriteAsksForItAndDeletesNothing() throws Exception {

		// Only READ is granted, so the scan can run but the delete cannot.
		shadowOf(app).grantPermissions(READ);
		File game = write("Game.apk");
		MainActivity activity = launch();
		click(activity, R.id.System_Status);
		ListView list = (ListView) activity.findViewById(R.id.System_ResultsList);
		clickRow(list, 0);
		yes();

		assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(game.exists());
		assertEquals(Collections.singletonList("Game.apk"), titles(list));
	}

	@Test
	public void eachSettingAddsItsRowOnlyWhenOne() throws Exception {

		setting(Settings.Global.INSTALL_NON_MARKET_APPS, 1);
		// A value of 2 adds no row, so only exactly 1 counts as turned on.
		setting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 2);
		assertEquals(Collections.singletonList(SystemInfo.TYPE_UNKNOW_SOURCES), types(scan()));

		setting(Settings.Global.INSTALL_NON_MARKET_APPS, 2);
		setting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		// The second scan holds only its own row, so a scan replaces the earlier results instead
		// of adding to them.
		assertEquals(Collections.singletonList(SystemInfo.TYPE_DEVELOPERS_SETTINGS), types(scan()));
	}

	@Test
	public void apkAndShFilesAreFoundInAnyFolderWhateverTheirCase() throws Exception {

		File tool = write("a/b/Tool.APK");
		File run = write("run.Sh");
		write("notes.txt");
		// sh.apk.bak ends in neither extension, so matching is on the end of the name. Tool.APK
		// and run.Sh show that case is ignored.
		write("a/sh.apk.bak");

		// Rows are keyed by title because the order of file rows is not checked.
		Map<String, SystemInfo> rows = new HashMap<>();
		for(SystemInfo row : scan()) {
			rows.put(row.title, row);
		}
		assertEquals(2, rows.size());
		assertEquals(SystemInfo.TYPE_FILE_APK, rows.get("Tool.APK").type);
		assertEquals(tool.getAbsolutePath(), rows.get("Tool.APK").path);
		assertEquals(SystemInfo.TYPE_FILE_SCRIPT, rows.get("run.Sh").type);
		assertEquals(run.getAbsolutePath(), rows.get("run.Sh").path);
	}

	@Test
	public void deletingAFileWhileMountedDropsOnlyItsRowAndNotifiesTheAdapter() throws Exception {

		File tool = write("Tool.apk");
		write("run.sh");
		SystemSecurityService service = SystemSecurityService.getInstance(app);
		service.scanSystem(null, null, true);
		final int[] changes = { 0 };
		// This adapter is never attached to a list. Counting its onChanged calls shows whether the
		// service notifies it when a row is removed.
		new SystemStatusListAdapter(app, false).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});

		// While storage is unmounted the delete is skipped, and the file stays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		service.deleteFile(tool.getAbsolutePath());
		assertTrue(tool.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service.deleteFile(tool.getAbsolutePath());
		assertFalse(tool.exists());
		assertEquals("run.sh", service.getSystemResults().get(0).title);
		assertEquals(1, service.getSystemResults().size());
		// Exactly one change: the skipped delete while unmounted sent no notification.
		assertEquals(1, changes[0]);
	}

	/**
	 * Scans with no listeners, passing the same arguments as the other direct scan calls, and
	 * returns the service's result list.
	 */
	private List<SystemInfo> scan() throws Exception {

		SystemSecurityService.getInstance(app).scanSystem(null, null, true);

		return SystemSecurityService.getInstance(app).getSystemResults();
	}

	private static List<Integer> types(List<SystemInfo> rows) {

		List<Integer> types = new ArrayList<>();
		for(SystemInfo row : rows) {
			types.add(row.type);
		}

		return types;
	}

	private void setting(String name, int value) {

		Settings.Secure.putInt(app.getContentResolver(), name, value);
	}

	private static File write(String name) throws Exception {

		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Creates any missing folders so nested names such as a/b/Tool.APK work. createNewFile
		// must return true, so the name must not already exist.
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());

		return file;
	}

	private void yes() {

		// Takes the newest dialog, so it must be called right after the click that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static List<String> titles(ListView list) {

		List<String> titles = new ArrayList<>();
		for(int position = 0; position < list.getAdapter().getCount(); position++) {
			// Reads the System_Title text of each row, built fresh from the adapter.
			titles.add(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.System_Title)).getText().toString());
		}

		return titles;
	}
}
