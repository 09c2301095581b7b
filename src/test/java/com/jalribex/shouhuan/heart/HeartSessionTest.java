/*
 * Drives one measuring session from HeartFragment's day list into HeartHistoryActivity and checks
 * its chart, its zone shares and its time-window dialog. Five readings are stored at 08:00 and an
 * empty session at 10:00. The first session is opened through detail and its points, icons and
 * shares are checked. The window is then narrowed through window, and the test checks the averaged
 * points, the out-of-range messages and finally the empty session. The day field holds the started
 * fragment that detail clicks through, so it must be set before detail runs.
 */
package com.jalribex.shouhuan.heart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.HeartHistoryActivity;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.DateUtil;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

/** A measuring session in detail: its 2-minute chart, the zone shares and a chosen window. */
public class HeartSessionTest extends HeartBase {
	/**
	 * Started once per test; detail reads its history list and detail icon, so the fragment must
	 * exist before any detail call.
	 */
	private HeartFragment day;

	/**
	 * Clicks row `session` of the history list (position and id both equal to it), presses the
	 * detail icon and starts the activity the fragment asked for, so the list's row order decides
	 * which session opens.
	 */
	private HeartHistoryActivity detail(int session) {
		((ListView) day.findViewById(R.id.listView_heart_history)).performItemClick(null, session, session);
		day.findViewById(R.id.imageView_heart_detail).performClick();
		return start(HeartHistoryActivity.class, shadowOf(day).getNextStartedActivity());
	}

	/** The title's right button, then in its dialog a start or end time ("HH:mm"), then Save. */
	private Dialog window(HeartHistoryActivity a, int field, int hour, int minute, boolean fiveMinutes) {
		a.findViewById(R.id.bt_titleview_right).performClick();
		// Kept so the caller can read the start, end and type fields afterwards and press Save on
		// the same dialog.
		Dialog set = ShadowDialog.getLatestDialog();
		set.findViewById(field).performClick();
		// Tapping a time field opens an alert with a time picker; its positive button writes the
		// picked time back into that field.
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker_show);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (fiveMinutes) {
			// The second choice of the interval dialog is the 5-minute interval that the test
			// reads back from the type label.
			set.findViewById(R.id.textView_set_timeType).performClick();
			RadioGroup group = (RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioGroup_showType);
			group.getChildAt(1).performClick();
		}
		// Lets posted work finish, so the fields hold the new values when the caller reads them.
		idle();
		return set;
	}

	/** The time axis' two labels: "start-end". */
	private static String axis(HeartHistoryActivity a) {
		// Only the first two labels are read, and the test expects them to be the window's start
		// and end.
		List<AxisValue> v = ((LineChartView) a.findViewById(R.id.heart_linechartView)).getLineChartData().getAxisXBottom().getValues();
		return new String(v.get(0).getLabel()) + "-" + new String(v.get(1).getLabel());
	}

	@Test
	public void sessionDetailAndItsTimeWindow() {
		prefs.setSpString("address", MAC);
		// Today's date in DateUtil's format, so the stored sessions fall on the day the fragment
		// lists.
		String today = DateUtil.getformatDay(new Date());
		// One reading per zone in rising order: with zone tops 90, 108, 126, 144 and 162, 80 lands
		// in the first zone, 100 in the second, 115 in the third, 130 in the fourth and 170 in the
		// last, leaving the 145–162 zone empty.
		int[] bpm = { 80, 100, 115, 130, 170 };
		for (int p = 0; p < 5; p++) {
			store(today, "08:00:00", p, bpm[p]);
		}
		store(today, "10:00:00", 0, 0); // a session without readings
		day = start(HeartFragment.class);
		HeartHistoryActivity a = detail(0);
		Line line = line(a, R.id.heart_linechartView);
		assertEquals(5, line.getValues().size());
		// Five points two minutes apart span four gaps, 08:00 to 08:08.
		assertEquals("08:00:00-08:08:00", axis(a));
		String[] icons = { "heart_static", "heart_reshen", "heart_ranzhi", "heart_youyang", "heart_jilie" };
		for (int i = 0; i < 5; i++) {
			assertPoint(line, i, bpm[i], icons[i]);
		}
		// shares of the readings per zone (up to 90, 108, 126, 144, 162, above), bar and label k for zone k
		int[] labels = { R.id.textView_range_jingtai, R.id.textView_range_ranzhi, R.id.textView_range_youyang,
				R.id.textView_range_wending, R.id.textView_range_wuyang, R.id.textView_range_jilie };
		// Each of the five readings is one fifth, so it shows as 20.0; the fifth zone has none.
		String[] shares = { "20.0", "20.0", "20.0", "20.0", "0.0", "20.0" };
		for (int i = 0; i < 6; i++) {
			assertEquals(shares[i], text(a, labels[i]));
		}
		// The bar's progress is 20, the same value as each non-empty share here.
		assertEquals(20, ((RoundCornerProgressBar) a.findViewById(R.id.roundCornerProgressBar1)).getProgress(), 0.01);

		// from 08:02 to the end (08:08) in 5-minute points: the first 30 readings, then the 6 left
		Dialog set = window(a, R.id.textView_set_startTime, 8, 2, true);
		assertEquals("08:02", ((TextView) set.findViewById(R.id.textView_set_startTime)).getText().toString());
		assertEquals("08:08", ((TextView) set.findViewById(R.id.textView_set_endTime)).getText().toString());
		assertEquals("每5分钟监测一次", ((TextView) set.findViewById(R.id.textView_set_timeType)).getText().toString());
		set.findViewById(R.id.button_heart_save).performClick();
		line = line(a, R.id.heart_linechartView);
		// From 08:02 to 08:08 there are three 2-minute points of 12 readings each, 36 in all,
		// split into 30 and then 6.
		assertEquals(2, line.getValues().size());
		// The first 30 readings are 12 of 100, 12 of 115 and 6 of 130, so (1200 + 1380 + 780) / 30
		// = 112 exactly, which lies in the 108–126 zone and takes its icon.
		assertPoint(line, 0, (12 * 100 + 12 * 115 + 6 * 130) / 30, "heart_ranzhi");
		assertEquals("08:02:00-08:08:00", axis(a));

		// a start or end outside the session: its message, the chart stays
		window(a, R.id.textView_set_startTime, 7, 58, false).findViewById(R.id.button_heart_save).performClick();
		// 07:58 is before the session's 08:00 start.
		assertEquals("开始时间超出范围", toast());
		// 08:10 is past the session's 08:08 end.
		window(a, R.id.textView_set_endTime, 8, 10, false).findViewById(R.id.button_heart_save).performClick();
		assertEquals("结束时间超出范围", toast());
		// Neither rejected save redraws the chart, so it keeps its two points.
		assertEquals(2, line(a, R.id.heart_linechartView).getValues().size());

		// a session without readings: no points, every share 0
		a = detail(1);
		assertEquals(0, line(a, R.id.heart_linechartView).getValues().size());
		// An empty session's share reads "0", not "0.0" as the shares above do.
		assertEquals("0", text(a, R.id.textView_range_jingtai));
	}
}
