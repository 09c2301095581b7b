package com.jalribex.shouhuan.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.Tools;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Bracelet;

/** What the home tests share: the home screen opened as binding leaves the preferences, its views, a pull. */
abstract class HomeCase extends AppTest {
	protected MainFragmentActivity home;

	/** Bound as ChoseDeviceActivity leaves the preferences (band null: none), then home started. */
	protected MainFragmentActivity open(Bracelet band, String name, int type) {
		if (band != null) {
			prefs.setSpString("address", band.getAddress());
		}
		prefs.setSpString("device_name", name);
		prefs.setSpInteger("device_type", type);
		prefs.setSpInteger("login_type", 1);
		Tools.isChoice = false; // as leaving ChoseDeviceActivity leaves it
		home = start(MainFragmentActivity.class);
		return home;
	}

	protected <V extends View> V view(int id) {
		return home.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/** "yy-MM-dd" of the day `daysAgo` days back. */
	protected static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return DateUtil.getformatDay(c.getTime());
	}

	protected int titleIcon() {
		Drawable d = ((TextView) view(R.id.bt_titleview_right)).getCompoundDrawables()[2];
		return shadowOf(d).getCreatedFromResId();
	}

	/** "43 1D": the first two bytes of the frames of these commands the band got from index `from` on. */
	protected static List<String> frames(Bracelet band, int from, int... cmds) {
		List<String> out = new ArrayList<String>();
		List<byte[]> got = band.received();
		for (byte[] f : got.subList(from, got.size())) {
			for (int cmd : cmds) {
				if ((f[0] & 0xFF) == cmd) {
					out.add(String.format("%02X %02X", f[0], f[1]));
				}
			}
		}
		return out;
	}

	/** A finger pulling the view down from its top. */
	protected void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 25; y <= 400; y += 25) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
		idleFor(1000);
	}

	/** HomeActivity's pull: the gesture, then the listener call SwipeRefreshLayout makes when its spinner
	 * animation ends (a view animation Robolectric never ends). */
	protected void pullHome() {
		SwipeRefreshLayout swipe = view(R.id.myswipe);
		pull(swipe);
		assertTrue(swipe.isRefreshing());
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		idle();
	}
}
