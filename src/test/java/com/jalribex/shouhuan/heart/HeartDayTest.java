/*
 * Tests the classic band's day of heart rate in HeartFragment. Stored HeartData records become 144
 * ten-minute points with zone icons, a list of sessions, a chart that scrolls to the tapped
 * session, and arrows between days. Opening the screen with a connected band sends one 0x6B
 * request per day, yesterday first. It stores what comes back and draws once the sync ends. A
 * session that runs past midnight is split by the time of each record, using the band's clock.
 */
package com.jalribex.shouhuan.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.db.HeartRateDao;
import com.jalribex.shouhuan.entity.HeartData;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;
import standin.Bracelet;

/** The classic band's day of heart rate: the stored day and the sync on opening. */
public class HeartDayTest extends HeartBase {
	/**
	 * Both dates are fixed when the test is built, in DateUtil's day format; yesterday is derived
	 * from today's string.
	 */
	private final String today = DateUtil.getformatDay(new Date());
	private final String yesterday = DateUtil.getYesterday(today);

	/**
	 * Each call inflates a new row view from the adapter instead of reading the list's children.
	 */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storedDayWithSessionsAndDayArrows() {
		prefs.setSpString("address", MAC);
		// Five records with indexes 0–4 make ten minutes of 100 bpm, which fills the one block
		// starting at 08:00.
		for (int p = 0; p < 5; p++) {
			store(today, "08:00:00", p, 100);
		}
		store(today, "23:55:00", 0, 150);
		store(yesterday, "12:00:00", 0, 170);
		HeartFragment a = start(HeartFragment.class);
		assertFalse(a.findViewById(R.id.imageView_home_right).isEnabled()); // today: no next day
		// 10-minute averages, zones from the default limits (max 180: 90/108/126/144/162), the day's last block too
		Line line = line(a, R.id.heart_list_linechartView);
		// The 144 points are 24 h × 6 blocks. 08:00 lands in block 48, 12:00 in block 72 and 23:55
		// in block 143.
		assertEquals(144, line.getValues().size());
		assertEquals(0, line.getValues().get(47).getY(), 0);
		// 100 falls between 90 and 108, so it gets reshen; 150 falls between 144 and 162, so it
		// gets wuyang; 170 on the other day is above 162, so it gets jilie.
		assertPoint(line, 48, 100, "heart_reshen");
		assertPoint(line, 143, 150, "heart_wuyang");
		ListView list = (ListView) a.findViewById(R.id.listView_heart_history);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(today, row(list, 0, R.id.tv_item_hearthistory_date));
		assertEquals("08:00:00", row(list, 0, R.id.tv_item_hearthistory_time));
		assertEquals("23:55:00", row(list, 1, R.id.tv_item_hearthistory_time));

		// no session chosen: the detail icon opens nothing
		a.findViewById(R.id.imageView_heart_detail).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// a tapped session is scrolled into view (a third of the day is shown)
		LineChartView chart = (LineChartView) a.findViewById(R.id.heart_list_linechartView);
		list.performItemClick(null, 0, 0);
		idleFor(500);
		// For the 08:00 session (block 48) the window starts one block earlier. For the 23:55
		// session the window ends at the last block.
		assertEquals(47, chart.getCurrentViewport().left, 0.01);
		list.performItemClick(null, 1, 1);
		idleFor(500);
		assertEquals(143, chart.getCurrentViewport().right, 0.01);

		a.findViewById(R.id.imageView_home_left).performClick();
		assertEquals(yesterday, text(a, R.id.textView_home_date));
		assertPoint(line(a, R.id.heart_list_linechartView), 72, 170, "heart_jilie");
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(a.findViewById(R.id.imageView_home_right).isEnabled());
		a.findViewById(R.id.imageView_home_right).performClick();
		// Back on today, the date label shows the word for today instead of the date.
		assertEquals("今天", text(a, R.id.textView_home_date));
		assertFalse(a.findViewById(R.id.imageView_home_right).isEnabled());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void syncOnOpeningWithTheBand() {
		Bracelet band = bracelet("J-Style B018", Bracelet.B018);
		Intent next = fromHome("J-Style B018", band);
		// a band without heart records answers 0xFF for yesterday and today: the sync ends
		ActivityController<HeartFragment> c = open(HeartFragment.class, next);
		// Requests go for day 1 and then day 0; the band answers 0xFF for both, so the sync stops
		// and its dialog closes.
		assertEquals(Arrays.asList(1, 0), sent(band, 0x6B));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		c.pause().stop().destroy();

		// The 24 samples at 10:00 are stored as two 12-sample records, and the 12 samples at 11:00
		// as one record whose last sample is 120.
		band.seedHeart(1, "10:00:00", times(24, 95));
		band.seedHeart(1, "11:00:00", times(12, 120));
		band.seedHeart(0, "07:00:00", times(12, 100));
		band.seedHeart(0, "09:00:00"); // today's last session holds no packets
		HeartFragment a = open(HeartFragment.class, next).get();
		// The second opening adds another yesterday/today pair of requests to the band's log.
		assertEquals(Arrays.asList(1, 0, 1, 0), sent(band, 0x6B));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		HeartRateDao dao = new HeartRateDao(a);
		Map<String, ArrayList<HeartData>> day = dao.findSomeDayHeartData(MAC, yesterday);
		assertEquals(2, day.get("10:00:00").size());
		assertEquals(120, day.get("11:00:00").get(0).getHeartRate()[11]);
		assertEquals(1, dao.findSomeDayHeartData(MAC, today).get("07:00:00").size());
		// drawn when the sync ends
		assertPoint(line(a, R.id.heart_list_linechartView), 42, 100, "heart_reshen");
		ListView list = (ListView) a.findViewById(R.id.listView_heart_history);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("07:00:00", row(list, 0, R.id.tv_item_hearthistory_time));
	}

	/** Each stored record of the session as "rateIndex:first sample". */
	private static String records(HeartRateDao dao, String date, String time) {
		ArrayList<String> r = new ArrayList<String>();
		// A session missing from the day gives "[]" rather than failing.
		ArrayList<HeartData> records = dao.findSomeDayHeartData(MAC, date).get(time);
		for (HeartData d : records == null ? new ArrayList<HeartData>() : records) {
			r.add(d.getRateIndex() + ":" + d.getHeartRate()[0]);
		}
		return r.toString();
	}

	@Test
	public void sessionRunningPastMidnightIsSplitAtItsTime() {
		Bracelet band = bracelet("J-Style B018", Bracelet.B018);
		Intent next = fromHome("J-Style B018", band);
		// 23:57 to 00:03: records of 23:57, 23:59 (runs past midnight) and 00:01
		int[] bpm = times(36, 90);
		Arrays.fill(bpm, 12, 24, 100);
		Arrays.fill(bpm, 24, 36, 110);
		band.seedHeart(1, "23:57:00", bpm);
		ActivityController<HeartFragment> c = open(HeartFragment.class, next);
		HeartRateDao dao = new HeartRateDao(c.get());
		assertEquals("[0:90, 1:100]", records(dao, yesterday, "23:57:00"));
		assertEquals("[0:110]", records(dao, today, "00:01:00"));
		c.get().findViewById(R.id.imageView_home_left).performClick();
		assertPoint(line(c.get(), R.id.heart_list_linechartView), 143, 93, "heart_reshen");
		c.pause().stop().destroy();

		// the band's clock on New Year's Day: a session of New Year's Eve runs into the new year
		byte[] clock = new byte[16];
		clock[0] = 0x01;
		clock[1] = 0x27;
		clock[2] = clock[3] = 0x01;
		clock[4] = 0x10;
		// This frame goes through the app's device to the band and sets its clock, so the date of
		// each synced record follows the band rather than the phone.
		HomeActivity.mDevice.sendData(clock);
		idle();
		// Starting at 23:56, the records fall at 23:56, 23:58 and 00:00, so the third one opens
		// the new year's day at 00:00:00.
		band.seedHeart(1, "23:56:00", bpm);
		dao = new HeartRateDao(open(HeartFragment.class, next).get());
		assertEquals("[0:90, 1:100]", records(dao, "26-12-31", "23:56:00"));
		assertEquals("[0:110]", records(dao, "27-01-01", "00:00:00"));
	}
}
