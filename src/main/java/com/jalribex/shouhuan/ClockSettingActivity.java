/*
 * Edits one alarm passed in the "clock" extra: its "hour:minute" time fills a 24-hour picker, and
 * each digit from 0 to 6 in its day string marks a weekday in the list. Confirming with the
 * title's right button stores the new time and days through WeekDao and returns RESULT_OK so the
 * caller can resend the alarm to the band.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TimePicker;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.WeekendAdapter;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.utils.Tools;

import java.util.ArrayList;

/**
 * 闹钟设置页面
 */
public class ClockSettingActivity extends BaseActivity implements
		MyTitleView.TitleRightOnclikListener {
	private MyTitleView titleView;
	private WeekendAdapter weekAdapter;// 闹钟重复日期适配器
	private ListView listView;// 闹钟重复日期listview
	private TimePicker datePicker;
	private BroadcastReceiver receiver;
	private ArrayList<Integer> postions;
	private Clock clock;
	private WeekDao dao;
	private int clockId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clocksetting);
		dao = new WeekDao(this);
		clock = (Clock) getIntent().getSerializableExtra("clock");
		initView();
	}

	private void initView() {
		String day = clock.getDay();
		// Expects exactly "hour:minute"; both parts must parse as integers below.
		String[] times = clock.getTime().split(":");
		postions = new ArrayList<Integer>();
		// A digit found anywhere in the day string selects that weekday, e.g. "135" checks rows 1,
		// 3 and 5.
		for (int i = 0; i < 7; i++) {
			if (day.contains(String.valueOf(i))) {
				postions.add(i);
			}
		}
		titleView = (MyTitleView) findViewById(R.id.myTitleView_clocksetting);
		titleView.setRightListener(this);
		datePicker = (TimePicker) findViewById(R.id.timePicker_clocksetting);
		datePicker.setCurrentHour(Integer.valueOf(times[0]));
		datePicker.setCurrentMinute(Integer.valueOf(times[1]));
		datePicker.setIs24HourView(true);

		weekAdapter = new WeekendAdapter(this, postions);
		listView = (ListView) findViewById(R.id.listView_clocksetting);
		listView.setAdapter(weekAdapter);
	}

	@Override
	public void rightOnclick() {
		ArrayList<Integer> selected = weekAdapter.getCheckItem();
		int hour = datePicker.getCurrentHour();
		int min = datePicker.getCurrentMinute();
		String time = Tools.getPickerTime(hour, min);
		String day = "";
		// Selected indexes are joined in list order with no separator, e.g. [0, 4] becomes "04".
		for (int i = 0; i < selected.size(); i++) {
			day = day + String.valueOf(selected.get(i));
		}
		clock.setDay(day);
		clock.setTime(time);
		dao.updateClock(clock);
		// Set before finish so that the caller's onActivityResult sees the update.
		setResult(RESULT_OK);
		finish();
	}

}
