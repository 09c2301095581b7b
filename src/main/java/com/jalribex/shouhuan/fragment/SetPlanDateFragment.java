/*
 * Edits a plan's start date, end date, daily reminder time and weekday set, shown as four text
 * fields and kept in the "jstyle_userinfo" shared preferences. Tapping a field sets type and opens
 * one shared dialog, which shows the matching picker filled from the field's current text.
 * Confirming calls updateData, which reads the picker for that same type and checks each date
 * against the other date field. It then updates the field and the stored string. The dialog's
 * buttons route back through onClick, so type must stay unchanged between opening and confirming.
 */
package com.jalribex.shouhuan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.WeekendAdapter;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SetPlanDateFragment extends Fragment implements View.OnClickListener {
	private TextView tv_start,tv_end,tv_week,tv_time;
	private LinearLayout ll_plan;
	private Dialog dateDialog;
	/**
	 * Which field the open dialog edits: 0 start date, 1 end date, 2 reminder time, 3 weekdays;
	 * onClick sets it before showing the dialog and updateData reads it on confirm.
	 */
	private int type;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private ListView listView;
	private Button bt_cancle,bt_confim;
	private WeekendAdapter weekAdapter;
	private SharePrefenceUtils spUtil;
	private String StartDate = "startdate";
	private String EndDate = "enddate";
	private String Time = "time";
	private String spName = "jstyle_userinfo";
	private String Period = "period";
	private ArrayList<Integer> postions;
	/**
	 * Weekday labels whose indexes match the adapter's checked positions; used both to build the
	 * period text and to parse it back.
	 */
	private String [] array ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_date, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		// Opens its own "jstyle_userinfo" store rather than taking the host activity's helper.
		spUtil = new SharePrefenceUtils(getActivity(),spName);
		array = getActivity().getResources().getStringArray(R.array.weekarray2);
		ll_plan = (LinearLayout) view.findViewById(R.id.ll_plan_period);
		ll_plan.setOnClickListener(this);
		String start = spUtil.getSpString(StartDate);
		String end = spUtil.getSpString(EndDate);
		String time = spUtil.getSpString(Time);
		String period = spUtil.getSpString(Period);
		tv_end = (TextView) view.findViewById(R.id.textView_plan_end);
		tv_end.setText(end);
		tv_end.setOnClickListener(this);
		tv_start = (TextView) view.findViewById(R.id.textView_plan_start);
		tv_start.setText(start);
		tv_start.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.textView_plan_remind);
		tv_time.setText(time);
		tv_time.setOnClickListener(this);
		tv_week = (TextView) view.findViewById(R.id.textView_plan_period);
		// An empty stored period keeps whatever text the layout gives the field, while the other
		// three fields are set even when their stored values are empty.
		if(!TextUtils.isEmpty(period)){
			tv_week.setText(period);
		}
		tv_week.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_plan_start:
			type = 0;
			showDateDialog();
			break;
		case R.id.textView_plan_end:
			type = 1;
			showDateDialog();	
			break;
		case R.id.textView_plan_remind:
			type = 2;
			showDateDialog();
			break;
		case R.id.textView_plan_period:
			type = 3;
			showDateDialog();
			break;
		case R.id.button_datedialog_cancel:
			// Cancel only hides the dialog, leaving the field and the stored value as they were.
			dateDialog.dismiss();
			break;
		case R.id.button_datedialog_confim:
			dateDialog.dismiss();
			updateData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Expects "yyyy.MM.dd", reading fixed positions: "2024.03.09" gives year 2024, month 3 (stored
	 * as 2 in Calendar) and day 9, at midnight.
	 */
	private long getMillis(String date){
		Calendar calendar = Calendar.getInstance();
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(5, 7));
		int day = Integer.valueOf(date.substring(8, 10));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// Zeroing the time of day makes two dates on the same day give equal millis, so the strict
		// comparisons in checkDate reject them.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Allows a new start only strictly before the current end, and a new end only strictly after
	 * the current start; an empty other field allows anything. With start 2024.03.09, picking end
	 * 2024.03.09 gives a difference of 0 and fails, so updateData shows the warning toast.
	 */
	private boolean checkDate(String date){
		boolean check = false;
		long d = getMillis(date);
		if(type == 0){
			String endDate = tv_end.getText().toString();
			if(!TextUtils.isEmpty(endDate)){
				long end = getMillis(endDate);
				if((end-d)>0){
					check = true;
				}
			}else{
				check = true;
			}
		}else if(type == 1){
			// For an end date, the field to compare with is the start field.
			String endDate = tv_start.getText().toString();
			if(!TextUtils.isEmpty(endDate)){
				long end = getMillis(endDate);
				if((d - end)>0){
					check = true;
				}
			}else{
				check = true;
			}
		}
		return check;
	}

	/**
	 * Reads the picker that showDateDialog made visible for the current type, formats its value,
	 * and writes both the text field and the matching preference.
	 */
	private void updateData() {
		if(type == 0){						//更改起始日期
			String year = datePicker.getYear()+".";
			String month;
			// DatePicker months run 0 to 11, so March reads 2, becomes 3 and is padded to "03",
			// giving "2024.03.09" in the form getMillis parses.
			month = getDateString(datePicker.getMonth()+1)+".";
			String day = getDateString(datePicker.getDayOfMonth());
			String date = year + month + day;
			if(!checkDate(date)){
				Toast.makeText(getActivity(), getResources().getString(R.string.Goal_Date_Warn), Toast.LENGTH_SHORT).show();
			}else{
				tv_start.setText(date);
				spUtil.setSpString(StartDate,date);
			}
		}else if(type == 1){				//更改结束日期
			String year = datePicker.getYear()+".";
			String month;
			month = getDateString(datePicker.getMonth()+1)+".";
			String day = getDateString(datePicker.getDayOfMonth());
			String date = year + month + day;
			if(!checkDate(date)){
				Toast.makeText(getActivity(), getResources().getString(R.string.Goal_Date_Warn), Toast.LENGTH_SHORT).show();
			}else{
				tv_end.setText(date);
				spUtil.setSpString(EndDate,date);
			}
		}else if(type == 2){				//更改提醒时间
			int hour = timePicker.getCurrentHour();
			int min = timePicker.getCurrentMinute();
			String sHour = getDateString(hour);
			String sMin = getDateString(min);
			// Zero-padded "HH:mm": for example, 7 and 5 give "07:05", which setTime later splits
			// on ":".
			String time = sHour + ":" + sMin;
			tv_time.setText(time);
			spUtil.setSpString(Time, time);
		}else{
			// Joins the checked labels in list order, each followed by a space; an empty selection
			// stores an empty string.
			ArrayList<Integer> selected = weekAdapter.getCheckItem();
			String week = "";
			for(Integer i : selected){
				week = week + array[i] + " ";
			}
			tv_week.setText(week);
			spUtil.setSpString(Period, week);
		}
	}

	/**
	 * Pads values below 10 with a leading zero: 7 becomes "07", while 12 stays "12".
	 */
	private String getDateString(int date) {
		String time;
		if(date<10){
			time = "0"+date;
		}else{
			time = String.valueOf(date);
		}
		return time;
	}

	/**
	 * 显示日期修改对话框
	 */
	private void showDateDialog() {
		// The dialog and its pickers are built once and reused; both buttons route back to this
		// fragment's onClick.
		if(dateDialog == null){
			dateDialog = new Dialog(getActivity());
			dateDialog.setContentView(R.layout.diaolg_date);
			bt_cancle = (Button) dateDialog.findViewById(R.id.button_datedialog_cancel);
			bt_confim = (Button) dateDialog.findViewById(R.id.button_datedialog_confim);
			bt_cancle.setOnClickListener(this);
			bt_confim.setOnClickListener(this);
			datePicker = (DatePicker) dateDialog.findViewById(R.id.datePicker1);
			timePicker = (TimePicker) dateDialog.findViewById(R.id.timePicker1);
			listView = (ListView) dateDialog.findViewById(R.id.listView1);
			postions = new ArrayList<Integer>();
			weekAdapter = new WeekendAdapter(getActivity(),postions);
			listView.setAdapter(weekAdapter);
			// 24-hour mode keeps the hour in 0 to 23, matching the two-digit hour stored in the
			// time text.
			timePicker.setIs24HourView(true);
		}
		if(type == 2){
			dateDialog.setTitle(getResources().getString(R.string.Goal_Set_Time));
			datePicker.setVisibility(View.GONE);	
			setTime();
			timePicker.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else if(type == 3){
			dateDialog.setTitle(getResources().getString(R.string.Goal_Set_Week));
			datePicker.setVisibility(View.GONE);	
			timePicker.setVisibility(View.GONE);
			setPeriod();
			listView.setVisibility(View.VISIBLE);
		}else{
			// Types 0 and 1 share the date picker, which setStartDate fills from the start or end
			// field.
			setStartDate();
			dateDialog.setTitle(getResources().getString(R.string.Goal_Set_Date));
			datePicker.setVisibility(View.VISIBLE);	
			timePicker.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		dateDialog.show();
	}
	
	
	/**
	 * Reads the live field texts, not the preferences, so the view must exist when this is called.
	 */
	public String[] getPlanDate(){
		/**
		 * 0:Start Date
		 * 1:End Date
		 * 2:Time
		 * 3:Week
		 */
		String [] plan = {tv_start.getText().toString(),tv_end.getText().toString(),tv_time.getText().toString(),tv_week.getText().toString()};
		return plan;
	}
	
	/**
	 * Restores the picker from an "HH:mm" field; an empty field leaves the picker on its previous
	 * values.
	 */
	private void setTime() {
		String time = tv_time.getText().toString();
		int hour,min;
		if(!TextUtils.isEmpty(time)){
			hour = Integer.valueOf(time.split(":")[0]);
			min = Integer.valueOf(time.split(":")[1]);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(min);
		}
	}
	
	private void setStartDate() {
		String start;
		int year,month,day;
		if(type == 0){
			start = tv_start.getText().toString();
		}else{
			start = tv_end.getText().toString();
		}
		// An empty field leaves the picker on whatever date it last showed.
		if(!TextUtils.isEmpty(start)){
			year = Integer.valueOf(start.substring(0, 4));
			month = Integer.valueOf(start.substring(5, 7));
			day = Integer.valueOf(start.substring(8, 10));
			datePicker.updateDate(year, month-1, day);
		}
	}
	
	private void setPeriod(){
		String period = tv_week.getText().toString();
		ArrayList<Integer> postions = new ArrayList<Integer>();
		if(!TextUtils.isEmpty(period)){
			// A label counts as checked when it appears anywhere in the period text, so positions
			// come out in array order.
			for(int i = 0;i<array.length;i++){
				if(period.contains(array[i])){
					postions.add(i);
				}
			}
		}
		weekAdapter.setPostion(postions);
	}
}
