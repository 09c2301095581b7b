/*
 * Checks that incoming calls, text messages and notifications from two messaging packages reach
 * the bracelet as alerts only while RemindActivity's matching switches are on. The first test
 * turns on the phone and SMS switches and binds a J064 through open. It then drives the telephony
 * shadow and an SMS_RECEIVED broadcast, reads the type and text of the band's newest alert, and
 * expects nothing more once the switches are off. The second test goes through the
 * notification-access dialog, grants access through the secure setting, and posts notifications to
 * a started NotificationListener, including some less than a second apart.
 */
package com.jalribex.shouhuan.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.RemindActivity;
import com.jalribex.shouhuan.utils.NotificationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.Bracelet;

/** Calls, messages and QQ / WeChat notifications shown on the bracelet, as RemindActivity switches them on. */
public class HomeAlertsTest extends HomeCase {
	/**
	 * Used for the telephony service, the broadcasts and the secure settings, so these all act on
	 * the application under test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The newest alert; with no alerts the index is -1 and get throws, so call it only once an
	 * alert is expected.
	 */
	private Bracelet.Alert lastAlert(Bracelet band) {
		List<Bracelet.Alert> alerts = band.alerts();
		return alerts.get(alerts.size() - 1);
	}

	/** A GSM SMS-DELIVER PDU from 10086 (national number) with the text "hi". */
	private static byte[] smsFrom10086() {
		// The PDU written as hex text, two digits per byte.
		String hex = "00" + "04" + "05810180F6" + "00" + "00" + "42502141000000" + "02" + "E834";
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			// Each pair of hex digits is parsed in base 16 and cast to a byte, so values above 127
			// are stored in their signed form.
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return pdu;
	}

	@Test
	public void callsAndMessagesGoToTheBandWhileTheirSwitchesAreOn() {
		RemindActivity remind = start(RemindActivity.class);
		// Each click toggles a switch; the test expects these first clicks to turn phone and SMS
		// alerts on.
		remind.findViewById(R.id.shSwitchView_phone).performClick();
		remind.findViewById(R.id.shSwitchView_sms).performClick();
		Bracelet band = bracelet("J064", Bracelet.J064);
		open(band, "J064", Bracelet.J064);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);

		// A ringing call gives alert type 0, carrying the caller's number as its text.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		idle();
		assertEquals(0, lastAlert(band).type);
		assertEquals("13800138000", lastAlert(band).text);
		// When the call goes idle, a type 5 alert follows.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(5, lastAlert(band).type); // the call ended

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The "pdus" extra is an array of PDU byte arrays, the form the platform's SMS broadcast
		// uses.
		sms.putExtra("pdus", new Object[] { smsFrom10086() });
		app.sendBroadcast(sms);
		idle();
		// An SMS gives alert type 1, with the sender's number as its text.
		assertEquals(1, lastAlert(band).type);
		assertEquals("10086", lastAlert(band).text);

		// switched off: nothing more reaches the band
		remind.findViewById(R.id.shSwitchView_phone).performClick();
		remind.findViewById(R.id.shSwitchView_sms).performClick();
		// The count before the switches are tested off, so any new alert would raise it.
		int shown = band.alerts().size();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		app.sendBroadcast(sms);
		idle();
		// Neither the ring nor the SMS added an alert.
		assertEquals(shown, band.alerts().size());
	}

	/**
	 * A notification from package `pkg` with id 1, a ticker text and the current time; only the
	 * package changes between calls.
	 */
	private static StatusBarNotification posted(String pkg) {
		Notification n = new Notification();
		n.tickerText = "Tom: hi";
		return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
				System.currentTimeMillis());
	}

	@Test
	public void qqAndWeChatNotificationsAreForwardedOnceAccessIsGiven() throws Exception {
		RemindActivity remind = start(RemindActivity.class);
		remind.findViewById(R.id.shSwitchView_remind_qq).performClick();
		idle();
		// Without listener access, turning the switch on asks for access first.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开读取通知权限", shadowOf(ask).getMessage().toString());
		// Declining keeps the stored switch off.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prefs.getSpBoolean("jstyle_qq"));

		remind.findViewById(R.id.shSwitchView_remind_qq).performClick();
		idle();
		// Accepting opens the notification-listener settings screen and stores the switch as on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(remind).getNextStartedActivity().getAction());
		assertTrue(prefs.getSpBoolean("jstyle_qq"));
		// access given in the settings: the WeChat switch asks nothing
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationListener.class).flattenToString());
		// Clears the recorded dialogs, so the null check below sees only a dialog shown after this
		// point.
		ShadowAlertDialog.reset();
		remind.findViewById(R.id.shSwitchView_remind_wechart).performClick();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(prefs.getSpBoolean("jstyle_wechart"));

		Bracelet band = bracelet("J064", Bracelet.J064);
		open(band, "J064", Bracelet.J064);
		// Creates the service and runs its creation lifecycle, so it can receive posted
		// notifications.
		NotificationListener listener = Robolectric.setupService(NotificationListener.class);
		listener.onNotificationPosted(posted("com.tencent.mobileqq"));
		idle();
		// The first messaging package gives alert type 2, labelled "QQ".
		assertEquals(2, lastAlert(band).type);
		assertEquals("QQ", lastAlert(band).text);
		// within a second of the last one: not forwarded
		listener.onNotificationPosted(posted("com.tencent.mm"));
		idle();
		// Still one alert: the second post came within a second of the first.
		assertEquals(1, band.alerts().size());
		// Waits a little over a second of real time, so the next post falls outside the one-second
		// gap.
		Thread.sleep(1100);
		listener.onNotificationPosted(posted("com.tencent.mm"));
		idle();
		// The second messaging package gives type 3, labelled "WeChat".
		assertEquals(3, lastAlert(band).type);
		assertEquals("WeChat", lastAlert(band).text);
		// other apps are not forwarded
		Thread.sleep(1100);
		listener.onNotificationPosted(posted("com.android.mms"));
		idle();
		// The third package adds nothing, so the count stays at 2.
		assertEquals(2, band.alerts().size());
	}
}
