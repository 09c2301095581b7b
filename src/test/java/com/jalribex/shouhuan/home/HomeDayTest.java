/*
 * Checks HomeActivity's day view for a J055 band: the stored day's totals, its goal ring and 96
 * step columns, the sleep tab built from seeded sleep around midnight, and the arrows that move
 * between days. The charts and the ring are read through ReflectionHelpers from the private fields
 * "data" and "endAngel", so renaming those fields in the views breaks these helpers. Each test
 * binds the band through open and then works through clicks on the home screen.
 */
package com.jalribex.shouhuan.home;

import static org.junit.Assert.*;

import android.view.View;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import standin.Bracelet;

/** HomeActivity's day: the activity tab, the sleep tab and the arrows between days. */
public class HomeDayTest extends HomeCase {

	/**
	 * Reads the chart view's private "data" field, since the columns are checked without going
	 * through drawing.
	 */
	private List<Column> columns(int chartId) {
		ColumnChartData data = ReflectionHelpers.getField(view(chartId), "data");
		return data.getColumns();
	}

	/**
	 * The first value of column i; each column is read as holding a single value.
	 */
	private float column(int chartId, int i) {
		return columns(chartId).get(i).getValues().get(0).getValue();
	}

	/**
	 * The ring's sweep in degrees, where 360 means the goal has been reached.
	 */
	private float ringAngle() {
		return ReflectionHelpers.getField(view(R.id.cicleProgress1), "endAngel");
	}

	@Test
	public void activityTabShowsTheStoredDayWithGoalRingAndColumns() {
		Bracelet band = bracelet("J055", Bracelet.J055);
		// With the band not answering, whatever is shown must come from the database rows inserted
		// below.
		band.setAnswering(false); // the day below is what an earlier sync stored
		ArrayList<SportData> rows = new ArrayList<SportData>();
		// 96 slots of 15 minutes make a day; only slots 40 and 41 (10:00 and 10:15) carry steps,
		// and the type follows from whether a slot has steps.
		for (int slot = 0; slot < 96; slot++) {
			SportData row = new SportData();
			row.setAddress(band.getAddress());
			row.setDate(day(0));
			row.setTime_bucket(DateUtil.timeBucket((byte) slot));
			row.setSteps(slot == 40 ? 1500 : slot == 41 ? 2600 : 0);
			row.setType(row.getSteps() > 0 ? 1 : 2);
			rows.add(row);
		}
		new DbDao(RuntimeEnvironment.getApplication()).insertDatas(rows);
		// The day's totals row; the numbers on screen come from here rather than from summing the
		// slots.
		SportData total = new SportData();
		total.setAddress(band.getAddress());
		total.setDate(day(0));
		total.setSteps(8100);
		total.setCalorie(3.5f);
		total.setDistance(560);
		total.setTime(75);
		new SportDetailDao(RuntimeEnvironment.getApplication()).insertSportData(total);

		open(band, "J055", Bracelet.J055);
		idleFor(1000);
		assertEquals("8100", text(R.id.textView_j055_steps));
		assertEquals("8100", text(R.id.textView_cicleCenter));
		assertEquals("3.5", text(R.id.textView_j055_calorie));
		// A stored distance of 560 is shown as 5.6, one hundredth of it.
		assertEquals("5.6", text(R.id.textView_j055_distance));
		// A time of 75 minutes is shown as 01:15.
		assertEquals("01:15", text(R.id.textView_j055_time));
		// 8100 steps is 81 percent of the goal, so the ring sweeps 0.81 × 360 = 291.6 degrees.
		assertEquals("81", text(R.id.textView_j055_goal));
		assertEquals(360 * 0.81f, ringAngle(), 0.01f);
		assertEquals(96, columns(R.id.home_data_relativeLayout).size());
		assertEquals(1500, column(R.id.home_data_relativeLayout, 40), 0);
		assertEquals(2000, column(R.id.home_data_relativeLayout, 41), 0); // capped at the chart's top
		assertEquals(View.INVISIBLE, view(R.id.tv_nodata_tips).getVisibility());

		// a day with nothing stored
		click(R.id.imageView_home_left);
		idleFor(1000);
		assertEquals(View.VISIBLE, view(R.id.tv_nodata_tips).getVisibility());
		assertEquals("0", text(R.id.textView_j055_steps));
		assertEquals("0", text(R.id.textView_j055_goal));
		assertEquals(0, ringAngle(), 0);
	}

