/*
 * Walks the plan wizard, SetPlanActivity, from the plan page's right button to the result. The
 * Intent the main activity started is captured and used to start the wizard. The test then picks a
 * type, a goal, dates, a reminder time and weekdays through their dialogs, and completes. It
 * checks the plan the server got and the wizard's RESULT_OK. That result is then passed back to
 * the main activity, so the plan page shows the new goal.
 */
package com.jalribex.shouhuan.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.SetPlanActivity;
import com.jalribex.shouhuan.fragment.SetPlanGoalFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeSet;

import cn.jpush.android.api.JPushInterface;

/** The plan wizard from the plan page's right button to the new goal on the plan page. */
public class PlanWizardTest extends PlanCase {
	private final LocalDate today = LocalDate.now();
	/**
	 * Set from the captured Intent; the helpers below all look up views in it.
	 */
	private SetPlanActivity wizard;

	private void click(int id) {
		wizard.findViewById(id).performClick();
		idle();
	}

	/** Opens the date fragment's dialog from a field, lets the picker set it, confirms. */
	private Dialog field(int id) {
		click(id);
		// The click has already been idled, so the latest dialog is the one that field opened.
		return ShadowDialog.getLatestDialog();
	}

	private void date(int id, LocalDate day) {
		Dialog dialog = field(id);
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.findViewById(R.id.button_datedialog_confim).performClick();
		idle();
	}

	private String shown(int id) {
		return ((TextView) wizard.findViewById(id)).getText().toString();
	}

	@Test
	public void typeGoalDatesThenPushAndNewGoal() throws Exception {
		prefs.setSpString("address", MAC);
		detail(MAC, today, 4000, 0, 0, 0);
		Fragment plan = open(R.id.button_menu_plan);
		plan.getView().findViewById(R.id.bt_titleview_right).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SetPlanActivity.class.getName(), intent.getComponent().getClassName());
		wizard = start(SetPlanActivity.class, intent);

		// type: steps; the goal step shows the step presets; a custom goal from its dialog
		click(R.id.ll_choice_3);
		click(R.id.button_setplan);
		assertEquals("8000 10000 15000", shown(R.id.button_GOAL1) + " " + shown(R.id.button_goal2) + " " + shown(R.id.button_goal3));
		click(R.id.ll_goal_more);
		Dialog more = ShadowDialog.getLatestDialog();
		((EditText) more.findViewById(R.id.editText_goal_more)).setText("12000");
		more.findViewById(R.id.button_more_confim).performClick();
		// it stays chosen when the screen resumes, and a number too large for it changes nothing
		for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
			if (f instanceof SetPlanGoalFragment) {
				// Calls onResume directly to act as a return to the screen. The custom goal's mark
				// must stay visible afterwards.
				f.onResume();
			}
		}
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.imageView_goal_more).getVisibility());
		click(R.id.ll_goal_more);
		more = ShadowDialog.getLatestDialog();
		((EditText) more.findViewById(R.id.editText_goal_more)).setText("99999999999");
		more.findViewById(R.id.button_more_confim).performClick();
		click(R.id.button_setplan);
		// The button's text becomes 完成 on the last step.
		assertEquals("完成", shown(R.id.button_setplan));

		// dates: an end before the start is refused
		date(R.id.textView_plan_start, today.minusDays(2));
		date(R.id.textView_plan_end, today.minusDays(3));
		assertEquals("开始日期必须早于结束日期", toast());
		// The refused end date leaves the end field empty.
		assertEquals("", shown(R.id.textView_plan_end));
		date(R.id.textView_plan_end, today.plusDays(2));
		DateTimeFormatter dotted = DateTimeFormatter.ofPattern("yyyy.MM.dd");
		assertEquals(today.minusDays(2).format(dotted), shown(R.id.textView_plan_start));

		Dialog time = field(R.id.textView_plan_remind);
		((TimePicker) time.findViewById(R.id.timePicker1)).setCurrentHour(7);
		((TimePicker) time.findViewById(R.id.timePicker1)).setCurrentMinute(5);
		time.findViewById(R.id.button_datedialog_confim).performClick();
		idle();

		// weekdays: Monday, today and Sunday, as the wizard lists them
		TreeSet<Integer> picked = new TreeSet<Integer>();
		picked.add(1);
		picked.add(today.getDayOfWeek().getValue());
		picked.add(7);
		Dialog week = field(R.id.textView_plan_period);
		ListView list = (ListView) week.findViewById(R.id.listView1);
		StringBuilder names = new StringBuilder(), positions = new StringBuilder();
		for (int day : picked) {
			// Row day - 1 of the list is that weekday, Monday first.
			list.getChildAt(day - 1).findViewById(R.id.checkBox_week_item).performClick();
			names.append('周').append("一二三四五六日".charAt(day - 1)).append(' ');
			positions.append(positions.length() == 0 ? "" : ",").append(day);
		}
		week.findViewById(R.id.button_datedialog_confim).performClick();
		idle();
		assertEquals(names.toString(), shown(R.id.textView_plan_period));

		// complete: the plan goes to the server with the push registration id, the page shows the new goal
		click(R.id.button_setplan);
		// Completing sends the plan in the background, so the test waits for the push to reach the
		// server.
		waitFor(() -> server.pushes().size() == 1);
		Map<String, String> push = server.pushes().get(0);
		DateTimeFormatter dashed = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		assertEquals(today.minusDays(2).format(dashed), push.get("startDate"));
		assertEquals(today.plusDays(2).format(dashed), push.get("endDate"));
		assertEquals(positions.toString(), push.get("week"));
		assertEquals("07:05", push.get("time"));
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), push.get("registrationId"));
		assertTrue(wizard.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		// The result is handed to the main activity by hand; the plan page reloads from it.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("4000", text(plan, R.id.textView_goal_time));
		// The plan runs from two days back to two days ahead, 5 days of 12000, so 60000. 4000 is
		// today's stored total.
		assertEquals("4000/60000", text(plan, R.id.textView_sport_plan_step));
		// Today is one of the picked weekdays, so it is a plan day.
		assertEquals("今天是运动日，加油！", text(plan, R.id.textView_plan_remind));
	}
}
