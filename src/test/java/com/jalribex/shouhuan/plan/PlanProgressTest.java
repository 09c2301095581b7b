package com.jalribex.shouhuan.plan;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalribex.newjstylehealth.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The plan page (menu "plan"): the stored plan against the steps stored for its days. */
public class PlanProgressTest extends PlanCase {
	private final LocalDate today = LocalDate.now();

	/** The wizard's day names for today plus the given days (weekarray2, Monday first). */
	static String days(LocalDate... days) {
		StringBuilder s = new StringBuilder();
		for (LocalDate day : days) {
			s.append('周').append("一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1)).append(' ');
		}
		return s.toString();
	}

	/** done | left | done/goal unit | bar progress/max | today's note */
	private String shown(Fragment plan) {
		RoundCornerProgressBar bar = (RoundCornerProgressBar) plan.getView().findViewById(R.id.myProgress_sport_plan_bottom);
		return text(plan, R.id.textView_goal_time) + " " + text(plan, R.id.textView_goal_time_2) + " | "
				+ text(plan, R.id.textView_goal_caloir) + " | " + text(plan, R.id.textView_sport_plan_step) + " "
				+ text(plan, R.id.textView_sport_plan_step2) + " | " + bar.getProgress() + "/" + bar.getMax() + " | "
				+ text(plan, R.id.textView_plan_remind);
	}

	private Fragment reopen() {
		menu(R.id.button_menu_home);
		return menu(R.id.button_menu_plan);
	}

	@Test
	public void storedPlanAgainstStoredSteps() {
		prefs.setSpString("address", MAC);
		Fragment plan = open(R.id.button_menu_plan);
		assertEquals("还没有运动计划", text(plan, R.id.textView_plan_remind));

		// a steps plan of 10000 a day over five days, today one of its weekdays
		DateTimeFormatter wizard = DateTimeFormatter.ofPattern("yyyy.MM.dd");
		prefs.setSpString("startdate", today.minusDays(2).format(wizard));
		prefs.setSpString("enddate", today.plusDays(2).format(wizard));
		prefs.setSpString("period", days(today.minusDays(1), today));
		prefs.setSpInteger("plantype", 2);
		prefs.setSpInteger("plangoal", 1);
		detail(MAC, today.minusDays(3), 9999, 0, 0, 999);
		detail(MAC, today.minusDays(2), 3000, 0, 60, 288);
		detail(MAC, today.minusDays(1), 5000, 0, 90, 180);
		detail(MAC, today, 2000, 0, 30, 108);
		detail("AA:BB:CC:DD:EE:FF", today, 50000, 0, 600, 5000);
		plan = reopen();
		assertEquals("10000 步 | 40000 | 10000/50000 步 | 10000.0/50000.0 | 今天是运动日，加油！", shown(plan));

		// a custom goal replaces the preset; done beyond the goal leaves nothing; a day off the plan's weekdays rests
		prefs.setSpInteger("planmore", 1500);
		prefs.setSpString("period", days(today.plusDays(1), today.plusDays(3)));
		plan = reopen();
		assertEquals("10000 步 | 0 | 10000/7500 步 | 7500.0/7500.0 | 今天是休息日", shown(plan));

		// a time plan (2 hours a day): minutes stored, hours shown
		prefs.setSpInteger("planmore", 0);
		prefs.setSpInteger("plantype", 0);
		plan = reopen();
		assertEquals("3.0 小时 | 7.0 | 3.0/10 小时 | 180.0/600.0 | 今天是休息日", shown(plan));

		// a distance plan (5 km a day): units of 10 m stored, km shown
		prefs.setSpInteger("plantype", 3);
		plan = reopen();
		assertEquals("5.8 千米 | 19.2 | 5.8/25 千米 | 5.76/25.0 | 今天是休息日", shown(plan));
	}
}
