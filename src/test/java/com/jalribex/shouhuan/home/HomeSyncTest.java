/*
 * Checks how the home screen works with a Bracelet band. Each test seeds the band with steps or
 * sleep and opens the screen through open(). It then checks toasts, the title icon, text views,
 * the rows the two DAOs stored, and the frames the band received. Frames are read as hex strings
 * from a given received index, so a test can note band.received().size() first and check only what
 * a later action sent. Queued work is run with idle(), idleFor() or waitFor() before each check.
 */
package com.jalribex.shouhuan.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Bracelet;

/** HomeActivity and the bracelet: connect, clock, sync, pull to refresh, live steps, QQ health. */
public class HomeSyncTest extends HomeCase {

	@Test
	public void openingHomeConnectsSetsTheClockAndSyncsEveryDaySinceTheLastStored() {
		Bracelet band = bracelet("J055", Bracelet.J055);
		band.seedSteps(2, 41, 300);
		band.seedSleep(1, 10, 40);
		band.seedSteps(0, 40, 1200);
		open(band, "J055", Bracelet.J055);
		assertEquals("手环已连接", toast());
		assertEquals(R.drawable.home_bluetooth_connected, titleIcon());

		byte[] clock = band.received().get(0); // 0x01 and the date in BCD
		// %02X prints a BCD byte as its two decimal digits. So the date bytes equal today's day(0)
		// text with its dashes turned into spaces.
		assertEquals("01 " + day(0).replace('-', ' '),
				String.format("%02X %02X %02X %02X", clock[0], clock[1], clock[2], clock[3]));
		List<String> expected = new ArrayList<String>();
		// The expected order runs oldest first: a 0x43 frame for each day offset from 29 down to
		// 0. Days 2, 1 and 0 also get a 0x07 frame right after it, 2 being the oldest seeded day.
		// That makes 30 + 3 = 33 frames.
		for (int d = 29; d >= 0; d--) {
			expected.add(String.format("43 %02X", d));
			if (d <= 2) {
				expected.add(String.format("07 %02X", d));
			}
		}
		assertEquals(expected, frames(band, 0, 0x43, 0x07));

		DbDao dbDao = new DbDao(RuntimeEnvironment.getApplication());
		SportDetailDao detailDao = new SportDetailDao(RuntimeEnvironment.getApplication());
		// 96 rows for one day, the slot count that seedSteps and seedSleep index into.
		assertEquals(96, dbDao.queryData(band.getAddress(), day(2)).size());
		assertEquals(300, dbDao.queryData(band.getAddress(), day(2)).get(41).getSteps());
		assertEquals(15, dbDao.queryData(band.getAddress(), day(1)).get(10).getDeepSleep());
		assertEquals(300, detailDao.findDetailData(band.getAddress(), day(2)).getSteps());
		assertEquals(1200, detailDao.findDetailData(band.getAddress(), day(0)).getSteps());
		assertEquals("1200", text(R.id.textView_j055_steps));

		// pulling down syncs again, from the last stored day only
		band.seedSteps(0, 41, 500);
		// Only frames from this index on are checked, so the opening sync is left out.
		int before = band.received().size();
		pullHome();
		assertEquals(Arrays.asList("43 00", "07 00"), frames(band, before, 0x43, 0x07));
		// 1200 from the first sync plus the 500 seeded at slot 41 gives 1700 for today.
		assertEquals(1700, detailDao.findDetailData(band.getAddress(), day(0)).getSteps());
		// The refresh spinner must stop once the pulled sync ends.
		assertFalse(((android.support.v4.widget.SwipeRefreshLayout) view(R.id.myswipe)).isRefreshing());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndABandOutOfReachTimesOut() throws Exception {
		Bracelet band = bracelet("J055", Bracelet.J055);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		open(band, "J055", Bracelet.J055);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Cancel leaves Bluetooth off, so the band must not connect.
		ask.findViewById(R.id.button_enable_cancel).performClick();
		idle();
		assertEquals("蓝牙未开启，不能连接手环", toast());
		assertFalse(band.isConnected());

		click(R.id.bt_titleview_right);
		// The right title button shows the same dialog instance again, which is why ask is reused.
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.button_enable_confim).performClick();
		idle();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(band.isConnected());
		assertEquals("手环已连接", toast());
		assertEquals(R.drawable.home_bluetooth_connected, titleIcon());

		// Taking the band out of range must give the disconnect toast and the plain icon.
		band.setInRange(false);
		idle();
		assertEquals("手环已断开", toast());
		assertEquals(R.drawable.home_bluetooth, titleIcon());

		// the icon connects again; a band that never answers times out after 25 s
		click(R.id.bt_titleview_right);
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		// Real time passes here, 500 ms past the 25 s limit, before idle() runs the queued
		// callbacks. idleFor() alone would not do this.
		Thread.sleep(25500);
		idle();
		assertFalse(connecting.isShowing());
		assertEquals("连接已断开", toast());
	}

