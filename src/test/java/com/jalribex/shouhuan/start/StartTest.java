/*
 * Checks where the InitActivity splash sends the user. route() starts it, confirms nothing has
 * opened at 1400 ms, and confirms it has finished and started a screen by 1500 ms. With nothing
 * stored it routes to the intro. With isFirstNew set it routes to login, or to main for login_type
 * 1 to 3. A launch carrying QQ extras stores the token and openid and goes to user setup, or to
 * main with HomeActivity.isQQ set once the first run is done.
 */
package com.jalribex.shouhuan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.InitActivity;
import com.jalribex.shouhuan.LoadingActivity;
import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.SetUserInfoActivity;

/** The start: InitActivity's 1.5 s splash, then the screen it routes to. */
public class StartTest extends AppTest {

	/** Starts the splash, checks it waits its 1.5 s, and returns the screen it opened. */
	private String route(Intent intent) {
		InitActivity init = start(InitActivity.class, intent);
		idleFor(1400);
		// Nothing may start before the delay; the next 100 ms idle reaches 1500 ms.
		assertNull(nextStarted(init));
		idleFor(100);
		assertTrue(init.isFinishing());
		return nextStarted(init);
	}

	private Intent launch() {
		return new Intent(RuntimeEnvironment.getApplication(), InitActivity.class);
	}

	@Test
	public void splashRoutesByFirstRunAndLogin() {
		assertEquals(LoadingActivity.class.getName(), route(launch()));

		prefs.setSpBoolean("isFirstNew", true);
		assertEquals(LoginActivity.class.getName(), route(launch()));
		// Each of the login types 1, 2 and 3 opens the main screen.
		for (int type = 1; type <= 3; type++) {
			prefs.setSpInteger("login_type", type);
			assertEquals(MainFragmentActivity.class.getName(), route(launch()));
		}
	}

	@Test
	public void qqHealthLaunchStoresTokenThenSetsUpOrOpensMain() {
		Intent qq = launch().putExtra("accesstoken", "T0KEN").putExtra("openid", "OPEN1D");
		assertEquals(SetUserInfoActivity.class.getName(), route(qq));
		assertEquals("T0KEN", prefs.getSpString("token"));
		assertEquals("OPEN1D", prefs.getSpString("openid"));
		assertTrue(prefs.getSpBoolean("QQ"));

		prefs.setSpBoolean("isFirstNew", true);
		// isQQ is static, so it is cleared first; the assertion then shows that this launch set
		// it.
		HomeActivity.isQQ = false;
		assertEquals(MainFragmentActivity.class.getName(), route(qq));
		assertTrue(HomeActivity.isQQ);
	}
}
