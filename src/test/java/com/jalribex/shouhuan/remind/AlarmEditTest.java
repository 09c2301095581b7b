package com.jalribex.shouhuan.remind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TimePicker;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ClockActivity;
import com.jalribex.shouhuan.ClockSettingActivity;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Bracelet;

/** Editing an alarm (ClockSettingActivity from a row of ClockActivity). */
public class AlarmEditTest extends LinkedTest {

	/**
	 * Taps row `position` of the list and returns the edit screen it starts. The intent reaches it as on a
	 * phone, through a Parcel: Robolectric would hand over the list's own Clock, so the edits would change
	 * the list's copy too and its change check would never see a change.
	 */
	private ClockSettingActivity edit(ClockActivity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.listView_clock);
		listView.performItemClick(listView.getChildAt(position), position, position);
		idle();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ClockSettingActivity.class.getName(), started.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		ClockSettingActivity screen = Robolectric.buildActivity(ClockSettingActivity.class, delivered).setup().get();
		idle();
		return screen;
	}

	/** Hands the edit screen's result back to the list, as returning to it does. */
	private void back(ClockActivity list, ClockSettingActivity screen) {
		Intent started = screen.getIntent();
		shadowOf(list).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	@Test
	public void editedAlarmIsSavedAndSentOnReturn() {
		Bracelet band = connect(Bracelet.J064);
		ClockActivity list = start(ClockActivity.class);
		idleFor(1000); // the list's five alarm queries answered before the edit

		// row 3: 06:45, Tuesday and Thursday
		ClockSettingActivity screen = edit(list, 2);
		TimePicker picker = (TimePicker) screen.findViewById(R.id.timePicker_clocksetting);
		assertEquals(0, picker.getHour());
		picker.setHour(6);
		picker.setMinute(45);
		ListView days = (ListView) screen.findViewById(R.id.listView_clocksetting);
		days.getChildAt(1).findViewById(R.id.checkBox_week_item).performClick();
		days.getChildAt(3).findViewById(R.id.checkBox_week_item).performClick();
		screen.findViewById(R.id.bt_titleview_right).performClick();
		idle();
		assertTrue(screen.isFinishing());
		Clock saved = new WeekDao(RuntimeEnvironment.getApplication()).findAllClocks().get(2);
		assertEquals("06:45", saved.getTime());
		assertEquals("13", saved.getDay());

		// back on the list: shown and sent to the band (slot 2, still off)
		back(list, screen);
		assertEquals("06:45", AlarmListTest.time(list, 2));
		assertEquals("周二 周四", AlarmListTest.days(list, 2));
		assertArrayEquals(new byte[] { 0x23, 2, 0, 0x06, 0x45, 0, 1, 0, 1, 0, 0, 0 },
				Arrays.copyOf(band.lastReceived(0x23), 12));

		// saved unchanged, or left without saving: nothing is sent
		int before = band.received().size();
		screen = edit(list, 2);
		screen.findViewById(R.id.bt_titleview_right).performClick();
		idle();
		back(list, screen);
		screen = edit(list, 2);
		screen.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		back(list, screen);
		for (byte[] frame : band.received().subList(before, band.received().size())) {
			assertEquals(0x24, frame[0]);
		}
	}
}
