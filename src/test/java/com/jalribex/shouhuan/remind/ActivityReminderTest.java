/*
 * Checks the sedentary reminder screen, ActivityTimeAlarmActivity. With a connected B018, opening
 * the screen queries the band with 0x26 and shows its setting. Each field is edited in its own
 * dialog by dragging wheels or ticking weekdays, then saved. The screen stores five prefs keys and
 * sends a 0x25 frame. When those keys are emptied, a new screen fills from the band's report
 * alone. The second test has no band and uses stored prefs. A B018 refuses to save without a step
 * goal. A J064 hides the step row, saves, and stores a step goal of 100.
 */
package com.jalribex.shouhuan.remind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ActivityTimeAlarmActivity;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Bracelet;

/** The activity (sedentary) reminder on the bracelet (ActivityTimeAlarmActivity). */
public class ActivityReminderTest extends LinkedTest {

	private static String text(ActivityTimeAlarmActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a field and returns its dialog, the latest shown after idle().
	 */
	private Dialog open(ActivityTimeAlarmActivity screen, int field) {
		screen.findViewById(field).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private void save(Dialog dialog) {
		dialog.findViewById(R.id.button_activity_save).performClick();
		idle();
	}

	@Test
	public void readEditSaveAndTheBandReportsIt() {
		// A B018, so the screen shows the step row.
		Bracelet band = connect(Bracelet.B018);
		ActivityTimeAlarmActivity screen = start(ActivityTimeAlarmActivity.class);

		// the band's current setting (nothing set yet) was asked for (0x26) and is shown
		assertNotNull(band.lastReceived(0x26));
		assertEquals("00:00", text(screen, R.id.textView_activityalarm_start));
		assertEquals("0", text(screen, R.id.textView_activityalarm_remind));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_step_activity).getVisibility());
		// no weekday: save refuses
		screen.findViewById(R.id.button_activityalarm).performClick();
		idle();
		assertEquals("请填写完整信息", toast());
		assertFalse(screen.isFinishing());

		// start 09:30 on the hour and minute wheels
		Dialog dialog = open(screen, R.id.textView_activityalarm_start);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_wheel).getVisibility());
		// Wheel indices map to the hour and minute directly: index 9 is hour 9, index 30 is minute
		// 30.
		drag((WheelView) dialog.findViewById(R.id.activity_wheel_hour), 9);
		drag((WheelView) dialog.findViewById(R.id.activity_wheel_min), 30);
		save(dialog);
		assertEquals("09:30", text(screen, R.id.textView_activityalarm_start));
		// end 18:00; cancel leaves the field as it was
		dialog = open(screen, R.id.textView_activityalarm_end);
		drag((WheelView) dialog.findViewById(R.id.activity_wheel_hour), 18);
		// Cancel must leave the end field at its old 00:00.
		dialog.findViewById(R.id.button_activity_cancel).performClick();
		idle();
		assertEquals("00:00", text(screen, R.id.textView_activityalarm_end));
		dialog = open(screen, R.id.textView_activityalarm_end);
		drag((WheelView) dialog.findViewById(R.id.activity_wheel_hour), 18);
		save(dialog);
		assertEquals("18:00", text(screen, R.id.textView_activityalarm_end));
		// interval 45 minutes
		dialog = open(screen, R.id.textView_activityalarm_remind);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.wheelView_jiange).getVisibility());
		// Index 44 of the interval wheel reads 45.
		drag((WheelView) dialog.findViewById(R.id.wheelView_jiange), 44);
		save(dialog);
		assertEquals("45", text(screen, R.id.textView_activityalarm_remind));
		// step goal 1200 on the step wheel
		dialog = open(screen, R.id.textView_activityalarm_step);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.activityStepWheel1).getVisibility());
		// Index 11 of the step wheel reads 1200.
		drag((WheelView) dialog.findViewById(R.id.wheelView_step1), 11);
		save(dialog);
		assertEquals("1200", text(screen, R.id.textView_activityalarm_step));
		// Monday, Wednesday, Friday in the weekday list
		dialog = open(screen, R.id.textView_activityalarm_period);
		ListView days = (ListView) dialog.findViewById(R.id.list_activityalarm);
		// Rows 0, 2 and 4 are Monday, Wednesday and Friday.
		for (int day : new int[] { 0, 2, 4 }) {
			days.getChildAt(day).findViewById(R.id.checkBox_week_item).performClick();
		}
		save(dialog);
		// The weekday text ends with a space, so it is trimmed before comparing.
		assertEquals("周一 周三 周五", text(screen, R.id.textView_activityalarm_period).trim());

		// save: stored, sent (0x25) and the screen closes
		screen.findViewById(R.id.button_activityalarm).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals("09:30", prefs.getSpString("activity_starttime"));
		assertEquals("18:00", prefs.getSpString("activity_enddate"));
		assertEquals("45", prefs.getSpString("activity_time"));
		assertEquals("1200", prefs.getSpString("activity_step"));
		assertEquals("周一 周三 周五", prefs.getSpString("activity_period").trim());
		byte[] sent = band.lastReceived(0x25);
		// The expected frame mirrors the choices. 09:30 and 18:00 are hex digits that read as the
		// times, and 0b10101 sets bits 0, 2 and 4 for the three rows ticked. 45 is the interval.
		// 1200 is sent low byte first: 0xB0 + 0x04 × 256 = 176 + 1024.
		assertArrayEquals(new byte[] { 0x25, 0x09, 0x30, 0x18, 0x00, 0b10101, 45, (byte) 0xB0, 0x04 },
				Arrays.copyOf(sent, 9));

		// another phone (nothing stored) opens the screen: the band reports what it was sent
		for (String key : new String[] { "activity_starttime", "activity_enddate", "activity_time",
				"activity_step", "activity_period" }) {
			// Empty strings clear the stored setting, so the screen can only fill from what the
			// band reports.
			prefs.setSpString(key, "");
		}
		screen = start(ActivityTimeAlarmActivity.class);
		assertEquals("09:30", text(screen, R.id.textView_activityalarm_start));
		assertEquals("18:00", text(screen, R.id.textView_activityalarm_end));
		assertEquals("45", text(screen, R.id.textView_activityalarm_remind));
		assertEquals("1200", text(screen, R.id.textView_activityalarm_step));
		assertEquals("周一 周三 周五", text(screen, R.id.textView_activityalarm_period).trim());
	}

	@Test
	public void withoutBandOrStepGoal() {
		prefs.setSpString("activity_starttime", "08:00");
		prefs.setSpString("activity_enddate", "20:00");
		prefs.setSpString("activity_time", "60");
		// The stored weekday text keeps its trailing space, in the form the screen writes.
		prefs.setSpString("activity_period", "周六 ");

		// a B018 needs its step goal
		prefs.setSpInteger("device_type", Bracelet.B018);
		ActivityTimeAlarmActivity screen = start(ActivityTimeAlarmActivity.class);
		assertEquals("08:00", text(screen, R.id.textView_activityalarm_start));
		screen.findViewById(R.id.button_activityalarm).performClick();
		idle();
		// No step goal is stored, and a B018 needs one.
		assertEquals("请填写完整信息", toast());
		assertFalse(screen.isFinishing());

		// other bands have no step row: 100 steps are stored, without a band nothing is sent
		prefs.setSpInteger("device_type", Bracelet.J064);
		screen = start(ActivityTimeAlarmActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_step_activity).getVisibility());
		screen.findViewById(R.id.button_activityalarm).performClick();
		idle();
		assertTrue(screen.isFinishing());
		// With the step row hidden, a step goal of 100 is stored. No band is connected, so no
		// frame goes out.
		assertEquals("100", prefs.getSpString("activity_step"));
	}
}