	@Test
	public void liveStepsUpdateTodaysNumbersAndRingOnly() {
		Bracelet band = bracelet("J055", Bracelet.J055);
		band.seedSteps(0, 40, 1200);
		open(band, "J055", Bracelet.J055);
		// Opening the screen has already sent a 0x09 frame; without it no live steps would arrive.
		assertNotNull(band.lastReceived(0x09));
		band.walk(800);
		idleFor(1000);
		// 1200 stored plus 800 walked.
		assertEquals("2000", text(R.id.textView_j055_steps));
		assertEquals("20", text(R.id.textView_j055_goal));

		// another day shown: the live frames leave it alone; back on today they count again
		click(R.id.imageView_home_left);
		band.walk(500);
		idle();
		// The previous day has nothing seeded, and the 500 live steps must not be added to it.
		assertEquals("0", text(R.id.textView_j055_steps));
		int before = band.received().size();
		click(R.id.imageView_home_right);
		assertEquals(Arrays.asList("09 00"), frames(band, before, 0x09));
		// Coming back to today sends one more 0x09, and the 500 steps walked meanwhile now count:
		// 2000 + 500.
		assertEquals("2500", text(R.id.textView_j055_steps));
	}

	@Test
	public void syncedDaysGoToQQHealthWithTheOpenIdFetchedOnce() throws Exception {
		prefs.setSpBoolean("QQ", true);
		prefs.setSpString("token", "qq-token");
		Bracelet band = bracelet("J055", Bracelet.J055);
		open(band, "J055", Bracelet.J055);
		// The open id is fetched while connecting, so the test waits until it lands in prefs.
		waitFor(() -> prefs.getSpString("openid") != null);
		String openId = prefs.getSpString("openid");
		assertNotNull(openId);

		band.seedSteps(2, 41, 300);
		band.seedSteps(0, 40, 1200);
		pullHome();
		waitFor(() -> server.qqUploads().size() == 2);
		List<Map<String, String>> uploads = server.qqUploads();
		assertEquals(2, uploads.size());
		// Uploads arrive oldest day first: day 2's 300, then today's 1200.
		assertEquals("300", uploads.get(0).get("steps"));
		assertEquals("1200", uploads.get(1).get("steps"));
		for (Map<String, String> upload : uploads) {
			assertEquals("qq-token", upload.get("access_token"));
			assertEquals(openId, upload.get("openid"));
		}

		// with the QQ switch off a sync sends nothing
		prefs.setSpBoolean("QQ", false);
		band.seedSteps(0, 41, 100);
		pullHome();
		// Gives any late upload time to arrive before the count is checked again.
		Thread.sleep(500);
		assertEquals(2, server.qqUploads().size());
		// The sync still ran (1200 + 100 = 1300); only the upload was left out.
		assertEquals(1300, new SportDetailDao(RuntimeEnvironment.getApplication())
				.findDetailData(band.getAddress(), day(0)).getSteps());
	}
}
