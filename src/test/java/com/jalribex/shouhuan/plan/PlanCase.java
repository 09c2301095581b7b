package com.jalribex.shouhuan.plan;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Shared steps of the history and plan tests: the main screen's menu, the detail table, texts. */
abstract class PlanCase extends AppTest {
	static final String MAC = "C0:11:22:33:44:55";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yy-MM-dd");
	protected MainFragmentActivity main;

	/** Opens the main screen, then the menu, then the screen of the menu button. */
	protected Fragment open(int menuButton) {
		main = start(MainFragmentActivity.class);
		return menu(menuButton);
	}

	protected Fragment menu(int menuButton) {
		((SlidingMenu) main.findViewById(R.id.slidingmenu)).toggle();
		idleFor(1000);
		main.findViewById(menuButton).performClick();
		idleFor(1000);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** A day's totals as the home screen's sync stores them. */
	static void detail(String address, LocalDate day, int steps, float calorie, int minutes, float distance) {
		SportData data = new SportData();
		data.setAddress(address);
		data.setDate(day.format(DAY));
		data.setSteps(steps);
		data.setCalorie(calorie);
		data.setTime(minutes);
		data.setDistance(distance);
		new SportDetailDao(RuntimeEnvironment.getApplication()).insertSportData(data);
	}

	static String text(Fragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}
}
