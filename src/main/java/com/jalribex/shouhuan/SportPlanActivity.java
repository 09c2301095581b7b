/*
 * Shows progress toward the sport plan kept in the "jstyle_userinfo" preferences: date range, goal
 * type, preset index or custom goal, and workout weekdays. changeGoal loads the device's SportData
 * records for the plan range, changeProgress sets the day count, and the chosen metric is summed.
 * changeGoalProgress then renders done, done/total and remaining values with the progress bar.
 * changeProgress must run before changeGoalProgress, because the latter multiplies the per-day
 * goal by the day field. The view refreshes on creation, on every hide/show change and when
 * SetPlanActivity returns RESULT_OK.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SportPlanActivity extends Fragment implements
		MyTitleView.TitleRightOnclikListener {
	private TextView tv_remind; // 提醒
	private MyTitleView titleView;

	private Typeface typeFace;

	private RoundCornerProgressBar progress_goal;
	private TextView tv_completeTxt;
	private TextView tv_not_completeTxt;
	private TextView tv_progressTxt;
	private TextView tv_goal_step;
	private TextView tv_goal_time;
	private TextView tv_goal_calire;

	private SportDetailDao sportDetailDao;

	private SharePrefenceUtils spUtil;

	// 保存数据的SharedPreferences名
	private String spName = "jstyle_userinfo";

	/**
	 * When PlANMORE holds a non-zero value it replaces the preset goal.
	 */
	private String PlANMORE = "planmore";
	private String StartDate = "startdate";
	private String EndDate = "enddate";
	private String Period = "period";
	private String DEVICE_MAC = "address";
	private String PLANTYPE = "plantype";// 计划目标类型
	private String PLANGOAL = "plangoal";// 计划目标值

	/**
	 * Preset per-day goals, one row per goal type: hours, kilocalories, steps and kilometres.
	 * PLANGOAL indexes into the row, e.g. type 2 with index 1 gives 10000 steps a day.
	 */
	private int[] times = { 1, 2, 3 };
	private int[] cals = { 300, 500, 800 };
	private int[] steps = { 8000, 10000, 15000 };
	private int[] distances = { 3, 5, 8 };

	/**
	 * Per-day goal; totals shown are goalInt × day.
	 */
	private int goalInt;// 计划的目标值
	/**
	 * Inclusive length of the plan range, set only by changeProgress.
	 */
	private long day; // 共需要天数

	/**
	 * Only replaced when MAC and both dates are stored, so otherwise sums reuse the last loaded
	 * list (empty at first).
	 */
	private ArrayList<SportData> datas = new ArrayList<SportData>();

	private SportData sportData;
	private String[] array;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sport_plan, null);
		spUtil = new SharePrefenceUtils(getActivity(), spName);
		sportDetailDao = new SportDetailDao(getActivity());
		initView(view);
		return view;

	}

	private void initView(View view) {
		// The font loaded from assets is applied to the three numeric goal views.
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fangzheng.ttf");
		sportData = new SportData();

		// Weekday labels matched against the stored period string to decide the reminder text.
		array = getActivity().getResources().getStringArray(R.array.weekarray);

		tv_remind = (TextView) view.findViewById(R.id.textView_plan_remind);

		tv_goal_calire = (TextView) view.findViewById(R.id.textView_goal_caloir);
		tv_goal_time = (TextView) view.findViewById(R.id.textView_goal_time);
		tv_completeTxt = (TextView) view.findViewById(R.id.textView_goal_time_2);
		tv_not_completeTxt = (TextView) view
				.findViewById(R.id.textView_goal_caloir_2);
		tv_progressTxt = (TextView) view
				.findViewById(R.id.textView_sport_plan_step2);

		progress_goal = (RoundCornerProgressBar) view
				.findViewById(R.id.myProgress_sport_plan_bottom);
		tv_goal_step = (TextView) view.findViewById(R.id.textView_sport_plan_step);
		setTextTypeface(tv_goal_calire);
		setTextTypeface(tv_goal_time);
		setTextTypeface(tv_goal_step);
		
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_sport_plan);
		titleView.setRightListener(this);
		
		Drawable drawable=getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			
			@Override
			public void leftOnclick() {
				// The sliding menu lives in the host activity's layout, so it is looked up there.
				SlidingMenu slidingmenu=(SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				slidingmenu.toggle();
			}
		});

		changeGoal();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, recomputing from preferences and the database each time.
		changeGoal();
	}

	private void setTextTypeface(TextView tv_goal) {
		tv_goal.setTypeface(typeFace);
	}

	@Override
	public void rightOnclick() {
		Intent intent = new Intent(getActivity(), SetPlanActivity.class);

		// The result comes back to this fragment's onActivityResult, which recomputes the goal.
		startActivityForResult(intent, Tools.requestCode_setplan);
	}

	private void changeGoal() {
		String mac = spUtil.getSpString(DEVICE_MAC);
		String period = spUtil.getSpString(Period);
		String startDate = spUtil.getSpString(StartDate);
		String endDate = spUtil.getSpString(EndDate);

		// 从数据库中取出目标区间段的数据
		if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(startDate)
				&& !TextUtils.isEmpty(endDate)) {
			// Stored dates use "yyyy-MM-dd"; the query uses "yy-MM-dd", built by dropping the
			// first two year digits.
			String favoriteStart = startDate.substring(2, 4) + "-"
					+ startDate.substring(5, 7) + "-"
					+ startDate.substring(8, 10);
			String favoriteEnd = endDate.substring(2, 4) + "-"
					+ endDate.substring(5, 7) + "-"
					+ endDate.substring(8, 10);

			datas = sportDetailDao
					.findDetailData(mac, favoriteStart, favoriteEnd);
		}

		changeProgress(startDate, endDate);

		int goalType = spUtil.getSpInteger(PLANTYPE);// 目标类型
		if (goalType == 20) {
			goalType = 0;
			spUtil.setSpInteger(PLANTYPE, 0);
		}

		int goal = spUtil.getSpInteger(PLANGOAL);// 目标值
		// A stored 20 would index past the three-element preset arrays, so it becomes 0 and is
		// written back.
		if (goal == 20) {
			goal = 0;
			spUtil.setSpInteger(PLANGOAL, 0);
		}
		float target = 0;
		int more = spUtil.getSpInteger(PlANMORE);

		if (goalType == 0) {
			// Time totals stay in minutes here; changeGoalProgress divides by 60 to compare with
			// the hourly goal.
			goalInt = times[goal];
			for (SportData sportData : datas) {
				target += sportData.getTime();
			}
		} else if (goalType == 1) {
			goalInt = cals[goal];
			for (SportData sportData : datas) {
				target += sportData.getCalorie();
			}
		} else if (goalType == 2) {
			goalInt = steps[goal];
			for (SportData sportData : datas) {
				target += sportData.getSteps();
			}
		} else {
			goalInt = distances[goal];
			for (SportData sportData : datas) {
				// Stored distance is in units of 10 m, so dividing by 100 gives km: a stored 35
				// adds 0.35 to the distance total.
				target += (sportData.getDistance() / (float) 100);
			}
		}

		if (more != 0) {
			goalInt = more;

		}
		changeGoalProgress(target, goalType);

		// 根据计步时间段确定是否需要运动
		if (!TextUtils.isEmpty(period)) {
			// 如果有时间段，则判断当天是否有计划，并提示
			int dayOfWeek = DateUtil.getNextDayOfWeek();
			if (period.contains(array[dayOfWeek - 1])) {
				tv_remind
						.setText(getResources().getString(R.string.work_out_day));
			} else {
				tv_remind.setText(getResources().getString(R.string.rest_day));
			}
		}
	}

	/**
	 * 根据数据改变计划目标显示
	 * 
	 * @param plandata
	 *            总数据
	 * @param type
	 *            计划类型
	 */
	private void changeGoalProgress(float plandata, int type) {
		String finishVal = "";// 计划完成的值
		String isFinishVal = "";// 完成值/总目标
		String notFinishVal = "";// 剩余值
		String finishTxt = "";// 完成情况下面的文本
		float maxProgress = 0;

		DecimalFormat df = new DecimalFormat("0.0");
		// For time goals, plandata is in minutes but the goal is in hours. With 2 h a day over 7
		// days and 300 minutes done, the views show "5.0", "5.0/14" and "9.0", with the bar at 300
		// of 840.
		if (type == 0) {
			float notfinishtime = ((goalInt * day - plandata / (float) 60));
			// Remaining is clamped at 0 once the goal is exceeded, so no negative remainder is
			// shown.
			if (notfinishtime < 0) {
				notfinishtime = 0;
			}
			finishVal = df.format(plandata / (float) 60);
			isFinishVal = df.format(plandata / (float) 60) + "/"
					+ (goalInt * day);
			notFinishVal = df.format(notfinishtime);

			maxProgress = goalInt * day * 60;
			finishTxt = getResources().getString(R.string.history_hour);
		} else if (type == 1) {
			float notfinishtime = (goalInt * day - plandata);
			if (notfinishtime < 0) {
				notfinishtime = 0;
			}
			finishTxt = "千卡";
			finishVal = df.format(plandata);
			isFinishVal = df.format(plandata) + "/" + (goalInt * day);
			notFinishVal = df.format(notfinishtime);
			maxProgress = goalInt * day;
		} else if (type == 2) {
			float notfinishtime = (goalInt * day - plandata);
			if (notfinishtime < 0) {
				notfinishtime = 0;
			}
			// Steps are shown as whole numbers by truncation, e.g. 9876.6 shows as 9876.
			finishVal = (int) plandata + "";
			isFinishVal = (int) plandata + "/" + (goalInt * day);
			notFinishVal = (int) notfinishtime + "";
			maxProgress = goalInt * day;
			finishTxt = getResources().getString(R.string.history_step);
		} else if (type == 3) {

			float notfinishtime = (goalInt * day - plandata);
			if (notfinishtime < 0) {
				notfinishtime = 0;
			}
			finishVal = df.format(plandata) + "";
			isFinishVal = df.format(plandata) + "/" + (goalInt * day);

			notFinishVal = df.format(notfinishtime);
			maxProgress = goalInt * day;
			finishTxt = "千米";
		}

		// The remaining, done/total and done values go into views whose ids name other quantities;
		// the same unit label goes under all three.
		tv_goal_calire.setText(notFinishVal);
		tv_goal_step.setText(isFinishVal);
		tv_goal_time.setText(finishVal);

		tv_completeTxt.setText(finishTxt);
		tv_not_completeTxt.setText(finishTxt);
		tv_progressTxt.setText(finishTxt);

		// The bar's maximum uses the same unit as plandata, which is why the time case multiplies
		// by 60.
		progress_goal.setMax(maxProgress);
		progress_goal.setProgress(plandata);
	}

	private void changeProgress(String startDate, String endDate) {
		if ((!TextUtils.isEmpty(startDate)) && !TextUtils.isEmpty(endDate)) {
			long startMillis = getMillis(startDate);
			long endMillis = getMillis(endDate);
			// The day count includes both ends. A range from the 1st to the 7th of a month gives 6
			// + 1 = 7 days, also across a daylight-saving change. When either date is empty, day
			// keeps its previous value, which starts at 0.
			day = Math.round((endMillis - startMillis) / (1000 * 60 * 60 * 24d)) + 1;

			long currentMillis = System.currentTimeMillis();
			long startDay = 0;
			if (currentMillis >= startMillis)
				startDay = (currentMillis - startMillis) / (1000 * 60 * 60 * 24);
		}
	}

	/**
	 * Reads year, month and day at fixed positions of "yyyy-MM-dd"; the time of day stays at the
	 * current moment, so both ends share it and their difference is close to whole days.
	 */
	private long getMillis(String startDate) {
		Calendar calendar = Calendar.getInstance();
		int year = Integer.valueOf(startDate.substring(0, 4));
		int month = Integer.valueOf(startDate.substring(5, 7));
		int day = Integer.valueOf(startDate.substring(8, 10));
		calendar.set(Calendar.YEAR, year);
		// Calendar months count from 0, so the parsed month is reduced by 1.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		return calendar.getTimeInMillis();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the plan editor triggers a refresh.
		if (resultCode == getActivity().RESULT_OK) {
			changeGoal();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Both start overrides add the same slide-in transition on the host activity after
		// launching.
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

}
