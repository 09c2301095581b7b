package com.jalribex.shouhuan.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ActivityTimeAlarmActivity;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.ClockActivity;
import com.jalribex.shouhuan.RemindActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reminder settings screen (RemindActivity). */
public class RemindTest extends AppTest {

	private void tap(RemindActivity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	@Test
	public void switchesAreStoredAndQqWechatAskForNotificationAccess() {
		prefs.setSpBoolean("jstyle_sms", true);
		RemindActivity screen = start(RemindActivity.class);

		// phone on, the stored SMS switch off
		tap(screen, R.id.shSwitchView_phone);
		tap(screen, R.id.shSwitchView_sms);
		assertTrue(prefs.getSpBoolean("jstyle_phone"));
		assertFalse(prefs.getSpBoolean("jstyle_sms"));

		// QQ on without notification access: the app asks; cancel turns the switch back off
		tap(screen, R.id.shSwitchView_remind_qq);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("读取通知", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prefs.getSpBoolean("jstyle_qq"));
		// the switch shows off: the next tap turns it on again (and asks again)
		tap(screen, R.id.shSwitchView_remind_qq);
		assertTrue(prefs.getSpBoolean("jstyle_qq"));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// OK opens the system's notification access settings, the switch stays on
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
		assertTrue(prefs.getSpBoolean("jstyle_qq"));

		// with access granted WeChat turns on without asking
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				"enabled_notification_listeners",
				"other.app/.Listener:com.jalribex.newjstylehealth/com.jalribex.shouhuan.utils.NotificationListener");
		ShadowAlertDialog.reset();
		tap(screen, R.id.shSwitchView_remind_wechart);
		assertTrue(prefs.getSpBoolean("jstyle_wechart"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// its two buttons open the activity reminder and the alarms
		tap(screen, R.id.button_remind_sport);
		assertEquals(ActivityTimeAlarmActivity.class.getName(), nextStarted(screen));
		tap(screen, R.id.button_remind_set);
		assertEquals(ClockActivity.class.getName(), nextStarted(screen));

		// the stored switches come back on the next visit: a tap on phone turns it off
		RemindActivity again = start(RemindActivity.class);
		tap(again, R.id.shSwitchView_phone);
		assertFalse(prefs.getSpBoolean("jstyle_phone"));
	}
}
