/*
 * Opens pages from the main screen's sliding menu and checks what their buttons start and store.
 * The profile page is covered for binding, QQ sync, logout, the hourly sedentary alarm and its
 * notification, and for the title bar as a guest or a signed-in user. The about page is covered
 * for feedback, the FAQ list and the device help pager. Pages come from menu(), which starts a new
 * main screen each time, so a page shows only the preferences set before that call. tap returns
 * the Intent of the screen a view starts, or null when it starts none.
 */
package com.jalribex.shouhuan.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AddDeviceActivity;
import com.jalribex.shouhuan.AdviceActivity;
import com.jalribex.shouhuan.HelpActivity;
import com.jalribex.shouhuan.HelpDetailActivity;
import com.jalribex.shouhuan.HelpDeviceActivity;
import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.RegisterActivity;
import com.jalribex.shouhuan.RemindActivity;
import com.jalribex.shouhuan.SetUserInfoActivity;
import com.jalribex.shouhuan.UserIconActivity;
import com.jalribex.shouhuan.utils.DateUtil;

/** The profile page, its sedentary reminder, the about page's feedback, FAQ and device help, and the title bar. */
public class ProfileTest extends AccountCase {

	/**
	 * Gives the class name of the started screen, or null when nothing was started, so a null
	 * Intent can be compared as well.
	 */
	private static String name(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void profileShowsTheBindingOpensItsScreensSignsInToQqAndLogsOut() {
		// login_type 1 is the value an account login stores.
		prefs.setSpInteger("login_type", 1);
		View page = menu(R.id.button_menu_usersetting);
		// No device address is stored yet, so the page says "not bound". Tapping it opens device
		// adding with isShow set.
		assertEquals("未绑定", text(page, R.id.button_usersetting_device_info));
		Intent device = tap(page, R.id.button_usersetting_device_info);
		assertEquals(AddDeviceActivity.class.getName(), name(device));
		assertTrue(device.getBooleanExtra("isShow", false));
		Intent info = tap(page, R.id.button_userinfo_set);
		assertEquals(SetUserInfoActivity.class.getName(), name(info));
		assertTrue(info.getBooleanExtra("isShow", false));
		assertEquals(RemindActivity.class.getName(), name(tap(page, R.id.button_userinfo_sport)));

		// QQ sync without a token: asks to log in to QQ and signs in through ShareSDK
		tap(page, R.id.shSwitchView_qq);
		// Without a token, the QQ switch only asks first. Accepting the dialog runs the sign-in,
		// which stores a token and turns sync on.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否登录QQ", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(prefs.getSpString("token"));
		assertTrue(prefs.getSpBoolean("QQ"));
		tap(page, R.id.shSwitchView_qq); // on the same page, now with a token, it only turns the sync off
		assertFalse(prefs.getSpBoolean("QQ"));

		// A stored device address makes the page say "bound". The menu is opened again because a
		// page shows the preferences as they were when it was built.
		prefs.setSpString("address", "C0:11:22:33:44:55");
		page = menu(R.id.button_menu_usersetting);
		assertEquals("已绑定", text(page, R.id.button_usersetting_device_info));
		View title = page.findViewById(R.id.myTitleView_usersetting);
		// The title bar's right button logs out: it opens login, resets login_type to 0 and closes
		// the main screen.
		assertEquals(LoginActivity.class.getName(), name(tap(title, R.id.bt_titleview_right)));
		assertEquals(0, prefs.getSpInteger("login_type"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void sitSwitchSetsTheHourlyReminderThatNotifiesAndCancelsIt() throws Exception {
		View page = menu(R.id.button_menu_usersetting);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Turning the switch on stores the flag and schedules exactly one alarm.
		tap(page, R.id.shSwitchView_sit);
		assertTrue(prefs.getSpBoolean("sit"));
		List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).getType());
		// The alarm wakes the phone and repeats every hour (3,600,000 ms), starting at the time
		// that DateUtil.getAlarmTime gives.
		assertEquals(60 * 60 * 1000L, set.get(0).getIntervalMs());
		assertEquals(DateUtil.getAlarmTime(main), set.get(0).getTriggerAtMs());

		// The test fires the alarm's PendingIntent by hand and checks that one notification with
		// the sedentary text is posted.
		set.get(0).operation.send();
		idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(main.getString(R.string.alarm_sit_text), shadowOf(shown.get(0)).getContentText().toString());

		// A second tap turns the flag off and cancels the alarm, so none is left scheduled.
		tap(page, R.id.shSwitchView_sit);
		assertFalse(prefs.getSpBoolean("sit"));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void titleBarOffersLoginAndSignUpOrShowsTheName() {
		prefs.setSpInteger("login_type", 3); // guest
		View title = menu(R.id.button_menu_usersetting).findViewById(R.id.myTitleView_usersetting);
		// A guest sees login and sign-up buttons instead of a name, and the head area starts
		// nothing.
		assertEquals(View.GONE, title.findViewById(R.id.tv_title_name).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.ll_loginandsign).getVisibility());
		assertNull(tap(title, R.id.ll_title_toheadicon));
		assertEquals(LoginActivity.class.getName(), name(tap(title, R.id.bt_title_login)));
		assertEquals(RegisterActivity.class.getName(), name(tap(title, R.id.bt_title_sign)));

		// A signed-in user sees the stored name, and the head area opens the avatar screen.
		prefs.setSpInteger("login_type", 1);
		prefs.setSpString("userinfo_name", "小明");
		title = menu(R.id.button_menu_usersetting).findViewById(R.id.myTitleView_usersetting);
		assertEquals(View.GONE, title.findViewById(R.id.ll_loginandsign).getVisibility());
		assertEquals("小明", text(title, R.id.tv_title_name));
		assertEquals(View.VISIBLE, title.findViewById(R.id.tv_title_name).getVisibility());
		assertEquals(UserIconActivity.class.getName(), name(tap(title, R.id.ll_title_toheadicon)));
	}

	private String send(AdviceActivity advice, String text, String email) throws InterruptedException {
		type(advice, R.id.et_advice_text, text);
		type(advice, R.id.et_advice_email, email);
		// The toast is cleared so that the wait only ends on this send's answer.
		ShadowToast.reset();
		click(advice, R.id.bt_advice);
		waitFor(() -> toast() != null);
		return toast();
	}

	@Test
	public void feedbackIsSentWithTheModelAndABadEmailShowsTheServersAnswer() throws Exception {
		prefs.setSpInteger("device_type", 3);
		prefs.setSpString("device_name", "J-Style GOGO+");
		// Feedback is reached through the about page, which the OTA menu button shows.
		AdviceActivity advice = start(AdviceActivity.class, tap(menu(R.id.button_menu_ota), R.id.bt_about_advice));
		assertEquals("反馈提交成功", send(advice, "计步不准", "me@example.com"));
		// After a successful send the text box is emptied. The email box is not checked here.
		assertEquals("", text(advice, R.id.et_advice_text));
		// The server records the content, the email, the OS and a model value of j080+, which is
		// not the stored device name.
		assertEquals("{content=计步不准, email=me@example.com, os=Android, model=j080+}", server.advices().get(0).toString());

		// The server rejects the bad email and its message is shown. Empty text is refused on the
		// screen. In the end the server holds only the first feedback.
		assertEquals("邮箱错误", send(advice, "计步不准", "me@example"));
		assertEquals(advice.getString(R.string.fill_all_info), send(advice, "", "me@example.com"));
		assertEquals(1, server.advices().size());
	}

	@Test
	public void faqOpensOneAnswerAtATime() {
		HelpActivity help = start(HelpActivity.class, tap(menu(R.id.button_menu_ota), R.id.bt_about_problem));
		String[] questions = help.getResources().getStringArray(R.array.problrem_array);
		String[] answers = help.getResources().getStringArray(R.array.problrem_text_array);
		ExpandableListView list = (ExpandableListView) help.findViewById(R.id.el_problem);
		// Lets the list lay out its rows before the group count and child views are read.
		idleFor(100);
		assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
		// Opening group 1 after group 0 must collapse 0, so exactly one group is expanded each
		// time.
		for (int open : new int[] { 0, 1 }) {
			// A group's flat position shifts when a group above it opens or closes, so it is
			// worked out again before each click.
			int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(open));
			list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
			idleFor(100);
			for (int g = 0; g < questions.length; g++) {
				assertEquals(g == open, list.isGroupExpanded(g));
			}
			// Worked out again after the click, since expanding changed the flat positions.
			pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(open));
			TextView title = (TextView) list.getChildAt(pos).findViewById(R.id.tv_item_helpparent);
			assertEquals(questions[open], title.getText().toString());
			// An open question's title turns orange, and the row just below it holds its answer.
			assertEquals(Color.parseColor("#FA5528"), title.getCurrentTextColor());
			assertEquals(answers[open], text(list.getChildAt(pos + 1), R.id.tv_item_helpchild));
		}
	}

