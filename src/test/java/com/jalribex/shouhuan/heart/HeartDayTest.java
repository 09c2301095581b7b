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

/** The classic band's day of heart rate: the stored day (job 1) and the sync on opening (job 2). */
public class HeartDayTest extends HeartBase {
	private final String today = DateUtil.getformatDay(new Date());
	private final String yesterday = DateUtil.getYesterday(today);

	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storedDayWithSessionsAndDayArrows() {
		prefs.setSpString("address", MAC);
		for (int p = 0; p < 5; p++) {
			store(today, "08:00:00", p, 100);
		}
		store(today, "23:55:00", 0, 150);
		store(yesterday, "12:00:00", 0, 170);
		HeartFragment a = start(HeartFragment.class);
		assertFalse(a.findViewById(R.id.imageView_home_right).isEnabled()); // today: no next day
		// 10-minute averages, zones from the default limits (max 180: 90/108/126/144/162), the day's last block too
		Line line = line(a, R.id.heart_list_linechartView);
		assertEquals(144, line.getValues().size());
		assertEquals(0, line.getValues().get(47).getY(), 0);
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
		assertEquals(Arrays.asList(1, 0), sent(band, 0x6B));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		c.pause().stop().destroy();

		band.seedHeart(1, "10:00:00", times(24, 95));
		band.seedHeart(1, "11:00:00", times(12, 120));
		band.seedHeart(0, "07:00:00", times(12, 100));
		band.seedHeart(0, "09:00:00"); // today's last session holds no packets
		HeartFragment a = open(HeartFragment.class, next).get();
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
}
