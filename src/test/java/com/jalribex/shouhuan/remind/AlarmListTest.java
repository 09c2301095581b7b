/*
 * Tests the alarm list against the local database and a simulated bracelet. With no band
 * connected, the list shows the five stored alarms, and a row's switch writes its flag to the
 * database. With a band connected, the screen sends one 0x24 query per slot, in slot order, and
 * shows what the band answers. A switch then sends a 0x23 frame and stores the alarm as off. The
 * static row, time and days helpers read the visible rows and are reused by AlarmEditTest.
 */
package com.jalribex.shouhuan.remind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ClockActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.utils.SendData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Bracelet;

/** The alarm list (ClockActivity, ClockAdapter). */
public class AlarmListTest extends LinkedTest {

	/**
	 * getChildAt indexes the rows currently laid out, not adapter positions, so this matches
	 * position only while the list sits at its top.
	 */
	static View row(ClockActivity screen, int position) {
		return ((ListView) screen.findViewById(R.id.listView_clock)).getChildAt(position);
	}

	static String time(ClockActivity screen, int position) {
		return ((TextView) row(screen, position).findViewById(R.id.textView_clockitem_time)).getText().toString();
	}

	static String days(ClockActivity screen, int position) {
		return ((TextView) row(screen, position).findViewById(R.id.textView_clockitem_week)).getText().toString();
	}

	private static Clock clock(int id, String time, String day, int flag) {
		Clock clock = new Clock();
		clock.setId(id);
		clock.setTime(time);
		clock.setDay(day);
		clock.setFlag(flag);
		return clock;
	}

	@Test
	public void alarmsFromDatabaseThenBandAndSwitchSends() throws Exception {
		WeekDao dao = new WeekDao(RuntimeEnvironment.getApplication());
		// Id 1 lands in row 0 of findAllClocks. Day "024" is shown as Monday, Wednesday and
		// Friday, so digit 0 stands for Monday.
		dao.updateClock(clock(1, "07:30", "024", 1));

		// no band: the five alarms of the database; the switch stores its flag
		ActivityController<ClockActivity> first = Robolectric.buildActivity(ClockActivity.class).setup();
		// Runs the posted work so the list is filled before its rows are counted and read.
		idle();
		ClockActivity screen = first.get();
		assertEquals(5, ((ListView) screen.findViewById(R.id.listView_clock)).getCount());
		assertEquals("07:30", time(screen, 0));
		assertEquals("周一 周三 周五", days(screen, 0));
		row(screen, 0).findViewById(R.id.shSwitchView_clock_item).performClick();
		idle();
		// The tap on row 0's switch turned its stored flag from 1 to 0.
		assertEquals(0, dao.findAllClocks().get(0).getFlag());
		// leaving: the screen goes away
		screen.finish();
		// Taking the first controller through to destroy leaves only the screen started below
		// alive once the band is connected.
		first.pause().stop().destroy();

		// a band that holds one alarm (slot 1, 06:45 Tuesday and Thursday, on): each slot is asked for
		Bracelet band = connect(Bracelet.J064);
		// Loads an alarm into the band before the screen opens. Id 2 goes to slot 1 (slot is id
		// minus 1, as ProtocolTest checks), day "13" is Tuesday and Thursday, and flag 1 is on.
		HomeActivity.mDevice.sendData(SendData.clockData(clock(2, "06:45", "13", 1), true));
		idle();
		screen = start(ClockActivity.class);
		// Counts the 0x24 frames the band received; byte 1 must run 0, 1, 2, 3, 4, so the slots
		// are asked one at a time and in order.
		int asked = 0;
		for (byte[] frame : band.received()) {
			if (frame[0] == 0x24) {
				assertEquals(asked++, frame[1]);
			}
		}
		assertEquals(5, asked);
		// Slot 0 is empty on the band, so its answer replaces the database's 07:30 with 00:00 and
		// no days.
		assertEquals("00:00", time(screen, 0));
		assertEquals("", days(screen, 0));
		assertEquals("06:45", time(screen, 1));
		assertEquals("周二 周四", days(screen, 1));

		// its switch turns it off on the band (0x23) and in the database
		int before = band.received().size();
		row(screen, 1).findViewById(R.id.shSwitchView_clock_item).performClick();
		// Waits until the band's received list grows past the size taken before the tap, instead
		// of idling for a fixed time.
		waitFor(() -> band.received().size() > before);
		// The frame is 0x23, slot 1, 0 for off, 06 and 45 as BCD, then one byte per weekday digit
		// 0..6, set at digits 1 and 3; only the first 12 bytes are compared.
		assertArrayEquals(new byte[] { 0x23, 1, 0, 0x06, 0x45, 0, 1, 0, 1, 0, 0, 0 },
				Arrays.copyOf(band.lastReceived(0x23), 12));
		assertEquals(0, dao.findAllClocks().get(1).getFlag());
		// leaving keeps the band's alarms in the database
		screen.finish();
		// After leaving, the database holds the band's values: row 1 is 06:45, and row 0 is 00:00
		// instead of the earlier 07:30.
		assertEquals("06:45", dao.findAllClocks().get(1).getTime());
		assertEquals("00:00", dao.findAllClocks().get(0).getTime());
	}
}
