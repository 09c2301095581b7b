/*
 * Shows a week of history for the saved device, as either activity (steps, calories, active time)
 * or sleep. On creation, and whenever the fragment is shown again, it reads the device address and
 * calls updateWeek, which loads the week's records from the two DAOs, refreshes the averages,
 * rebuilds the charts and redraws the date strip. The week's data, the selected day and the
 * bitmaps sit in static fields, so the nested PlaceholderFragment pages can build their line
 * charts from the same lists. changeText must set dataType before updateWeek runs, because
 * updateWeek picks its data source from it.
 */
package com.jalribex.shouhuan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.MyViewPagerAdapter;
import com.jalribex.shouhuan.customview.HistoryTopText;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class HistoryActivity extends Fragment implements View.OnClickListener{
	private ViewPager viewPager;
	private MyViewPagerAdapter viewPagerAdapter;
	/**
	 * Day strings for the shown week. Indices 0–6 are the seven days, and getSleepData also reads
	 * index 7, so the array from DateUtil must hold at least eight entries.
	 */
	private static String[] dates;
	private ImageView bt_next;
	private TextView tv_calCount, tv_stepCount;
	private LinearLayout ll_data1, ll_data2, ll_data3;
	private SharePrefenceUtils spUtils;
	private String address;
	private String DEVICE_MAC = "address";
	private String spName = "jstyle_userinfo";

	private DbDao dbDao; 
	private static HashMap<String,Integer> sleepMap;
	/**
	 * Static so the nested static chart builders can read what getTotalData and getSleepData last
	 * built without a reference to this fragment.
	 */
	private static ArrayList<SportData> sportViewDatas;
	private static ArrayList<SportData> sleepViewDatas;
	private SportDetailDao sportDetailDao;
	private static ArrayList<SportData> totalDatas;
	
	private MyTitleView titleView;
	
	private ImageView iv_history_activity, iv_history_sleep;

	/**
	 * Decoded in initView and passed to each chart line as its point image and its label
	 * background.
	 */
	private static Bitmap jstyleBitmap,activityBitmap,sleepBitmap;

	private TextView tv_activitytime, tv_cal, tv_steps;
	private TextView tv_deepSleep,tv_qianSleep,tv_sleep;
	
	private static String historyCal, historySteps, historyH,historyTIme;
	
	private static HistoryTopText historyTopText;//日期显示
	
	private static int showSportType = 0;//0为步数  1卡路里  2时间 总共三种图
	
	private int dataType = 0;// 0运动  1睡眠 总共两种数据
	/**
	 * Index 0–6 of the selected day in the week. It is set from today in setCheckedDay and from
	 * touched chart points, and re-selected on every chart rebuild.
	 */
	private static int checkDay = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_history, null);
		dbDao = new DbDao(getActivity());
		sportDetailDao = new SportDetailDao(getActivity());
		spUtils = new SharePrefenceUtils(getActivity(), spName);
		sleepMap = new HashMap<String,Integer>();
		// initView must come first: updateWeek, reached through initData, uses dates, the text
		// views and historyTopText that initView sets up.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		
		historyTopText = (HistoryTopText) view.findViewById(R.id.historyTopText1);
		
		
		jstyleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.history_chart_point);
		activityBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.history_activity_rect);
		sleepBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.history_sleep_rect);
		
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_historydata);
		// Each branch sets dataType through changeText before updateWeek reloads. Then it moves
		// the pager, and onPageSelected sees position equal to dataType and does not reload a
		// second time.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_history_activity:
					iv_history_activity.setVisibility(View.VISIBLE);
					iv_history_sleep.setVisibility(View.INVISIBLE);
					changeText(0);
					updateWeek();
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_history_sleep:
					iv_history_activity.setVisibility(View.INVISIBLE);
					iv_history_sleep.setVisibility(View.VISIBLE);
					changeText(1);
					updateWeek();
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		
		tv_calCount = (TextView) view.findViewById(R.id.tv_history_cal_count);
		tv_stepCount = (TextView) view.findViewById(R.id.tv_history_step_count);
		ll_data1 = (LinearLayout) view.findViewById(R.id.ll_history_data1);
		ll_data2 = (LinearLayout) view.findViewById(R.id.ll_history_data2);
		ll_data3 = (LinearLayout) view.findViewById(R.id.ll_history_data3);
		
		iv_history_activity = (ImageView) view.findViewById(R.id.iv_history_activity);
		iv_history_sleep = (ImageView) view.findViewById(R.id.iv_history_sleep);
		
		historyCal = getResources().getString(R.string.caloire);
		historySteps = getResources().getString(R.string.step);
		historyH = getResources().getString(R.string.history_hour);
		historyTIme = getResources().getString(R.string.history_time);
		
		totalDatas = new ArrayList<SportData>();
		
		
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_history);
		Drawable drawable = getResources().getDrawable(R.drawable.menu_left_black);
		titleView.setTitleLeftDrawable(drawable);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			@Override
			public void leftOnclick() {
				SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				menu.toggle();
			}
		});
		view.findViewById(R.id.button_history_prv).setOnClickListener(this);
		
		bt_next = (ImageView) view.findViewById(R.id.button_history_next);
		bt_next.setOnClickListener(this);
		
		
		tv_activitytime = (TextView) view.findViewById(R.id.tv_history_activitytime);
		tv_cal = (TextView) view.findViewById(R.id.tv_history_caliore);
		tv_steps = (TextView) view.findViewById(R.id.tv_history_steps);
		
		tv_deepSleep = (TextView) view.findViewById(R.id.tv_cal_display);
		tv_qianSleep = (TextView) view.findViewById(R.id.tv_time_display);
		tv_sleep = (TextView) view.findViewById(R.id.tv_steps_display);
		
		
		// Today's week is built first so setCheckedDay can find today's index before the charts
		// select it.
		dates = DateUtil.getTodayWeek(0);
		
		String today = DateUtil.getformatDay(new Date());
		setCheckedDay(dates, today);
		
		historyTopText.setText(dates, today,dataType);
		
		viewPagerAdapter = new MyViewPagerAdapter(getActivity().getSupportFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// A radio button has already switched and reloaded for its own page.
				if (position != dataType) {
					changeText(position);
					updateWeek();
				}
			}
		});
	}

	/**
	 * Scans every entry and the last match wins. If currentDay is not in the week, checkDay keeps
	 * its previous value, which starts at 0.
	 */
	private void setCheckedDay(String[] weekString, String currentDay) {
		for(int i=0;i<weekString.length;i++){
			String s = weekString[i];
			if(s.equals(currentDay)){
				checkDay = i;
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The address is read again on each call, so the DAO lookups use whichever device is saved at
	 * that moment.
	 */
	private void initData() {
		address = spUtils.getSpString(DEVICE_MAC);
		updateWeek();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when the fragment becomes visible, picking up records and a device change
		// made while it was hidden.
		if(!hidden){
			initData();
		}
	}
	
	/**
	 * Looks up one detail record per day for dates[0..6] in order, so totalDatas.get(i) belongs to
	 * day i and to chart x value i+1.
	 */
	private void getTotalData(){
		totalDatas = new ArrayList<SportData>();
		for(int i=0;i<7;i++){
			SportData sportData = sportDetailDao.findDetailData(address, dates[i]);
			totalDatas.add(sportData);
		}
	}
	
	
	/**获取七天的数据+最后一天凌晨到中午的数据
	 * 
	 */
	private void getSleepData(){
		sleepViewDatas = new ArrayList<SportData>();
		// A single query covers dates[0] through dates[7], and the results are grouped by day
		// string. Each night is credited to the day it began: a record at 23:00 on dates[2] and
		// one at 03:00 on dates[3] both add to entry 2.
		HashMap<String, ArrayList<SportData>> datas = dbDao.queryData(address,dates[0] ,dates[7]);
		for (int i = 0;i<8;i++) {
			int deepSleep = 0, lightSleep = 0;
			SportData tempData = new SportData();
			ArrayList<SportData> sleepData = datas.get(dates[i]);
			if (sleepData != null) {
				for (SportData data : sleepData) {
					if (data.getType() == 0){//睡眠数据
						if (isTodaySleep(data.getTime_bucket())) {//12点及之后的数据
							if(i != 7){//如果不是最后一天的数据  存到当天
								deepSleep = deepSleep + data.getDeepSleep();
								lightSleep = lightSleep + data.getLightSleep();						
							}
						}else{//如果是凌晨00:00到12:00数据 存到前一天
							if(i != 0)//第一天的00:00-12:00数据不需要存
							{
								// Entry i-1 already exists because each iteration appends its
								// entry before the next one starts.
								SportData proData = sleepViewDatas.get(i-1);
								int deep = proData.getDeepSleep();
								int light = proData.getLightSleep();
								deep+=data.getDeepSleep();
								light+=data.getLightSleep();
								proData.setLightSleep(light);
								proData.setDeepSleep(deep);
							}
						}
					}
				}
			}
			// Entry 7 always stays at zero, because its afternoon records are skipped and its
			// morning records go to entry 6.
			tempData.setLightSleep(lightSleep);
			tempData.setDeepSleep(deepSleep);
			sleepViewDatas.add(tempData);
		}
	}
		
	/**
	 * Compares the parsed HH:mm against 12:00. "11:59" gives false and "12:00" gives true. A
	 * string that cannot be parsed gives false, so its record is credited to the previous day.
	 */
	private boolean isTodaySleep(String timeBucket) {// 12:00及之后的时间返回true
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		java.util.Date date;
		boolean isToday = false;
		try {
			date = sdf.parse(timeBucket);
			java.util.Date dateParse = sdf.parse("12:00");
			if(date.before(dateParse)){
				isToday = false;
			}else{
				isToday = true;
			}
		} catch (Exception e) {
		}
		return isToday;
	}
	
	/**
	 * Shows seven-day averages in the three text views. In activity mode these are steps, calories
	 * and active hours. In sleep mode tv_steps shows total sleep, tv_cal deep sleep and
	 * tv_activitytime light sleep, matching the labels set by changeText.
	 */
	private void updateTextView(){
		int step=0,time=0, deep=0, light = 0;
		float calorie=0;
		if(dataType == 0){
			for(SportData sport : totalDatas){
				step = step+ sport.getSteps();
				calorie = calorie + sport.getCalorie();
				time = time + sport.getTime();
			}
			// Integer division drops the remainder, so a total of 70004 steps shows as 10000.
			String stepS = new StringBuilder().append(step/7).toString();
			DecimalFormat format = new DecimalFormat("0.0");
			// time/7 is integer division before the float conversion: 845 minutes becomes 120,
			// then 2.0 hours.
			String times = format.format(time/7/60f);
			tv_steps.setText(stepS);
			tv_cal.setText(format.format(calorie/7f));
			tv_activitytime.setText(times);
		}else{
			for(SportData sportData : sleepViewDatas){
				deep = deep+sportData.getDeepSleep();
				light = light + sportData.getLightSleep();
			}
			
			// US symbols keep the decimal point a dot, so Float.valueOf below can parse the
			// formatted text in any locale.
			DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			double totalSleep = (deep+light)/60f/7f;
			double lightSleep = light/60f/7f;
			
			// Deep sleep is the difference of the rounded values, so the three shown numbers add
			// up. With deep 700 and light 1400 minutes, total is 5.0 and light is 3.3, so deep is
			// (50-33)/10 = 1.7.
			float totalInt = Float.valueOf(format.format(totalSleep)) *10;
			float lightInt = Float.valueOf(format.format(lightSleep))*10;
			
			tv_steps.setText(format.format(totalSleep));
			tv_cal.setText(new StringBuilder().append((totalInt-lightInt)/10f).toString());
			tv_activitytime.setText(format.format(lightSleep));
		}
	}
	
	
	/**
	 * Styles characters 0–1 and 3–4, leaving index 2 unstyled. The text must be at least five
	 * characters long, or setSpan throws.
	 */
	private SpannableString changTextSpan(String time){
		SpannableString spTime = getSpannableString(0, 2, time);
		spTime.setSpan(new TextAppearanceSpan(getActivity(),R.style.history_style1), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spTime;
	}
	
	private SpannableString getSpannableString(int start , int end , String text){
		SpannableString sp2 = new SpannableString(text);
		sp2.setSpan(new TextAppearanceSpan(getActivity(),R.style.history_style1), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp2;
	}
	
	/**
	 * Both buttons replace dates and reload with the current dataType. The next button can be
	 * disabled by checkDate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_history_prv:
			dates = DateUtil.getNextWeek(dates[0], 0);// 0 获取上一周
			updateWeek();
			break;
		case R.id.button_history_next:
			dates = DateUtil.getNextWeek(dates[6], 1);// 1获取下一周
			updateWeek();
			break;
		default:
			break;
		}
	}
	private void changeSportView(){
		PlaceholderFragment.changeSportData();
	}
	
	/**
	 * Switches the labels and background images of the three data boxes. It also stores type as
	 * dataType, which updateWeek and onPageSelected read.
	 */
	private void changeText(int type){
		dataType  = type;
		if(type == 0){
			ll_data1.setBackgroundResource(R.drawable.history_steps);
			ll_data2.setBackgroundResource(R.drawable.history_calorie);
			ll_data3.setBackgroundResource(R.drawable.history_activity_time);
			
			tv_calCount.setText("千卡");
			tv_stepCount.setText("步");
			
			tv_deepSleep.setText(historyCal);
			tv_qianSleep.setText(getResources().getString(R.string.history_time));
			tv_sleep.setText(getResources().getString(R.string.total_step));
		}else{
			tv_calCount.setText("小时");
			tv_stepCount.setText("小时");
			ll_data1.setBackgroundResource(R.drawable.history_totalsleep);
			ll_data2.setBackgroundResource(R.drawable.history_deepsleep);
			ll_data3.setBackgroundResource(R.drawable.history_lightsleep);
			
			tv_deepSleep.setText(getResources().getString(R.string.Deep_Sleep));
			tv_qianSleep.setText(getResources().getString(R.string.Light_Sleep));
			tv_sleep.setText(getResources().getString(R.string.Average_sleep));
		}
		
	}
	
	/**
	 * Enables next first, then disables it if today is any of dates[0..length-2]. This stops
	 * paging forward past the week that contains today.
	 */
	private void checkDate(){
		bt_next.setEnabled(true);
		String now = DateUtil.getformatDay(new Date());
		for(int i=0;i<dates.length-1;i++){
			if(dates[i].equals(now))
				bt_next.setEnabled(false);
		}
	}
	private void updateWeek(){
		dates[0].substring(3);
		dates[6].substring(3);
		checkDate();
		// Each list is rebuilt before the static chart refresh reads it, and updateTextView below
		// averages that same list.
		if(dataType == 0){
			getTotalData();
			PlaceholderFragment.changeSportData();
		}else{
			getSleepData();
			
			PlaceholderFragment.changeSleepData();
		}
		updateTextView();
		historyTopText.setText(dates,"",dataType);
	}
	
	/**
	 * Joins the first two dash-separated parts with a dot, so "aa-bb-cc" becomes "aa.bb". The
	 * input needs at least one dash.
	 */
	private String getFormatWeek(String date){
		String[] weeks = date.split("-");
		return new StringBuilder().append(weeks[0]).append(".").append(weeks[1]).toString();
	}
	
	
	/**
	 * One pager page holding a line chart. The charts are kept in static fields so the outer
	 * fragment's static calls can refresh them. A chart stays null until its page view has been
	 * created.
	 */
	public static class PlaceholderFragment extends Fragment {
		
		private static LineChartView lineChartView;
		private static LineChartView lineChartView2;
		private static String[] weeks;
		

		/**
		 * The section number is stored under the key "postion", and onCreateView reads it back
		 * with the same spelling.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt("postion", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.frangment_history, container, false);
			RelativeLayout layout = (RelativeLayout) view;
			weeks = getResources().getStringArray(R.array.weekarray);
			int sectionNum = getArguments().getInt("postion");
			// Section 1 builds the activity chart and section 2 the sleep chart. Any other number
			// returns the empty layout.
			switch (sectionNum) {
			case 1:
				lineChartView = new LineChartView(getActivity());
				lineChartView.setValueSelectionEnabled(true);
				Viewport viewport2 = new Viewport(lineChartView.getCurrentViewport());
				// The fixed 0–8 width puts the seven points at x 1..7 with a margin on each side.
				// Because viewport calculation is turned off, the height stays 0–30000 whatever
				// the data.
				viewport2.left=0; viewport2.right=8; viewport2.bottom=0;viewport2.top=30000;
				lineChartView.setViewportCalculationEnabled(false);
				lineChartView.setMaximumViewport(viewport2);
				lineChartView.setCurrentViewport(viewport2, false);
				lineChartView.setLineChartData(generateLineChartData());
				lineChartView.setZoomEnabled(false);
				lineChartView.setOnValueTouchListener(new ValueTouchListener());
				lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
				layout.addView(lineChartView);
				break;
			case 2:
				lineChartView2 = new LineChartView(getActivity());
				lineChartView2.setValueSelectionEnabled(true);
				Viewport viewport = new Viewport(lineChartView2.getCurrentViewport());
				// Sleep values are in hours, so the fixed vertical range is 0–28.
				viewport.left=0; viewport.right=8; viewport.bottom=0;viewport.top=28;
				lineChartView2.setViewportCalculationEnabled(false);
				lineChartView2.setMaximumViewport(viewport);
				lineChartView2.setCurrentViewport(viewport, false);
				lineChartView2.setLineChartData(generateSleepChartData());
				lineChartView2.setOnValueTouchListener(new ValueTouchListener());
				lineChartView2.setZoomEnabled(false);
				layout.addView(lineChartView2);
				break;
			default:
				break;
			}
			return view;
		}
		
		/**
		 * 切换到运动数据啊
		 */
		public static void changeSportData(){
			// Skipped while the activity page has not created its chart. A later onCreateView
			// builds the chart from the current lists.
			if(lineChartView!=null){
				lineChartView.setLineChartData(generateLineChartData());
				lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
				
			}
		}
		
		public static void changeSleepData(){
			if(lineChartView2!=null){
				lineChartView2.setLineChartData(generateSleepChartData());
				lineChartView2.selectValue(new SelectedValue(0, checkDay, 0));
			}
		}
		
		/**
		 * 生成运动数据LineChart
		 */
		private static LineChartData generateLineChartData(){
			int numValues = 8;
			List<PointValue> values = new ArrayList<PointValue>();
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			// i runs from 1 to 7, giving one point per day and reading totalDatas entries 0 to 6.
			for(int i=1;i<numValues;i++){
				axisValues.add(new AxisValue(i).setLabel("".toCharArray()));
				// With no data loaded, all seven points are plotted at zero.
				if(totalDatas != null && totalDatas.size()!=0){
					SportData sportdatas = totalDatas.get(i-1);
					if(showSportType == 0){
						values.add(new PointValue(i, sportdatas.getSteps()));
					}else if(showSportType == 1){
						values.add(new PointValue(i,sportdatas.getCalorie()).setLabel(format.format(sportdatas.getCalorie()).toCharArray()));
					}else{
						// The formatted value is parsed back, so the point's height matches its
						// one-decimal label.
						String time = format.format(sportdatas.getTime()/60f);
						values.add(new PointValue(i,Float.valueOf(time)).setLabel(time.toCharArray()));
					}
				}else{
					values.add(new PointValue(i,0f).setLabel(format.format(0).toCharArray()));
				}
			}
			Line line = new Line(values);
		    line.setColor(Color.parseColor("#f0785d"));
		    line.setCubic(true);
		    line.setAreaTransparency(255);
		    line.setFilled(true);
		    line.setShape(ValueShape.JSTYLE);
		    line.setHasLabels(true);
		    line.setHasLabelsOnlyForSelected(true);
		    line.setHasPoints(true);
		    line.setStrokeWidth(1);
		    line.setPointRadius(4);
		    line.setJstyleBitMap(jstyleBitmap);
		    line.setLaberBitmap(activityBitmap);
		    List<Line> lines = new ArrayList<Line>();
		    lines.add(line);
		    LineChartData data = new LineChartData(lines);
		    // The axis labels are empty strings, so only vertical grid lines at x 1..7 are drawn,
		    // and the Y axis is removed.
		    data.setAxisXTop(new Axis().setHasLines(true).setHasLeftLines(false).setValues(axisValues));
		    data.setAxisYLeft(null);
			return data;
		}
		
		
		/**
		 * Treats the value as minutes: 450 becomes 7.5.
		 */
		private static float getSleepHour(int sleepTime){
			return sleepTime/60f;
		}
		
		public static LineChartData generateSleepChartData(){
			int numValues = 8;
			List<PointValue> values = new ArrayList<PointValue>();
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			DecimalFormat format = new DecimalFormat("0.0");
			for(int i=1;i<numValues;i++){
				axisValues.add(new AxisValue(i).setLabel("".toCharArray()));
				if (sleepViewDatas != null && sleepViewDatas.size() != 0) {
					// getSleepData builds eight entries, so for i from 1 to 7 this is always true
					// and entries 0–6 are plotted. Entry 7 is never drawn.
					if (i < sleepViewDatas.size()) {
						SportData data = sleepViewDatas.get(i - 1);
						float time = getSleepHour(data.getDeepSleep()+ data.getLightSleep());
						values.add(new PointValue(i, time).setLabel(format.format(time).toCharArray()));
					}else{
						values.add(new PointValue(i,0f).setLabel(format.format(0).toCharArray()));
					}
				}else{
					values.add(new PointValue(i,0f).setLabel(format.format(0).toCharArray()));
				}
			}
			Line line = new Line(values);
		    line.setHasLabels(true);
		    line.setHasLabelsOnlyForSelected(true);
		    line.setColor(Color.parseColor("#516dcd"));
		    line.setCubic(true);
		    line.setAreaTransparency(255);
		    line.setFilled(true);
		    line.setShape(ValueShape.JSTYLE);
		    line.setHasPoints(true);
		    line.setStrokeWidth(1);//线条宽度
		    line.setPointRadius(4);
		    line.setJstyleBitMap(jstyleBitmap);
		    line.setLaberBitmap(sleepBitmap);
		    List<Line> lines = new ArrayList<Line>();
		    lines.add(line);
		    LineChartData data = new LineChartData(lines);
		    data.setAxisXTop(new Axis().setHasLines(true).setHasLeftLines(false).setValues(axisValues));
		    data.setAxisYLeft(null);
			return data;
		}
		
		private  class ValueTouchListener implements LineChartView.LineChartOnValueTouchListener {
			@Override
			public void onValueTouched(int selectedLine , int selectedValue, PointValue value) {
				// Point x values run from 1 to 7, so x-1 is the day index 0–6. Storing it in
				// checkDay lets later rebuilds select the same point again.
				historyTopText.changeDate((int)value.getX()-1);
				checkDay = (int)value.getX()-1;
			}
			@Override
			public void onNothingTouched() {
			}
			
		}
	}
}
