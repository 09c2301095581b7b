/*
 * Checks Frangmentj087, the J087's home screen, in three situations: syncing a day in a German
 * locale, being out of range, and being removed while it connects. timeline() lists each laid-out
 * row's time and type label, and sleepOf() opens a sleep row and reads its deep and light totals.
 * The first test seeds a night, a morning of steps and a late sleep, and pulls the scroll view to
 * sync. It then compares the numbers and rows, goes to yesterday and back, and expects the same
 * rows from the database.
 */
package com.jalribex.shouhuan.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.fragment.Frangmentj087;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Bracelet;

/** Frangmentj087, the J087's home: the day's numbers and its timeline of sleep, activity and sitting. */
public class HomeJ087Test extends HomeCase {

	private View row(int i) {
		// getChildAt only reaches rows the list has laid out, so the row index is a child
		// position, not an adapter position.
		return ((ListView) view(R.id.listview_j087)).getChildAt(i);
	}

	/**
	 * Reads a text inside one row, unlike HomeCase's text, which searches the whole home screen.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<String> timeline() {
		// Gives the list time to update before its children are read.
		idleFor(100);
		ListView list = view(R.id.listview_j087);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(row(i), R.id.textView_sport_time) + " " + text(row(i), R.id.button_sport_type));
		}
		return rows;
	}

	/** Opens a sleep row: its deep and light sleep. */
	private String sleepOf(int i) {
		((CheckBox) row(i).findViewById(R.id.checkBox_home_item)).setChecked(true);
		// The row's second child is its detail part, shown once the checkbox is checked.
		assertEquals(View.VISIBLE, ((LinearLayout) row(i)).getChildAt(1).getVisibility());
		return text(row(i), R.id.textView_deepSleep) + " " + text(row(i), R.id.textView_lightSleep);
	}

	/** In a locale that writes a decimal comma, as in German. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void pullSyncsTheDayIntoItsNumbersAndTimeline() {
		Bracelet band = bracelet("J087", Bracelet.J087);
		for (int slot = 0; slot < 24; slot++) {
			band.seedSleep(0, slot, slot < 12 ? 40 : 100); // 00:00-06:00
		}
		for (int slot = 32; slot < 36; slot++) {
			band.seedSteps(0, slot, 500); // 08:00-09:00
		}
		for (int slot = 92; slot < 96; slot++) {
			band.seedSleep(0, slot, slot < 94 ? 40 : 100); // 23:00 to the day's end
		}
		open(band, "J087", Bracelet.J087);
		assertEquals("手环已连接", toast());
		// The title icon shows the connected state once the band connects.
		assertEquals(R.drawable.home_bluetooth_connected, titleIcon());
		// The first frame the band receives starts with 0x01.
		assertEquals(0x01, band.received().get(0)[0]);
		// Before any pull there are no rows.
		assertEquals(0, timeline().size());

		PullToRefreshScrollView pull = view(R.id.pull_refresh_scrollview_j087);
		pull(pull);
		assertEquals("43 1D", frames(band, 0, 0x43).get(0));
		// A pull sends 30 frames that begin with 0x07.
		assertEquals(30, frames(band, 0, 0x07).size());
		assertFalse(pull.isRefreshing());
		// The second child of the pull header shows the sync date.
		assertEquals("同步日期：" + day(0),
				((TextView) pull.getLoadingLayoutProxy().getChildAt(1)).getText().toString());
		// Four slots of 500 steps make 2000.
		assertEquals("2000", text(R.id.textView_j087_step));
		// The calorie text must equal String.valueOf of the stored row's calorie.
		assertEquals(String.valueOf(new SportDetailDao(RuntimeEnvironment.getApplication())
				.findDetailData(band.getAddress(), day(0)).getCalorie()), text(R.id.textView_j087_calorie));
		// Six hours after midnight plus one hour from 23:00 make 7.0; in this decimal-comma locale
		// it still reads with a point and a trailing space.
		assertEquals("7.0 ", text(R.id.textView_j087_sleep));
		List<String> expected = Arrays.asList("00:00 Sleep", "06:00 Sitting 6h0min", "08:00 Activity 2h0min",
				"09:00 Sitting 1h0min", "23:00 Sleep 14h0min");
		assertEquals(expected, timeline());
		// Only sleep rows show a checkbox; the other rows hide theirs.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkBox_home_item).getVisibility());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.checkBox_home_item).getVisibility());
		assertEquals("DeepSleep 3h0min LightSleep 3h0min", sleepOf(0));
		// Slots 92–93 are deep sleep and 94–95 light, 30 minutes each.
		assertEquals("DeepSleep 30min LightSleep 30min", sleepOf(4)); // the run that ends the day

		// the day again from the database, after a look at yesterday
		click(R.id.imageView_home_left);
		// Yesterday has nothing stored, so the list is empty.
		assertEquals(0, timeline().size());
		click(R.id.imageView_home_right);
		assertEquals("今天", text(R.id.textView_home_date));
		// Coming back to today rebuilds the same rows from the database, with no new sync.
		assertEquals(expected, timeline());
		assertEquals("DeepSleep 3h0min LightSleep 3h0min", sleepOf(0));
		assertEquals("DeepSleep 30min LightSleep 30min", sleepOf(4));
	}

	@Test
	public void outOfReachItTimesOutAndAPullSyncsNothing() throws Exception {
		Bracelet band = bracelet("J087", Bracelet.J087);
		// With the band out of range, the connecting dialog stays open and no frame is sent.
		band.setInRange(false);
		open(band, "J087", Bracelet.J087);
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		PullToRefreshScrollView pull = view(R.id.pull_refresh_scrollview_j087);
		pull(pull);
		assertFalse(pull.isRefreshing());
		assertTrue(band.received().isEmpty());

		// Waits 10.5 s of real time, past the connect timeout, which then closes the dialog and
		// shows the failure toast.
		Thread.sleep(10500);
		idle();
		assertFalse(connecting.isShowing());
		assertEquals("连接手环失败", toast());
	}

	@Test
	public void homeRemovedWhileConnectingLeavesNoTimeoutNorCallListener() throws Exception {
		Bracelet band = bracelet("J087", Bracelet.J087);
		band.setInRange(false);
		open(band, "J087", Bracelet.J087);
		// Removes the J087 home fragment while it is still connecting.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof Frangmentj087) {
				home.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
			}
		}
		// Removing the fragment closes its connecting dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a call that rings afterwards finds no listener of the removed home
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		Thread.sleep(10500);
		idle();
		// After the timeout span there is no failure toast, and the ringing call produced none
		// either.
		assertNull(toast());
	}
}