	@Test
	public void sleepTabShowsTheNightFromNoonToNoon() {
		Bracelet band = bracelet("J055", Bracelet.J055);
		// The first argument is days back: slots 88–91 (22:00–23:00) yesterday hold deep sleep,
		// value 40, and slots 92–95 hold light sleep, value 100.
		for (int slot = 88; slot < 96; slot++) {
			band.seedSleep(1, slot, slot < 92 ? 40 : 100); // 22:00-24:00: 1 h deep, 1 h light
		}
		for (int slot = 0; slot < 24; slot++) {
			band.seedSleep(0, slot, slot < 12 ? 40 : 100); // 00:00-06:00: 3 h deep, 3 h light
		}
		open(band, "J055", Bracelet.J055);
		click(R.id.rb_sleep);
		// tonight is not slept yet
		assertEquals(View.VISIBLE, view(R.id.tv_nosleepdata_tips).getVisibility());
		assertEquals("00:00", text(R.id.textView_totalsleep_time));
		assertEquals("0", text(R.id.textView_sleep_goal));

		// Going back one day shows the night from yesterday's noon to today's noon, which holds
		// both seeded runs.
		click(R.id.imageView_home_left);
		assertEquals(View.INVISIBLE, view(R.id.tv_nosleepdata_tips).getVisibility());
		// 2 h before midnight plus 6 h after gives 8.0 hours.
		assertEquals("8.0", text(R.id.textView_cicleCenter));
		assertEquals("08:00", text(R.id.textView_totalsleep_time));
		// Deep sleep is 1 h plus 3 h, 04:00, and light sleep is the same.
		assertEquals("04:00", text(R.id.textView_deepsleep_time));
		assertEquals("04:00", text(R.id.textView_lightsleep_time));
		assertEquals("50", text(R.id.textView_sleep_goal)); // deep as long as light
		// column 0 is 12:00, column 40 is 22:00, column 48 midnight
		assertEquals(96, columns(R.id.home_data_sleep).size());
		// Column n is 12:00 plus n × 15 minutes: 40 is 22:00 (deep, 40), 44 is 23:00 (light, 100),
		// 48 is midnight (deep, 40), and 72 is 06:00, after the sleep ends.
		assertEquals(40, column(R.id.home_data_sleep, 40), 0);
		assertEquals(100, column(R.id.home_data_sleep, 44), 0);
		assertEquals(40, column(R.id.home_data_sleep, 48), 0);
		assertEquals(0, column(R.id.home_data_sleep, 72), 0);
	}

	@Test
	public void arrowsBrowseDaysAndTodayHasNoNext() {
		Bracelet band = bracelet("J055", Bracelet.J055);
		// Seeds 700 steps yesterday and 1200 today, both in slot 40.
		band.seedSteps(1, 40, 700);
		band.seedSteps(0, 40, 1200);
		open(band, "J055", Bracelet.J055);
		assertEquals("今天", text(R.id.textView_home_date));
		// The next-day arrow is disabled on today, since there is no later day to show.
		assertFalse(view(R.id.imageView_home_right).isEnabled());
		assertEquals("1200", text(R.id.textView_j055_steps));

		click(R.id.imageView_home_left);
		// Dropping the first three characters turns "yy-MM-dd" into "MM-dd", the label used for
		// days other than today.
		assertEquals(day(1).substring(3), text(R.id.textView_home_date));
		assertTrue(view(R.id.imageView_home_right).isEnabled());
		assertEquals("700", text(R.id.textView_j055_steps));
		click(R.id.imageView_home_left);
		assertEquals(day(2).substring(3), text(R.id.textView_home_date));
		assertEquals("0", text(R.id.textView_j055_steps));

		click(R.id.imageView_home_right);
		// Two steps forward from two days back return to today, which disables the next-day arrow
		// again.
		click(R.id.imageView_home_right);
		assertEquals("今天", text(R.id.textView_home_date));
		assertFalse(view(R.id.imageView_home_right).isEnabled());
		assertEquals("1200", text(R.id.textView_j055_steps));
	}
}
