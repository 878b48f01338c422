/*
 * Drives the network screen under Robolectric, with the per-uid TrafficStats byte counters
 * replaced by two static maps that each test fills before scanning. Before each test the maps are
 * emptied and the default locale is set to US, and after each test the locale is restored, so
 * formatted values such as "75.00 %" compare as plain strings. The first test covers the tile, the
 * list, a row's detail, the data usage link and the rescan. The second calls the scan directly to
 * check filtering, sorting and totals, and the third checks where byte units switch.
 */
package com.rennera.security.virusguard;

import android.net.TrafficStats;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennera.security.virusguard.core.NetworkInfoService;
import com.rennera.security.virusguard.model.entities.NetworkInfo;
import com.rennera.security.virusguard.ui.activities.MainActivity;
import com.rennera.security.virusguard.ui.fragments.NetworkDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network tile scans per-app traffic, lists it, details a row and rescans. */
@Config(shadows = NetworkTest.ShadowUidTraffic.class)
public class NetworkTest extends AppHost {

	@Implements(TrafficStats.class)
	public static class ShadowUidTraffic {

		/**
		 * Bytes sent and received per uid. The maps are static, so they are shared by every test
		 * and must be emptied before each one.
		 */
		static final Map<Integer, Long> tx = new HashMap<>();
		static final Map<Integer, Long> rx = new HashMap<>();

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx.containsKey(uid) ? tx.get(uid) : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx.containsKey(uid) ? rx.get(uid) : TrafficStats.UNSUPPORTED;
		}
	}

	private Locale locale;

	@Before
	public void clearTraffic() {

		// Without this, counts put in by an earlier test would still be read by the next scan.
		ShadowUidTraffic.tx.clear();
		ShadowUidTraffic.rx.clear();
		// Saved so restoreLocale can put back the JVM's own default.
		locale = Locale.getDefault();
		// US formatting uses a dot as the decimal separator, which the expected strings below rely
		// on.
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {

		Locale.setDefault(locale);
	}

	/**
	 * Sets both counters for one uid. A later call for the same uid overwrites them, which the
	 * rescan step relies on.
	 */
	private static void traffic(int uid, long sent, long received) {

		ShadowUidTraffic.tx.put(uid, sent);
		ShadowUidTraffic.rx.put(uid, received);
	}

	private static String text(View view, int id) {

		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void assertRow(ListView list, int position, String label, String percent, String sent, String received) {

		// Builds the row from the adapter with no recycled view, so the row shows the adapter's
		// current data.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(label, text(row, R.id.Application_Name));
		assertEquals(percent, text(row, R.id.Network_Percent));
		assertEquals(sent, text(row, R.id.Network_Tx));
		assertEquals(received, text(row, R.id.Network_Rx));
		assertNotNull(((ImageView) row.findViewById(R.id.Application_Icon)).getDrawable());
	}

	@Test
	public void networkTileListsTrafficDetailsARowAndRescans() throws Exception {

		installApp("com.example.mail", 10011, "Mail");
		installApp("com.example.browser", 10012, "Browser");
		// Mail moves 1024 bytes and Browser 3072, so the total is 4096, shown as 4.00 KB, and
		// Browser's share is 3072 / 4096 = 75 %.
		traffic(10011, 512, 512);
		traffic(10012, 2048, 1024);

		MainActivity activity = launch();
		click(activity, R.id.Network_Status);
		assertTrue(shown(activity) instanceof NetworkDetailFragment);
		View detail = shown(activity).getView();
		assertEquals("4.00 KB", text(detail, R.id.Network_TotalTransfer));
		ListView list = (ListView) detail.findViewById(R.id.Network_StatsList);
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 0, "Browser", "75.00 %", "2.00 KB", "1.00 KB");
		// Rows are ordered by traffic, largest first, so Mail comes second.
		assertRow(list, 1, "Mail", "25.00 %", "512 Bytes", "512 Bytes");

		clickRow(list, 1);
		assertEquals("Mail", text(detail, R.id.Network_AppNameBig));
		assertEquals("1.00 KB", text(detail, R.id.Network_AppTransfer));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Application_Icon).getVisibility());
		// Mail's 25 % share puts the level gauge at -45 degrees.
		assertEquals(-45f, gaugeDegrees(detail.findViewById(R.id.Network_LevelGauge)), 0.01f);

		click(activity, R.id.Network_UsageLayout);
		assertEquals("com.android.settings/.Settings$DataUsageSummaryActivity", shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());

		// Mail now moves 2097152 bytes, for a total of 2100224. Mail's share is 2097152 / 2100224
		// ≈ 99.85 % and Browser's is 3072 / 2100224 ≈ 0.146 %, shown as 0.15 %. The total is about
		// 2.003 MB and is shown as 2.00 MB.
		traffic(10011, 1048576, 1048576);
		menu(activity, R.id.MenuCommand_RescanNetwork);
		assertTrue(shown(activity) instanceof NetworkDetailFragment);
		detail = shown(activity).getView();
		assertEquals("2.00 MB", text(detail, R.id.Network_TotalTransfer));
		list = (ListView) detail.findViewById(R.id.Network_StatsList);
		assertRow(list, 0, "Mail", "99.85 %", "1.00 MB", "1.00 MB");
		assertRow(list, 1, "Browser", "0.15 %", "2.00 KB", "1.00 KB");
	}

	@Test
	public void scanKeepsOnePackageWithTrafficSortedAndSharesTheTotal() {

		installApp("com.example.alpha", 10001, "Alpha");
		installApp("com.example.beta", 10001, "Beta");
		// Alpha and Beta share uid 10001, so that traffic must be counted only once. Alpha, listed
		// first for the uid, is the row that is expected.
		shadowOf(app.getPackageManager()).setPackagesForUid(10001, "com.example.alpha", "com.example.beta");
		installApp("com.example.idle", 10002, "Idle");
		installApp("com.example.untracked", 10003, "Untracked");
		installApp("com.example.zulu", 10004, "Zulu");
		traffic(10001, 1000, 500);
		// Idle has zero traffic and Untracked has no entry, which reads as UNSUPPORTED. Both are
		// expected to be left out of the list.
		traffic(10002, 0, 0);
		traffic(10004, 2500, 500);

		NetworkInfoService service = NetworkInfoService.getInstance(app);
		service.scanNetworkStats(null, null, true);

		List<NetworkInfo> stats = service.getNetworkStats();
		assertEquals(2, stats.size());
		// Zulu's 3000 bytes outrank Alpha's 1500, and together they make the 4500 total that every
		// row carries.
		assertEquals("Zulu", stats.get(0).applicationInfo.label);
		assertEquals(3000, stats.get(0).appTransfer);
		assertEquals("Alpha", stats.get(1).applicationInfo.label);
		assertEquals(1000, stats.get(1).appTx);
		assertEquals(500, stats.get(1).appRx);
		for(NetworkInfo info : stats) {
			assertEquals(4500, info.totalTransfer);
		}
		assertEquals(4500, service.getTotalTransfer());
	}

	@Test
	public void bytesSwitchUnitsAt1024() {

		// 1023 is the largest value shown in Bytes. 1048575 is one byte under a megabyte, so it
		// stays in KB: 1023.999 rounds to 1024.00 KB.
		assertEquals("1023 Bytes", NetworkInfoService.bytes2String(app, 1023));
		assertEquals("1.00 KB", NetworkInfoService.bytes2String(app, 1024));
		assertEquals("1024.00 KB", NetworkInfoService.bytes2String(app, 1048575));
		assertEquals("1.00 MB", NetworkInfoService.bytes2String(app, 1048576));
	}
}
