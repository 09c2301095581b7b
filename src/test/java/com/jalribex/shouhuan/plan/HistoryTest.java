/*
 * Checks the weekly history screen opened from the side menu. The test seeds a week of daily
 * totals in the detail table and quarter-hour sleep rows in DbDao. It then reads what the screen
 * shows: each chart's point values, the header as drawn, and the three figures under the chart.
 * Taps and arrows change the marked column and the week. The checks compare the header() capture
 * with the string week() builds for the same week and mark. tap() turns a chart value into touch
 * coordinates, so a point can be picked by its data.
 */
package com.jalribex.shouhuan.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.HistoryActivity;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.entity.SportData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** The weekly history (menu "track"). */
public class HistoryTest extends PlanCase {
	/**
	 * Header text colours: grey for a plain column, orange for the marked one, purple for the one
	 * marked on the sleep page.
	 */
	private static final int GREY = 0xFF999999, ORANGE = 0xFFFA5528, PURPLE = 0xFF5E4BA8;
	/**
	 * Monday of the current week, the first column of the opening header.
	 */
	private final LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
	/**
	 * Set by the test once the screen is open; header() reads its view.
	 */
	private Fragment history;

	/** The chart of page 1 (steps) or 2 (sleep). */
	private LineChartView chart(int page) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// "postion" is the argument key the fragments carry, spelled as it stands. The chart
			// is the fragment root's first child.
			if (f instanceof HistoryActivity.PlaceholderFragment && f.getArguments().getInt("postion") == page) {
				return (LineChartView) ((ViewGroup) f.getView()).getChildAt(0);
			}
		}
		return null;
	}

	private String points(int page) {
		StringBuilder s = new StringBuilder();
		for (PointValue p : chart(page).getLineChartData().getLines().get(0).getValues()) {
			// Rounds to one decimal, so 3000 prints as 3000.0 and three hours of sleep as 3.0.
			s.append(Math.round(p.getY() * 10) / 10f).append(' ');
		}
		return s.toString().trim();
	}

	/** The header as drawn: "MM.dd day" per column, the one marked orange in [], purple in {}. */
	private String header() {
		final List<String> drawn = new ArrayList<String>();
		final List<Integer> colours = new ArrayList<Integer>();
		// The Canvas subclass keeps each drawText string with its paint colour and draws nothing.
		// The bitmap only gives the view a target.
		history.getView().findViewById(R.id.historyTopText1).draw(new Canvas(Bitmap.createBitmap(320, 80, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
				colours.add(paint.getColor());
			}
		});
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < drawn.size(); i += 2) {
			assertEquals(colours.get(i), colours.get(i + 1));
			String column = drawn.get(i) + " " + drawn.get(i + 1);
			int colour = colours.get(i);
			s.append(colour == GREY ? column : colour == ORANGE ? "[" + column + "]" : colour == PURPLE ? "{" + column + "}" : "?")
					.append(i < 12 ? "," : "");
		}
		return s.toString();
	}

	/** The expected header; marked is the orange column, or minus the purple one. */
	private String week(LocalDate from, int marked) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			String column = from.plusDays(i).format(DateTimeFormatter.ofPattern("MM.dd")) + " " + "一二三四五六日".charAt(i);
			// A mark of 0 always hits i == marked first. Monday can therefore only be marked
			// orange; -6 marks Sunday purple.
			s.append(i == marked ? "[" + column + "]" : i == -marked ? "{" + column + "}" : column).append(i < 6 ? "," : "");
		}
		return s.toString();
	}

	/** A tap on the point at x of the chart (viewport 0..8 by 0..top, no left axis, labels on top). */
	private void tap(LineChartView chart, int x, float y, float top) {
		float density = chart.getResources().getDisplayMetrics().density;
		Paint label = new Paint();
		label.setTextSize(12 * chart.getResources().getDisplayMetrics().scaledDensity);
		float pad = 8 * density;
		// upper is the room the chart keeps above the data: label text height, 8 dp, and the 8 dp
		// pad.
		float upper = label.getFontMetrics().descent - label.getFontMetrics().ascent + 2 * 4 * density + pad;
		// The viewport spans 0..8 across the width inside the pads. Points 1..7 are Monday to
		// Sunday, so x = 3 is Wednesday.
		float px = pad + x * (chart.getWidth() - 2 * pad) / 8;
		// y is measured up from the bottom pad. For example, y 3000 on a top of 30000 lands one
		// tenth of the way up the drawing height.
		float py = chart.getHeight() - pad - y * (chart.getHeight() - pad - upper) / top;
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		// Down and up at the same point 50 ms apart, which the chart reads as a tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
		idle();
	}

	/**
	 * One 15-minute sleep row, deep or light, for the band in MAC.
	 */
	private static SportData sleep(LocalDate day, String bucket, boolean deep) {
		SportData data = new SportData();
		data.setAddress(MAC);
		data.setDate(day.format(DAY));
		data.setTime_bucket(bucket);
		data.setType(0);
		data.setDeepSleep(deep ? 15 : 0);
		data.setLightSleep(deep ? 0 : 15);
		return data;
	}

	@Test
	public void weekOfStepsAndSleepWithArrowsAndTap() {
		// The address pref selects whose rows the screen reads. The 99999-step row under another
		// address must not count.
		prefs.setSpString("address", MAC);
		for (int i = 0; i < 7; i++) {
			// Day i gets 1000(i+1) steps, 10(i+1) calories and 60(i+1) minutes. The week's means
			// are 4000 steps, 40.0 and 240 min, shown as 4.0.
			detail(MAC, monday.plusDays(i), 1000 * (i + 1), 10 * (i + 1), 60 * (i + 1), 0);
		}
		// Five days before Monday is the previous week's Wednesday. It is the only day with data
		// that week, so its mean is 700 / 7 = 100.
		detail(MAC, monday.minusDays(5), 700, 7, 30, 0);
		detail("AA:BB:CC:DD:EE:FF", monday, 99999, 999, 999, 0);
		// sleep: Tuesday night 22:00-23:00 light, 01:00-03:00 deep (stored under Wednesday); a morning
		// before the week (Monday 03:00) is not the week's; next Monday 01:00 is Sunday's night
		ArrayList<SportData> sleep = new ArrayList<SportData>();
		for (int q = 0; q < 4; q++) {
			// Quarter labels 00, 15, 30, 45 within each hour.
			sleep.add(sleep(monday.plusDays(1), "22:" + (q * 15 == 0 ? "00" : q * 15), false));
			sleep.add(sleep(monday.plusDays(2), "01:" + (q * 15 == 0 ? "00" : q * 15), true));
			sleep.add(sleep(monday.plusDays(2), "02:" + (q * 15 == 0 ? "00" : q * 15), true));
			sleep.add(sleep(monday.plusDays(7), "01:" + (q * 15 == 0 ? "00" : q * 15), true));
		}
		sleep.add(sleep(monday, "03:00", true));
		new DbDao(RuntimeEnvironment.getApplication()).insertDatas(sleep);

		history = open(R.id.button_menu_track);
		assertTrue(history instanceof HistoryActivity);
		int today = LocalDate.now().getDayOfWeek().getValue() - 1;
		// Today's column, counted from Monday as 0, is marked when the screen opens.
		assertEquals(week(monday, today), header());
		assertEquals("1000.0 2000.0 3000.0 4000.0 5000.0 6000.0 7000.0", points(1));
		assertEquals("4000", text(history, R.id.tv_history_steps));
		assertEquals("40.0", text(history, R.id.tv_history_caliore));
		assertEquals("4.0", text(history, R.id.tv_history_activitytime));
		View next = history.getView().findViewById(R.id.button_history_next);
		// The current week is the newest, so next starts disabled.
		assertFalse(next.isEnabled());

		// tapping Wednesday's point marks Wednesday in the header
		tap(chart(1), 3, 3000, 30000);
		assertEquals(week(monday, 2), header());

		// the week before, then back
		history.getView().findViewById(R.id.button_history_prv).performClick();
		idle();
		// The marked column stays on Wednesday when the week changes.
		assertEquals(week(monday.minusDays(7), 2), header());
		assertEquals("0.0 0.0 700.0 0.0 0.0 0.0 0.0", points(1));
		assertEquals("100", text(history, R.id.tv_history_steps));
		assertTrue(next.isEnabled());
		next.performClick();
		idle();
		assertEquals(week(monday, 2), header());
		assertEquals("4000", text(history, R.id.tv_history_steps));

		// the sleep page: hours a night, averages of total sleep a day, also where a decimal comma is written
		Locale locale = Locale.getDefault();
		// The figures must still use a decimal point with a locale that writes commas. The old
		// default is put back afterwards.
		Locale.setDefault(Locale.GERMANY);
		history.getView().findViewById(R.id.rb_history_sleep).performClick();
		idleFor(1000);
		// Tuesday's 3.0 is the 22:00 light hour plus the two deep hours stored under Wednesday.
		// Sunday's 1.0 is next Monday's 01:00 hour. Monday's 03:00 row counts for no day of this
		// week.
		assertEquals("0.0 3.0 0.0 0.0 0.0 0.0 1.0", points(2));
		assertEquals("0.6", text(history, R.id.tv_history_steps));
		assertEquals("0.5", text(history, R.id.tv_history_caliore)); // deep, under its label
		assertEquals("0.1", text(history, R.id.tv_history_activitytime)); // light
		assertEquals("小时", text(history, R.id.tv_history_step_count));
		Locale.setDefault(locale);

		// a swipe to the steps chart and back shows each chart's own figures
		ViewPager pager = (ViewPager) history.getView().findViewById(R.id.pager);
		pager.setCurrentItem(0);
		idle();
		assertEquals("4000", text(history, R.id.tv_history_steps));
		pager.setCurrentItem(1);
		idle();
		assertEquals("0.6", text(history, R.id.tv_history_steps));
		// x = 7 is Sunday's point. Its value 1 sits on a viewport that tops at 28.
		tap(chart(2), 7, 1, 28);
		assertEquals(week(monday, -6), header());
	}
}
