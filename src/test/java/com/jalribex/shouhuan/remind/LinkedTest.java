package com.jalribex.shouhuan.remind;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import org.robolectric.RuntimeEnvironment;

import standin.Bracelet;

/** Base of the reminder tests that need a bound bracelet and the wheels. */
public abstract class LinkedTest extends AppTest {

	/** A band of the given model bound as binding leaves it: the link in HomeActivity.mDevice, connected. */
	protected Bracelet connect(int type) {
		prefs.setSpInteger("device_type", type);
		Bracelet band = bracelet("J-Style", type);
		HomeActivity.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), band.getAddress());
		for (int i = 0; i < 50 && !HomeActivity.mDevice.isConnected(); i++) {
			idleFor(100);
		}
		idle();
		assertTrue(HomeActivity.mDevice.isConnected());
		return band;
	}

	/** Drags the wheel up by `items` items as a finger would, then lets it settle. */
	protected void drag(WheelView wheel, int items) {
		int itemHeight = wheel.getChildAt(0).getHeight();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(wheel, down, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= items; i++) {
			touch(wheel, down, down + i * 200, MotionEvent.ACTION_MOVE, x, y - i * itemHeight);
		}
		touch(wheel, down, down + items * 200 + 1000, MotionEvent.ACTION_UP, x, y - items * itemHeight);
		idleFor(1000);
	}

	private void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
