/*
 * Lets the user view and edit an activity reminder on a band: a start and end time, a repeat
 * interval, weekdays and, for one device type, a step count. On creation it fills the labels from
 * preferences, then queries the device with a 0x26 frame; a 0x26 reply overwrites the labels
 * through resloveValue. Tapping a label sets type and opens one shared bottom dialog whose panel
 * matches that type, and the dialog's save button copies the chosen value into that label. The
 * confirm button checks the labels, stores them in preferences and sends them as one alarm packet
 * before closing.
 */
package com.jalribex.shouhuan;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.WeekendAdapter;
import com.jalribex.shouhuan.adapter.WheelAdapter;
import com.jalribex.shouhuan.customview.ActivityStepWheel;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.fragment.Frangmentb018;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelChangedListener;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelScrollListener;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class ActivityTimeAlarmActivity extends BaseActivity implements View.OnClickListener,
		MyTitleView.TitleLeftOnclikListener, OnWheelChangedListener, OnWheelScrollListener
{
	private TextView tv_start, tv_end, tv_step, tv_time, tv_week, tv_laber;
	private View stepView;
	private Dialog timeDialpg;
	private ListView listView;
	private ActivityStepWheel stepWheel;
	private ArrayList<String> list;
	private LinearLayout ll_wheelView;
	private WheelView wheelViewHour, wheelViewMin;
	private String[] array;
	private WheelAdapter adapter;
	private WeekendAdapter weekAdapter;
	/**
	 * Dialog modes; type holds the mode of the label last tapped and decides both which dialog
	 * panel shows and which label saveData writes.
	 */
	private int TYPE_START = 0, TYPE_END = 1, TYPE_STEP = 2, TYPE_jiange = 3, TYPE_week = 4, type = 0;
	/**
	 * currentItem is the index into list of the interval shown in tv_time, and is -1 when that
	 * text is not one of "1" to "255", such as when nothing was saved.
	 */
	private int deviceType, currentItem;
	private SharePrefenceUtils spUtil;
	/**
	 * Preference keys in the spName file; values are stored as label text, so the stored period is
	 * the spaced weekday names, not a bit mask.
	 */
	private String StartTime = "activity_starttime", EndTime = "activity_enddate", Time = "activity_time",
			Step = "activity_step", spName = "jstyle_userinfo", Period = "activity_period",
			DEVICE_TYPE = "device_type";
	/**
	 * Checked weekday indexes into array, shared by the week adapter, saveData, resloveValue,
	 * setPeriod and sendValueActivity; saveData and setPeriod replace the list while resloveValue
	 * clears it in place.
	 */
	private ArrayList<Integer> postions = new ArrayList<Integer>();
	private WheelView wheelView;
	private MyRecevier receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitytime);
		// The receiver is registered before initView sends the query, and it runs on the main
		// thread only after onCreate returns, when the labels already exist.
		registerFilter();
		initView();
	}

	private void initView()
	{
		stepView = findViewById(R.id.view_step_activity);
		spUtil = new SharePrefenceUtils(this, spName);
		deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		String start = spUtil.getSpString(StartTime);
		String end = spUtil.getSpString(EndTime);
		String time = spUtil.getSpString(Time);
		String period = spUtil.getSpString(Period);
		String step = spUtil.getSpString(Step);
		array = getResources().getStringArray(R.array.weekarray2);
		tv_end = (TextView) findViewById(R.id.textView_activityalarm_end);
		tv_end.setText(end);
		tv_start = (TextView) findViewById(R.id.textView_activityalarm_start);
		tv_start.setText(start);
		tv_step = (TextView) findViewById(R.id.textView_activityalarm_step);
		tv_step.setText(step);

		// The step row shows only for device type 5; setActivityAlarm makes the step required only
		// in that case too.
		LinearLayout ll_step = (LinearLayout) findViewById(R.id.ll_step_activity);
		if (deviceType == 5)
		{
			ll_step.setVisibility(View.VISIBLE);
			stepView.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_step.setVisibility(View.GONE);
			stepView.setVisibility(View.GONE);
		}
		tv_time = (TextView) findViewById(R.id.textView_activityalarm_remind);
		tv_time.setText(time);
		tv_week = (TextView) findViewById(R.id.textView_activityalarm_period);
		tv_week.setText(period);
		tv_end.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_step.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		findViewById(R.id.button_activityalarm).setOnClickListener(this);
		findViewById(R.id.activity_iv_off).setOnClickListener(this);
		// Interval choices are the strings "1" to "255", so index equals value minus one, e.g.
		// "30" sits at index 29.
		list = new ArrayList<String>();
		for (int i = 1; i < 256; i++)
		{
			list.add(i + "");
		}
		currentItem = list.indexOf(tv_time.getText().toString());
		getActivityTime();
	}

	/**
	 * Fills the hour (24 items) and minute (60 items) wheels counting from 0, so a value's index
	 * equals the value. Both start at the time parsed from the end label when type is TYPE_END and
	 * from the start label otherwise, or 0 when that label is empty; e.g. "07:45" selects items 7
	 * and 45.
	 */
	private void initWheel()
	{

		ArrayList<String> listHour = new ArrayList<String>();
		ArrayList<String> listMin = new ArrayList<String>();
		for (int i = 0; i < 60; i++)
		{
			String data = DateUtil.getFormateTime(i);

			if (i < 24)
			{
				listHour.add(data);
			}
			listMin.add(data);
		}
		int hour = 0, min = 0;
		if (type == TYPE_END)
		{
			if (!TextUtils.isEmpty(tv_end.getText().toString()))
			{
				hour = Integer.valueOf(tv_end.getText().toString().split(":")[0]);
				min = Integer.valueOf(tv_end.getText().toString().split(":")[1]);
			}
		}
		else
		{
			if (!TextUtils.isEmpty(tv_start.getText().toString()))
			{
				hour = Integer.valueOf(tv_start.getText().toString().split(":")[0]);
				min = Integer.valueOf(tv_start.getText().toString().split(":")[1]);
			}
		}

		WheelAdapter adapter1 = new WheelAdapter(this, listHour, hour, 24, 14);
		WheelAdapter adapter2 = new WheelAdapter(this, listMin, min, 24, 14);
		wheelViewHour.setViewAdapter(adapter1);
		wheelViewHour.addChangingListener(this);
		wheelViewHour.addScrollingListener(this);
		wheelViewHour.setCurrentItem(hour);
		wheelViewMin.setViewAdapter(adapter2);
		wheelViewMin.addChangingListener(this);
		wheelViewMin.addScrollingListener(this);
		wheelViewMin.setCurrentItem(min);
	}

	/**
	 * Queries the device's stored settings with a 16-byte frame whose first and last bytes are
	 * 0x26 and the rest zero; MyRecevier matches the reply by its leading 0x26. Nothing is sent
	 * when HomeActivity.mDevice is null.
	 */
	private void getActivityTime()
	{
		byte[] value = new byte[16];
		value[0] = (byte) 0x26;
		value[15] = (byte) 0x26;
		if (HomeActivity.mDevice != null)
		{
			HomeActivity.mDevice.sendData(value);
		}

	}

	/**
	 * One handler serves the screen's labels and buttons and the dialog's cancel and save buttons.
	 * A label click must set type before showTimeDialog, because the panel shown and the later
	 * saveData branch both depend on it.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_iv_off:
			finish();
			break;
		case R.id.textView_activityalarm_start:
			type = TYPE_START;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_end:
			type = TYPE_END;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_remind:
			type = TYPE_jiange;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_step:
			type = TYPE_STEP;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_period:
			type = TYPE_week;
			showTimeDialog();
			break;
		case R.id.button_activityalarm:
			setActivityAlarm();
			break;
		case R.id.button_activity_cancel:
			timeDialpg.dismiss();
			break;
		// Save reads the wheels after dismissing; the views stay in the cached dialog, so their
		// positions remain readable.
		case R.id.button_activity_save:
			timeDialpg.dismiss();
			saveData();
			break;
		default:
			break;
		}
	}

	private void registerFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new MyRecevier();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Copies the dialog's current choice into the label named by type; nothing is stored or sent
	 * until the confirm button runs setActivityAlarm.
	 */
	private void saveData()
	{
		if (type == TYPE_END)
		{
			int hour = wheelViewHour.getCurrentItem();
			int min = wheelViewMin.getCurrentItem();
			String time = getTimeString(hour) + ":" + getTimeString(min);
			tv_end.setText(time);
		}
		else if (type == TYPE_START)
		{
			int hour = wheelViewHour.getCurrentItem();
			int min = wheelViewMin.getCurrentItem();
			String time = getTimeString(hour) + ":" + getTimeString(min);

			tv_start.setText(time);
		}
		else if (type == TYPE_STEP)
		{
			String step = stepWheel.getStep();
			// Steps above 65525 are clamped, e.g. a wheel value of 70000 is shown as 65525 with a
			// toast.
			if (Integer.valueOf(step) > 65525)
			{
				step = "65525";
				Toast.makeText(this, "最大设置为65525", Toast.LENGTH_SHORT).show();
			}
			tv_step.setText(step);
		}
		else if (type == TYPE_jiange)
		{
			currentItem = wheelView.getCurrentItem();
			tv_time.setText(list.get(currentItem));
		}
		else
		{
			// This branch is TYPE_week: checked positions become day names each followed by a
			// space, e.g. positions 0 and 2 give array[0] + " " + array[2] + " ", the text
			// setPeriod parses back.
			postions = weekAdapter.getCheckItem();
			String week = "";
			for (Integer i : postions)
			{
				week += array[i] + " ";
			}
			tv_week.setText(week);
		}
	}

	/**
	 * Applies a 0x26 reply to the labels only; nothing is written to preferences here. Bytes 1 to
	 * 4 are start hour, start minute, end hour and end minute, each taken as the text from
	 * ResolveData.ByteToHexString and parsed as a decimal number, so text that is not all digits
	 * throws NumberFormatException, which MyRecevier catches.
	 */
	public void resloveValue(byte[] value)
	{
		int startHour = Integer.valueOf(ResolveData.ByteToHexString(value[1]));
		int startMin = Integer.valueOf(ResolveData.ByteToHexString(value[2]));
		tv_start.setText(getTimeString(startHour) + ":" + getTimeString(startMin));

		int stopHour = Integer.valueOf(ResolveData.ByteToHexString(value[3]));
		int stopMin = Integer.valueOf(ResolveData.ByteToHexString(value[4]));
		tv_end.setText(getTimeString(stopHour) + ":" + getTimeString(stopMin));

		// Byte 5's low value is split into per-position flags, and each position whose flag is 1
		// becomes a checked weekday index, giving the same spaced text that saveData builds.
		int week = ResolveData.getLowValue(value[5]);
		byte[] weeks = ResolveData.getByteArray((byte) week);
		postions.clear();
		for (int i = 0; i < weeks.length; i++)
		{
			if (weeks[i] == 1)
			{
				postions.add(i);
			}
		}
		String weekS = "";
		for (Integer i : postions)
		{
			weekS += array[i] + " ";
		}
		tv_week.setText(weekS);

		// Byte 6 gives the interval label, and the step label is the low value of byte 7 added to
		// the high value of byte 8.
		int min = ResolveData.getLowValue(value[6]);
		tv_time.setText(min + "");

		int step = ResolveData.getLowValue(value[7]) + ResolveData.getHighValue(value[8]);
		tv_step.setText(step + "");
	}

	/**
	 * Rebuilds postions from the tv_week text, picking every index whose day name appears anywhere
	 * in it, and pushes them into the week adapter when one exists. An empty label leaves postions
	 * unchanged.
	 */
	private void setPeriod()
	{
		String period = tv_week.getText().toString();
		if (!TextUtils.isEmpty(period))
		{
			postions = new ArrayList<Integer>();
			for (int i = 0; i < array.length; i++)
			{
				if (period.contains(array[i]))
				{
					postions.add(i);
				}
			}
			if (weekAdapter != null)
				weekAdapter.setPostion(postions);
		}
	}

	/**
	 * Pads to two digits for the HH:mm labels, e.g. 7 gives "07" and 12 gives "12".
	 */
	private String getTimeString(int time)
	{
		String h;
		if (time < 10)
		{
			h = "0" + time;
		}
		else
		{
			h = time + "";
		}
		return h;
	}

	/**
	 * Creates the dialog and looks up its views only on first use, and later calls reuse them.
	 * Each call rebuilds the week list and interval wheel from postions and currentItem and loads
	 * the step text, then shows the one panel that matches type.
	 */
	private void showTimeDialog()
	{
		if (timeDialpg == null)
		{
			timeDialpg = new Dialog(this, R.style.dialog_animstyle);
			timeDialpg.setCanceledOnTouchOutside(false);
			timeDialpg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_activityalarm, null);
			timeDialpg.setContentView(view);
			ll_wheelView = (LinearLayout) timeDialpg.findViewById(R.id.ll_wheel);
			wheelView = (WheelView) timeDialpg.findViewById(R.id.wheelView_jiange);
			stepWheel = (ActivityStepWheel) timeDialpg.findViewById(R.id.activityStepWheel1);
			listView = (ListView) timeDialpg.findViewById(R.id.list_activityalarm);
			tv_laber = (TextView) timeDialpg.findViewById(R.id.tv_label);
			// Bottom-anchored, full screen width and 300 dp tall.
			Window w = timeDialpg.getWindow();
			w.setGravity(Gravity.BOTTOM);
			w.getAttributes().width = ScreenUtils.getScreenWidth(this);
			w.getAttributes().height = ScreenUtils.dip2px(this, 300);
			wheelViewHour = (WheelView) timeDialpg.findViewById(R.id.activity_wheel_hour);
			wheelViewMin = (WheelView) timeDialpg.findViewById(R.id.activity_wheel_min);
		}
		// The adapter starts from postions, then setPeriod re-derives the checks from a non-empty
		// label, so the label overrides ticks left from a cancelled dialog.
		weekAdapter = new WeekendAdapter(this, postions);
		listView.setAdapter(weekAdapter);
		setPeriod();
		wheelView.addChangingListener(this);
		wheelView.addScrollingListener(this);
		adapter = new WheelAdapter(this, list, currentItem, 24, 14);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentItem);
		String step = tv_step.getText().toString();
		if (step != null)
		{
			stepWheel.setStep(step);
		}
		// Panels: the step wheel for TYPE_STEP, the hour and minute wheels for start or end, the
		// interval wheel with its label for TYPE_jiange, and the weekday list otherwise.
		if (type == TYPE_STEP)
		{
			stepWheel.setVisibility(View.VISIBLE);
			ll_wheelView.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		else if (type == TYPE_END || type == TYPE_START)
		{
			initWheel();
			ll_wheelView.setVisibility(View.VISIBLE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		else if (type == TYPE_jiange)
		{
			ll_wheelView.setVisibility(View.GONE);
			stepWheel.setVisibility(View.GONE);
			tv_laber.setVisibility(View.VISIBLE);
			wheelView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			ll_wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		timeDialpg.findViewById(R.id.button_activity_cancel).setOnClickListener(this);
		timeDialpg.findViewById(R.id.button_activity_save).setOnClickListener(this);
		timeDialpg.show();
	}

	/**
	 * Requires non-empty start, end, interval and weekday labels, else shows a toast and stays
	 * open. An empty step blocks saving only for device type 5; other devices get "100". Values go
	 * to preferences before sending, and the screen closes whether or not a packet went out.
	 */
	private void setActivityAlarm()
	{
		String startTime = tv_start.getText().toString();
		String endTime = tv_end.getText().toString();
		String step = tv_step.getText().toString();
		String time = tv_time.getText().toString();
		String week = tv_week.getText().toString();
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(time)
				&& !TextUtils.isEmpty(week))
		{

			if (TextUtils.isEmpty(step))
			{
				if (deviceType == 5)
				{
					Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					step = "100";
				}
			}
			spUtil.setSpString(EndTime, endTime);
			spUtil.setSpString(StartTime, startTime);
			spUtil.setSpString(Step, step);
			spUtil.setSpString(Time, time);
			spUtil.setSpString(Period, week);
			sendValueActivity();
			finish();
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the seven values packed by SendData.setActivityAlarm: start hour, start minute, end
	 * hour, end minute, weekday mask, interval and step. setActivityAlarm checks only that labels
	 * are non-empty, so they must already hold HH:mm and numeric text.
	 */
	private void sendValueActivity()
	{
		int[] alarm = new int[7];
		alarm[0] = Integer.valueOf(tv_start.getText().toString().split(":")[0]);
		alarm[1] = Integer.valueOf(tv_start.getText().toString().split(":")[1]);
		alarm[2] = Integer.valueOf(tv_end.getText().toString().split(":")[0]);
		alarm[3] = Integer.valueOf(tv_end.getText().toString().split(":")[1]);
		int week = 0;
		// setPeriod runs first so the mask follows the displayed weekday text; each index i adds
		// 2^i, e.g. indexes 0 and 2 give 1 + 4 = 5.
		setPeriod();
		for (Integer i : postions)
		{
			week += (Math.pow(2, i));
		}
		alarm[4] = week;
		alarm[5] = Integer.valueOf(tv_time.getText().toString());
		if (TextUtils.isEmpty(tv_step.getText().toString()))
		{
			// Same default of 100 that setActivityAlarm uses for an empty step.
			alarm[6] = 100;
		}
		else
		{
			alarm[6] = Integer.valueOf(tv_step.getText().toString());
		}
		// Sends through HomeActivity's device, the link that binding makes, like the query in
		// getActivityTime.
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected())
		{

			// Unlike the query, settings are sent only when the device reports a connection;
			// otherwise they exist only in preferences.
			HomeActivity.mDevice.sendData(SendData.setActivityAlarm(alarm));
		}
	}

	@Override
	public void leftOnclick()
	{
		finish();
	}

	@Override
	public void onScrollingStarted(WheelView wheel)
	{

	}

	/**
	 * Both the end of a scroll and each change restyle the visible items so the selected one
	 * stands out.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel)
	{
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{

		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);
	}

	/**
	 * 选中
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter)
	{
		// Matches items by text, not position: every cached item view whose text equals the
		// selected text gets 24 sp orange, the rest 14 sp gray.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++)
		{
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText))
			{
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			}
			else
			{
				textvew.setTextColor(Color.parseColor("#a6a6a6"));
				textvew.setTextSize(14);
			}
		}
	}

	/**
	 * Handles device data broadcasts while this screen exists, between the registration in
	 * onCreate and the removal in onDestroy.
	 */
	class MyRecevier extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction()))
			{
				byte[] arrayExtra = intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
				// resloveValue reads indexes 1 to 8, so missing or shorter payloads are dropped.
				if (arrayExtra == null || arrayExtra.length < 9)
				{
					return;
				}
				// Only replies to the 0x26 query are handled; packets with another first byte are
				// ignored.
				if (arrayExtra[0] == 0x26)
				{
					try
					{
						resloveValue(arrayExtra);
					}
					catch (NumberFormatException e)
					{
						// A bad time byte only aborts this update; labels set before the failure
						// keep their new text.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
