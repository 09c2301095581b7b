/*
 * Base for Robolectric tests of the app. Before each test it starts an AppServer and points
 * NetUtils and ShareSDK at it; after each test it stops the server and clears the static mDevice
 * fields so a device cannot carry into the next test. Helpers start activities and run the main
 * looper, poll for background network work, and read the next started activity and the latest
 * toast.
 */
package com.jalribex.shouhuan;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import cn.sharesdk.framework.ShareSDK;
import standin.AppServer;
import standin.Bracelet;

import com.jalribex.shouhuan.fragment.EcgHomeFrangment;
import com.jalribex.shouhuan.fragment.Frangmentb018;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

/** Base of the tests: the server replacement on a free port, the app's preferences, the bracelet and the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppServer server;
	protected SharePrefenceUtils prefs;

	@Before
	public void startServer() throws Exception {
		server = new AppServer();
		server.start(0);
		// Set before any activity starts, so every request in the test reaches this server.
		NetUtils.BASE_URL = server.baseUrl();
		ShareSDK.userIconBaseUrl = server.baseUrl();
		prefs = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), "jstyle_userinfo");
	}

	@After
	public void stopServer() {
		server.stop();
		// These statics outlive any activity, so each test resets them here.
		HomeActivity.mDevice = null;
		Frangmentj087.mDevice = null;
		Frangmentb018.mDevice = null;
		EcgHomeFrangment.mDevice = null;
	}

	/** Bluetooth on, BleService bindable, and a bracelet of the given model advertising. */
	protected Bracelet bracelet(String name, int type) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Bracelet.bindBleService();
		return new Bracelet(name, "C0:11:22:33:44:55", type);
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume; idle() then runs whatever
		// those steps posted to the main looper.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for work the screen does on its own threads (network calls) to post back, then runs it. */
	protected void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, about five seconds; it returns without failing
		// when done stays false, so the test must assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	protected String nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when the activity started nothing, else the target's class name.
		return next == null ? null : next.getComponent().getClassName();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
