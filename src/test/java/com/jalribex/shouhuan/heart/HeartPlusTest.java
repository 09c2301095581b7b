/*
 * Tests the Heart+ band, picked by its device name, in HeartPlusHistoryActivity. Opening the
 * screen syncs day by day with 0x2F, reads the base rate with 0x42 and stores it. Points and the
 * six zone shares are then judged by heart-rate reserve, from the band's age and base rate. The
 * title button's dialog sends a new base rate as 0x6C, but only for a confirmed number.
 */
package com.jalribex.shouhuan.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.HeartPlusHistoryActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.db.HeartRateDao;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.SendData;

import java.util.Arrays;
import java.util.Date;

import lecho.lib.hellocharts.model.Line;
import standin.Bracelet;

/** The Heart+ band: its day view and sync and its base heart rate. */
public class HeartPlusTest extends HeartBase {
	private static final String NAME = "Jstyle heart+";
	/**
	 * The six share fields run in zone order from static to jilie, and each shows a percentage.
	 */
	private static final int[] SHARES = { R.id.textView_range_jingtai, R.id.textView_range_ranzhi,
			R.id.textView_range_youyang, R.id.textView_range_wending, R.id.textView_range_wuyang, R.id.textView_range_jilie };

	private void assertShares(HeartPlusHistoryActivity a, String... shares) {
		for (int i = 0; i < 6; i++) {
			assertEquals(shares[i], text(a, SHARES[i]));
		}
	}

	@Test
	public void syncThenDayChartsByHeartRateReserve() {
		Bracelet band = bracelet(NAME, Bracelet.B018);
		// Today gets 139 at 08:00 and 180 at 23:58; yesterday gets 100 at 12:00.
		band.seedHeart(0, "08:00:00", times(12, 139));
		band.seedHeart(0, "23:58:00", times(12, 180));
		band.seedHeart(1, "12:00:00", times(12, 100));
		Intent next = fromHome(NAME, band);
		// told at binding: age 30; set before: base heart rate 60
		HomeActivity.mDevice.sendData(SendData.setPersonalInformation(true, 30, 175, 70, 70));
		HomeActivity.mDevice.sendData(SendData.setBaseHeartValue(60));
		idle();
		ActivityController<HeartPlusHistoryActivity> c = open(HeartPlusHistoryActivity.class, next);
		HeartPlusHistoryActivity a = c.get();
		// The sync asks for day 0 and then day 1 with 0x2F, and reads the base rate once with
		// 0x42.
		assertEquals(Arrays.asList(0, 1), sent(band, 0x2F));
		assertEquals(Arrays.asList(0), sent(band, 0x42));
		assertEquals(60, prefs.getSpInteger("heart_baseValue"));
		HeartRateDao dao = new HeartRateDao(a);
		String today = DateUtil.getformatDay(new Date());
		assertEquals(2, dao.findSomeDayHeartDataPlus(MAC, today).size());
		assertEquals(1, dao.findSomeDayHeartDataPlus(MAC, DateUtil.getYesterday(today)).size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertPoint(line(a, R.id.heart_list_linechartView), 48, 139, "heart_ranzhi"); // drawn after the sync

		// zones by reserve (220 - 30 - 60 = 130): 100 under 50 %, 139 at 60 %, 180 at 92 %
		a.findViewById(R.id.imageView_home_left).performClick();
		assertEquals(DateUtil.getYesterday(today), text(a, R.id.textView_home_date));
		assertPoint(line(a, R.id.heart_list_linechartView), 72, 100, "heart_static");
		assertShares(a, "100.0", "0.0", "0.0", "0.0", "0.0", "0.0");
		a.findViewById(R.id.imageView_home_right).performClick();
		assertEquals("今天", text(a, R.id.textView_home_date));
		assertFalse(a.findViewById(R.id.imageView_home_right).isEnabled());
		Line line = line(a, R.id.heart_list_linechartView);
		assertEquals(144, line.getValues().size());
		assertPoint(line, 48, 139, "heart_ranzhi");
		assertPoint(line, 143, 180, "heart_jilie");
		// Today has two records in two different zones, so each of those zones gets 50.0.
		assertShares(a, "0.0", "0.0", "50.0", "0.0", "0.0", "50.0");

		// opened again: the first record already stored ends the sync; the stored day is drawn at once
		c.pause().stop().destroy();
		a = open(HeartPlusHistoryActivity.class, next).get();
		// Only day 0 is requested again, because its first record was already stored; day 1 is
		// never asked for.
		assertEquals(Arrays.asList(0, 1, 0), sent(band, 0x2F));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertPoint(line(a, R.id.heart_list_linechartView), 48, 139, "heart_ranzhi");
	}

	/**
	 * Opens the base-rate dialog, types the value and presses the given button; the dialog must
	 * close whichever button is pressed.
	 */
	private void setBase(HeartPlusHistoryActivity a, String value, int button) {
		a.findViewById(R.id.bt_titleview_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText_goal_more)).setText(value);
		d.findViewById(button).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void baseHeartRateIsSentToTheBand() {
		Bracelet band = bracelet(NAME, Bracelet.B018);
		Intent next = fromHome(NAME, band);
		ActivityController<HeartPlusHistoryActivity> c = open(HeartPlusHistoryActivity.class, next);
		setBase(c.get(), "65", R.id.button_more_confim);
		assertEquals(Arrays.asList(65), sent(band, 0x6C));
		// empty, not a number, or cancelled: nothing is sent
		setBase(c.get(), "", R.id.button_more_confim);
		setBase(c.get(), "6a", R.id.button_more_confim);
		setBase(c.get(), "70", R.id.button_more_cancel);
		assertEquals(Arrays.asList(65), sent(band, 0x6C));
		// the band keeps it: read back (0x6D) and stored on the next opening
		c.pause().stop().destroy();
		open(HeartPlusHistoryActivity.class, next);
		assertEquals(65, prefs.getSpInteger("heart_baseValue"));
	}
}
