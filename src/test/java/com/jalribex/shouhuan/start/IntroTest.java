/*
 * Drives the first-run intro (LoadingActivity) as a user would. The first test swipes the two-page
 * pager with synthetic touches and checks that the radio dots follow the page. It then taps the
 * guest button, which opens the main screen, finishes the intro and stores isFirstNew with
 * login_type 3. The second test stores login_type 1 and checks that the same button opens the main
 * screen directly, with login and register hidden. With login_type 0 it checks that those two
 * buttons open login and register and finish the intro.
 */
package com.jalribex.shouhuan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.LoadingActivity;
import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.RegisterActivity;

/** The first-run intro: two picture pages with dots, the guest try, login and register. */
public class IntroTest extends AppTest {

	/** A finger drag across the pager, from x0 to x1 in steps. */
	private void swipe(View view, float x0, float x1) {
		// Every event shares the down time t. Moves come at 20 ms steps up to 200 ms and the
		// release at 220 ms, so the gesture is fast enough to read as a fling.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each of the ten moves covers a tenth of the distance: from 280 to 40 that is 24 px
			// per step.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y, 0));
		// Lets the pager's settle scroll run out before the page and dots are checked.
		idleFor(1000);
	}

	private int pageImage(ViewPager pager, int page) {
		// Uses Robolectric's drawable shadow to get the resource id the page's image was created
		// from. The child index is taken as the page number.
		return shadowOf(((ImageView) pager.getChildAt(page)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesSwipeWithTheirDotsAndGuestTryOpensMain() {
		LoadingActivity intro = start(LoadingActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager_loaging);
		RadioGroup dots = (RadioGroup) intro.findViewById(R.id.radioGroup1);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(R.drawable.loading1, pageImage(pager, 0));
		assertEquals(R.drawable.loading2, pageImage(pager, 1));
		assertEquals(R.id.radio0, dots.getCheckedRadioButtonId());

		// A 240 px drag to the left moves to the second page and checks the second dot; the
		// reverse drag returns to the first page.
		swipe(pager, 280, 40);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.id.radio1, dots.getCheckedRadioButtonId());
		swipe(pager, 40, 280);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.id.radio0, dots.getCheckedRadioButtonId());

		Button guest = (Button) intro.findViewById(R.id.button_loading);
		assertEquals("游客体验", guest.getText().toString());
		guest.performClick();
		assertEquals(MainFragmentActivity.class.getName(), nextStarted(intro));
		assertTrue(intro.isFinishing());
		// These two values are what StartTest's splash reads to route a later start straight to
		// the main screen.
		assertTrue(prefs.getSpBoolean("isFirstNew"));
		assertEquals(3, prefs.getSpInteger("login_type"));
	}

	@Test
	public void loggedInUserTriesNowAndOthersLogInOrRegister() {
		// With a stored login the button reads differently and the login and register buttons are
		// gone. Tapping it leaves login_type at 1.
		prefs.setSpInteger("login_type", 1);
		LoadingActivity intro = start(LoadingActivity.class);
		Button now = (Button) intro.findViewById(R.id.button_loading);
		assertEquals("立即体验", now.getText().toString());
		assertEquals(View.GONE, intro.findViewById(R.id.bt_loading_toLogin).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.bt_loading_toRegister).getVisibility());
		now.performClick();
		assertEquals(MainFragmentActivity.class.getName(), nextStarted(intro));
		assertEquals(1, prefs.getSpInteger("login_type"));

		// Each start builds a fresh intro, because the one before finished when it opened its
		// target.
		prefs.setSpInteger("login_type", 0);
		intro = start(LoadingActivity.class);
		intro.findViewById(R.id.bt_loading_toLogin).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(intro));
		assertTrue(intro.isFinishing());
		intro = start(LoadingActivity.class);
		intro.findViewById(R.id.bt_loading_toRegister).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(intro));
		assertTrue(intro.isFinishing());
	}
}
