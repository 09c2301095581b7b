/*
 * Tests heart-rate zones in HeartRangeActivity. When it opens, it reads the resting rate (0x6D)
 * and the maximum (0x68) from the band. A band that answers 0 is sent the stored zones with 0x64,
 * and that 0 replaces the stored resting rate. Values are picked on wheel dialogs by dragging the
 * wheel with touch events. Each confirmed change is sent to the band, shown and written to prefs,
 * and a later opening takes the band's values over what is stored.
 */
package com.jalribex.shouhuan.heart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.HeartRangeActivity;
import com.jalribex.shouhuan.adapter.WheelAdapter;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import java.util.Arrays;

import standin.Bracelet;

/** Heart-rate zones: read from the band and the store, picked on the wheel, sent and stored. */
public class HeartRangeTest extends HeartBase {
	/**
	 * KEYS and FIELDS line up by index. Index 0 is the resting rate, index 1 the maximum, and
	 * indexes 2 to 6 the five zone limits.
	 */
	private static final String[] KEYS = { "JINGTAI", "MAX", "RANZHI", "YOUYANG", "WENDING", "WUYANG", "JILIE" };
	private static final int[] FIELDS = { R.id.textView_jingtai, R.id.textView_MAX, R.id.editText_heart2_right,
			R.id.editText_heart3_right, R.id.editText_heart4_right, R.id.editText_heart5_right, R.id.editText_heart6_right };

	/** Turns the open wheel dialog's wheel to the value with a drag, then confirms or cancels. */
	private void pick(String value, boolean confirm) {
		// The wheel needs a height and child rows before the drag distance can be worked out.
		idleFor(100); // laid out
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) d.findViewById(R.id.wheelView1);
		WheelAdapter items = (WheelAdapter) wheel.getViewAdapter();
		int to = 0;
		while (!items.getItemText(to).equals(value)) {
			to++;
		}
		// The drag covers (current item − target) × row height. Going from item 5 to item 2 moves
		// the finger down three rows.
		float y = wheel.getHeight() / 2f, dy = (wheel.getCurrentItem() - to) * wheel.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, y + dy, 0));
		idleFor(500);
		// After the touch events and 500 ms of settling, the wheel must rest exactly on the value
		// asked for.
		assertEquals(value, items.getItemText(wheel.getCurrentItem()));
		d.findViewById(confirm ? R.id.button_wheel_confim : R.id.button_wheel_cancel).performClick();
		idle();
	}

	private void assertZones(HeartRangeActivity a, int... values) {
		for (int i = 0; i < 7; i++) {
			assertEquals(String.valueOf(values[i]), text(a, FIELDS[i]));
			assertEquals(values[i], prefs.getSpInteger(KEYS[i]));
		}
	}

	@Test
	public void zonesReadPickedSentAndStored() {
		Bracelet band = bracelet("J-Style B018", Bracelet.B018);
		int[] stored = { 65, 190, 100, 120, 140, 160, 175 };
		for (int i = 0; i < 7; i++) {
			prefs.setSpInteger(KEYS[i], stored[i]);
		}
		HeartFragment day = open(HeartFragment.class, fromHome("J-Style B018", band)).get();
		day.findViewById(R.id.bt_titleview_right).performClick();
		ActivityController<HeartRangeActivity> c = open(HeartRangeActivity.class, shadowOf(day).getNextStartedActivity());
		HeartRangeActivity a = c.get();
		// a new band has no resting rate and no maximum: the stored zones are sent to it
		assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(band.lastReceived(0x6D)[1] & 0xFF,
				band.lastReceived(0x68)[1] & 0xFF, band.lastReceived(0x64)[1] & 0xFF));
		// Bytes 2 to 6 of the 0x64 frame carry the five limits; values of 128 and up are cast
		// because Java bytes are signed.
		assertArrayEquals(new byte[] { 100, 120, (byte) 140, (byte) 160, (byte) 175 },
				Arrays.copyOfRange(band.lastReceived(0x64), 2, 7));
		assertEquals("设置成功", toast());
		// The resting rate shows 0: the band's answer replaced the stored 65.
		assertZones(a, 0, 190, 100, 120, 140, 160, 175);

		// resting and maximum on their wheels, then the five zones one after another
		a.findViewById(R.id.textView_jingtai).performClick();
		pick("62", true);
		a.findViewById(R.id.textView_MAX).performClick();
		pick("185", true);
		// The count is taken before the cancel, so it can show that a cancelled pick sends
		// nothing.
		int sent = band.received().size();
		a.findViewById(R.id.button_heart_range_reset).performClick();
		pick("95", false); // cancelled: nothing is sent
		assertEquals(sent, band.received().size());
		a.findViewById(R.id.button_heart_range_reset).performClick();
		// After reset, each confirmed zone opens the wheel for the next one, five in a row.
		for (String zone : new String[] { "95", "115", "135", "155", "170" }) {
			pick(zone, true);
		}
		// The resting rate comes back in byte 1 of 0x6C, and the maximum in byte 2 of 0x68, masked
		// to read 185 unsigned.
		assertEquals(62, band.lastReceived(0x6C)[1]);
		assertEquals(185, band.lastReceived(0x68)[2] & 0xFF);
		assertArrayEquals(new byte[] { 1, 95, 115, (byte) 135, (byte) 155, (byte) 170 },
				Arrays.copyOfRange(band.lastReceived(0x64), 1, 7));
		assertEquals("设置成功", toast());
		assertZones(a, 62, 185, 95, 115, 135, 155, 170);

		// opened again: the band's values replace what is stored
		c.pause().stop().destroy();
		// Prefs are zeroed, so any value shown on reopening must come from the band.
		for (int i = 0; i < 7; i++) {
			prefs.setSpInteger(KEYS[i], 0);
		}
		day.findViewById(R.id.bt_titleview_right).performClick();
		a = open(HeartRangeActivity.class, shadowOf(day).getNextStartedActivity()).get();
		assertZones(a, 62, 185, 95, 115, 135, 155, 170);
	}

	@Test
	public void topValueForAnEarlyZoneLeavesRoomForTheLaterOnes() {
		HeartRangeActivity a = start(HeartRangeActivity.class);
		a.findViewById(R.id.button_heart_range_reset).performClick();
		// each zone in turn at the top of its list
		for (int zone = 0; zone < 5; zone++) {
			idleFor(100);
			WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1);
			WheelAdapter items = (WheelAdapter) wheel.getViewAdapter();
			// Each wheel's last item is picked, which is the highest value it offers for that
			// zone.
			pick(items.getItemText(items.getItemsCount() - 1).toString(), true);
		}
		for (int i = 0; i < 5; i++) {
			// Each zone's top leaves one step for every later zone. Zone 1 can go up to 216, which
			// leaves 217–220 for the other four.
			assertEquals(String.valueOf(216 + i), text(a, FIELDS[i + 2]));
		}
	}
}
