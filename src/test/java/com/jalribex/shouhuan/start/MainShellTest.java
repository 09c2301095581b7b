/*
 * Tests the main screen's sliding menu and its content frame. The helpers find the single visible
 * fragment in R.id.home_framelayout, read its title, tap its left title button, drag the
 * SlidingMenu and send back key presses. The tests open and close the menu by title button and by
 * drag, and check that a drag is ignored while Tools.NeedMove is true. They also check that each
 * menu button replaces the home screen and that back returns to it, the two-press exit, the heart
 * entry starting its own activity, and that the fragment set is not doubled on recreation.
 */
package com.jalribex.shouhuan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.HistoryActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.SportPlanActivity;
import com.jalribex.shouhuan.UserinfoActivity;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.dfu.OtaActivity;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.Tools;

/** The main screen shell: the sliding menu, its screens, back to home and back twice to leave. */
public class MainShellTest extends AppTest {
	/**
	 * Set by open() or directly; after a recreate both must be looked up again, because the old
	 * ones belong to the destroyed activity.
	 */
	private MainFragmentActivity main;
	private SlidingMenu menu;

	/**
	 * Tools.NeedMove is static, so it is cleared after every test; left true, it would stop the
	 * menu drags in later tests.
	 */
	@After
	public void releaseSwitch() {
		Tools.NeedMove = false;
	}

	private void open() {
		main = start(MainFragmentActivity.class);
		menu = (SlidingMenu) main.findViewById(R.id.slidingmenu);
	}

	/** The one screen shown in the content frame (the history pages are the activity's fragments too). */
	private Fragment shown() {
		// Asserts that at most one fragment of the frame is visible at a time; returns null when
		// none is.
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.home_framelayout && f.isVisible()) {
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	private String title() {
		return ((TextView) shown().getView().findViewById(R.id.tv_titleview)).getText().toString();
	}

	private void titleLeft() {
		shown().getView().findViewById(R.id.bt_titleview_left).performClick();
		// Gives the menu's open or close scroll time to finish before its state is checked.
		idleFor(1000);
	}

	private boolean menuShown() {
		// The menu counts as shown only at scroll X 0; any other position, including one partway
		// through the animation, counts as hidden.
		return menu.getScrollX() == 0;
	}

	private void drag(float x0, float x1) {
		// Ten moves at 30 ms steps with the release at 330 ms; from 20 to 300 each step covers 28
		// px.
		long t = SystemClock.uptimeMillis();
		float y = menu.getHeight() / 2f;
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x1, y, 0));
		idleFor(1000);
	}

	private void back() {
		// Sends both the down and the up, as a real key press does.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void menuOpensFromTitleAndByDragUnlessOnASwitch() {
		open();
		assertTrue(shown() instanceof HomeActivity);
		assertEquals("今日", title());
		assertFalse(menuShown());

		titleLeft();
		assertTrue(menu.isOpen);
		assertTrue(menuShown());
		titleLeft();
		assertFalse(menu.isOpen);
		assertFalse(menuShown());

		drag(20, 300);
		assertTrue(menu.isOpen);
		assertTrue(menuShown());
		drag(300, 20);
		assertFalse(menu.isOpen);
		assertFalse(menuShown());

		// With the flag set, the same drag that opened the menu above leaves it closed.
		Tools.NeedMove = true;
		drag(20, 300);
		assertFalse(menu.isOpen);
		assertFalse(menuShown());
	}

	@Test
	public void menuButtonsShowTheirScreensAndBackReturnsHome() throws InterruptedException {
		open();
		// Each row holds the menu button id, the fragment class it should show, and that screen's
		// title.
		Object[][] screens = {
				{ R.id.button_menu_plan, SportPlanActivity.class, "运动计划" },
				{ R.id.button_menu_track, HistoryActivity.class, "历史记录" },
				{ R.id.button_menu_usersetting, UserinfoActivity.class, "个人中心" },
				{ R.id.button_menu_ota, OtaActivity.class, "关于" } };
		// a closed menu takes no clicks
		main.findViewById(R.id.button_menu_plan).performClick();
		idle();
		// The click was ignored, so home is still the shown fragment.
		assertTrue(shown() instanceof HomeActivity);
		for (Object[] screen : screens) {
			titleLeft();
			main.findViewById((Integer) screen[0]).performClick();
			idleFor(1000);
			assertEquals(screen[1], shown().getClass());
			assertEquals(screen[2], title());
			assertFalse(menu.isOpen);
			assertFalse(menuShown());

			// Back from a menu screen brings home back without finishing the activity.
			back();
			assertTrue(shown() instanceof HomeActivity);
			assertFalse(main.isFinishing());
		}

		// The first back on home only shows the exit toast.
		back();
		assertEquals("再按一次退出应用", toast());
		assertFalse(main.isFinishing());
		// the screen times the presses by the wall clock
		Thread.sleep(2100);
		// After the pause this press counts as a first press again; only the press right after it
		// finishes the activity.
		back();
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void heartEntryOpensItsScreenAndARecreatedShellShowsOneScreen() {
		// Built through a controller so the same activity can be recreated later in the test.
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = c.get();
		menu = (SlidingMenu) main.findViewById(R.id.slidingmenu);
		idle();
		titleLeft();
		main.findViewById(R.id.button_menu_heart).performClick();
		idleFor(1000);
		// The heart entry starts HeartFragment as an activity, closes the menu and leaves home
		// shown in the frame.
		assertEquals(HeartFragment.class.getName(), nextStarted(main));
		assertTrue(shown() instanceof HomeActivity);
		assertFalse(menu.isOpen);

		titleLeft();
		main.findViewById(R.id.button_menu_plan).performClick();
		idleFor(1000);
		// rotated: the restored screens are taken up again, not doubled
		main = c.recreate().get();
		menu = (SlidingMenu) main.findViewById(R.id.slidingmenu);
		idleFor(1000);
		assertTrue(shown() instanceof HomeActivity);
		// Exactly two frame fragments remain after the recreate, the home and the plan screen
		// opened before it, so the restored ones are reused rather than added again.
		assertEquals(2, main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getId() == R.id.home_framelayout).count());
		titleLeft();
		main.findViewById(R.id.button_menu_plan).performClick();
		idleFor(1000);
		// Opening plan again shows the restored SportPlanActivity.
		assertTrue(shown() instanceof SportPlanActivity);
	}
}
