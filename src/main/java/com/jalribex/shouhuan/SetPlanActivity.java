/*
 * Runs a three-step plan setup wizard in one container: the choice, goal and date fragments are
 * added once, then shown or hidden, with count tracking the visible step. Each press of the next
 * button advances count. At step 2 the button reads Complete, and the next press calls setPush,
 * returns RESULT_OK and finishes. An "entry" extra other than 0 opens directly on the date step.
 * setPush reads the saved plan from the "jstyle_userinfo" preferences, reformats dates and
 * weekdays, and sends them with the JPush registration ID from a background thread.
 */
package com.jalribex.shouhuan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.fragment.SetPlanChoiceFragment;
import com.jalribex.shouhuan.fragment.SetPlanDateFragment;
import com.jalribex.shouhuan.fragment.SetPlanGoalFragment;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import java.util.ArrayList;

/**
 * 设置个人计划
 * */
public class SetPlanActivity extends BaseActivity implements View.OnClickListener,
		SetPlanChoiceFragment.fragmentListener {
	private SetPlanChoiceFragment choiceFragment;
	private SetPlanGoalFragment goalFragment;
	private SetPlanDateFragment dateFragment;
	private Button bt_next;
	private FragmentManager fm;
	/**
	 * Index of the visible step: 0 choice, 1 goal, 2 date; reaching 3 ends the wizard.
	 */
	private int count = 0;
	public SharePrefenceUtils spUtil;
	private int entryType;
	private ArrayList<Fragment> list;
	private String spName = "jstyle_userinfo";
	private String Time = "time";
	private String Period = "period";
	private String PLANTYPE = "plantype";
	private String StartDate = "startdate";
	private String EndDate = "enddate";
	private String[] weekArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setplan);
		spUtil = new SharePrefenceUtils(this, spName);
		entryType = getIntent().getIntExtra("entry", 0);
		initView();
	}

	private void initView() {
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_setplan);
		Drawable drawable = this.getResources()
				.getDrawable(R.drawable.back_white);
		titleView.setTitleLeftDrawable(drawable);
		weekArray = getResources().getStringArray(R.array.weekarray);
		choiceFragment = new SetPlanChoiceFragment();
		goalFragment = new SetPlanGoalFragment();
		dateFragment = new SetPlanDateFragment();

		fm = getSupportFragmentManager();
		// All three fragments are added in this one transaction, which startTransaction commits,
		// so later steps only toggle visibility.
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.setPlanFramelayout, choiceFragment);
		transaction.add(R.id.setPlanFramelayout, goalFragment);
		transaction.add(R.id.setPlanFramelayout, dateFragment);
		bt_next = (Button) findViewById(R.id.button_setplan);
		bt_next.setOnClickListener(this);

		if (entryType == 0)
			startTransaction(transaction, 0);
		else {
			startTransaction(transaction, 2);
			// Starting at 2 means a single press reaches 3 and finishes.
			count = 2;
			bt_next.setText(getResources().getString(R.string.Complete));
		}
	}

	private void startTransaction(FragmentTransaction transaction, int type) {
		// A type outside 0 to 2 falls to default and commits with no visibility change; onClick
		// never passes 3 because it finishes first.
		switch (type) {
		case 0:
			transaction.show(choiceFragment);
			transaction.hide(goalFragment);
			transaction.hide(dateFragment);
			break;
		case 1:
			transaction.show(goalFragment);
			transaction.hide(choiceFragment);
			transaction.hide(dateFragment);
			break;
		case 2:
			transaction.show(dateFragment);
			transaction.hide(choiceFragment);
			transaction.hide(goalFragment);
			break;

		default:
			break;
		}
		// Commits every transaction it receives, so callers must not commit it again.
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setplan:
			count++;
			if (count == 2)
				bt_next.setText(getResources().getString(R.string.Complete));
			if (count == 3) {
				setPush();
				setResult(RESULT_OK);
				finish();
			} else {
				FragmentTransaction transaction = fm.beginTransaction();
				startTransaction(transaction, count);
			}
			break;
		}
	}

	private void setPush() {
		// getDate gives "" for a missing date, so an empty date stops the push.
		final String startDay = getDate(spUtil.getSpString(StartDate));
		if (TextUtils.isEmpty(startDay))
			return;
		final String endDay = getDate(spUtil.getSpString(EndDate));
		if (TextUtils.isEmpty(endDay))
			return;
		String week = spUtil.getSpString(Period);
		final String weekString = getWeekString(week);
		// Only null stops the push here; unlike the dates, an empty time string is still sent.
		String clock = spUtil.getSpString(Time);
		if (clock == null) 
			return;
		final String token = JPushInterface.getRegistrationID(this);
		// NetUtils.push runs off the UI thread; its outcome is not observed here.
		new Thread() {
			public void run() {
				NetUtils.push(startDay, endDay, weekString, clock,token);
			};
		}.start();
	}

	/**
	 * Builds 1-based positions of the weekArray entries that week contains, joined by commas. With
	 * a seven-entry array and matches at indexes 0 and 6, this gives "1," then "7", so "1,7". A
	 * null or empty week gives the fixed string "7,1,3,5".
	 */
	private String getWeekString(String week) {
		String weekString = "";
		if (!TextUtils.isEmpty(week)) {
			for (int i = 0; i < weekArray.length; i++) {
				if (week.contains(weekArray[i])) {
					int s = i + 1;
					if (i < weekArray.length - 1) {
						weekString = weekString + s + ",";
					} else
						weekString = weekString + s;
				}
			}
		}else 
			weekString = "7,1,3,5";
		return weekString;
	}

	/**
	 * Parses the digits at offsets 0 to 3, 5 to 6 and 8 to 9, so input must be at least 10
	 * characters with numbers there. Month text "07" parses to 7 and is padded back to "07", while
	 * "12" stays "12". The output always uses '-' separators, and null or empty input yields "".
	 */
	private String getDate(String time) {
		String start = "";
		if (!TextUtils.isEmpty(time)) {
			int year = Integer.valueOf(time.substring(0, 4));
			int month = Integer.valueOf(time.substring(5, 7));
			String m = "";
			if (month < 10)
				m = "0" + month;
			else
				m += month;
			int day = Integer.valueOf(time.substring(8, 10));
			String d = "";
			if (day < 10)
				d = "0" + day;
			else
				d += day;
			start = year + "-" + m + "-" + d;
		}
		return start;
	}

	@Override
	public void setType(int type) {
		updateGoal(type);
	}

	private void updateGoal(int type) {
		goalFragment.updateData(type);
	}

}