	@Test
	public void deviceHelpShowsEachModelsPicturesAndTheDotsFollowTheSwipe() {
		HelpDeviceActivity device = start(HelpDeviceActivity.class, tap(menu(R.id.button_menu_ota), R.id.bt_about_help));
		// Each row holds a model's button, its page count and the pictures for its first two
		// pages.
		int[][] models = { { R.id.bt_help_runner1, 6, R.drawable.runner_help_1, R.drawable.runner_help_2 },
				{ R.id.bt_help_runner2, 2, R.drawable.runner2_help_1, R.drawable.runner2_help_2 },
				{ R.id.bt_help_GOGO, 5, R.drawable.gogo_help_1, R.drawable.gogo_help_2 },
				{ R.id.bt_help_B018, 7, R.drawable.heart_help_1, R.drawable.heart_help_2 },
				{ R.id.bt_help_care, 2, R.drawable.care_help_1, R.drawable.care_help_2 } };
		for (int[] model : models) {
			click(device, model[0]);
			HelpDetailActivity detail = start(HelpDetailActivity.class, next(device));
			idleFor(100);
			ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_help_device);
			LinearLayout dots = (LinearLayout) detail.findViewById(R.id.ll_help_device);
			assertEquals(model[1], pager.getAdapter().getCount());
			// Only the first two pages are checked: page 0 as opened, and page 1 after a swipe.
			for (int page = 0; page < 2; page++) {
				if (page == 1) { // a finger flick from right to left
					long t = SystemClock.uptimeMillis();
					// The drag runs from 80% to 20% of the width in five moves over 100 ms, at mid
					// height, which is enough to turn to the next page.
					float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.8f, to = pager.getWidth() * 0.2f;
					pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
					for (int i = 1; i <= 5; i++) {
						pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
					}
					pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
					// Gives the pager time to settle on the new page before the current item is
					// read.
					idleFor(1000);
				}
				assertEquals(page, pager.getCurrentItem());
				// FragmentPagerAdapter tags each page fragment as "android:switcher:" plus the
				// pager id and the position, so the shown picture can be found by its tag.
				ImageView shown = (ImageView) detail.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
				assertEquals(model[2 + page], shadowOf(shown.getDrawable()).getCreatedFromResId());
				assertEquals(model[1], dots.getChildCount());
				// There is one dot for each page. Only the dot of the current page is solid.
				for (int i = 0; i < model[1]; i++) {
					assertEquals(i == page ? R.drawable.help_viewpager_solid : R.drawable.help_viewpager_empty,
							shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
				}
			}
		}
	}
}
