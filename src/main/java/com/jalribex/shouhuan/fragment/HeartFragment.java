/*
 * Syncs heart-rate history from the connected device, stores it through HeartRateDao, and shows
 * one day of it as a chart of 10-minute averages above a list of record start times. onCreate
 * registers the broadcast receiver, builds the views, asks the device for data, then loads today's
 * stored records into the list and chart. Replies arrive as byte arrays in order: one packet sets
 * the date and dayCount, then one sets the start time, then packets of twelve samples follow;
 * heartHistory, heartDate, heartTimebucket, count, isLast and shiftIndex carry state between them.
 * Each finished day lowers sendDay and requests the next, until sendDay drops below zero and the
 * progress dialog closes.
 */
package com.jalribex.shouhuan.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.BaseActivity;
import com.jalribex.shouhuan.HeartHistoryActivity;
import com.jalribex.shouhuan.HeartRangeActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.adapter.HeartHistoryAdapter;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.db.HeartRateDao;
import com.jalribex.shouhuan.entity.HeartData;
import com.jalribex.shouhuan.entity.HeartHistory;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Although named a fragment, this is an activity: it owns its layout, the receiver's lifetime and
 * both dialogs.
 */
public class HeartFragment extends BaseActivity implements
		View.OnClickListener, MyTitleView.TitleRightOnclikListener {
	private ProgressDialog sycHeartProgressDialog;
	private ImageView iv_pro;
	private MyTitleView titleView;
	private String deviceAddress;
	private BroastRecevice receiver;
	private String spName = "jstyle_userinfo";
	private String DEVICE_MAC = "address";
	private SharePrefenceUtils spUtil;
	private ArrayList<HeartData> heartDatas;
	private ListView heart_history_listView;
	/**
	 * Set from the packet that opens a day; a time packet whose byte 2 equals it is treated as the
	 * day's final bucket.
	 */
	public int dayCount;
	private String heartDate;
	private HeartHistory heartHistory;
	private HeartRateDao heartRateDao;
	private String heartTimebucket;
	private LineChartView lineChartView;
	private LineChartData data;
	/**
	 * One slot per ten seconds of a day, 8640 slots, refilled by initAdapter.
	 */
	private int dayHearts[]=new int[24*60*60/10];
	/**
	 * Chart points, one 10-minute average per entry, 144 for a full day, with zero where no sample
	 * was non-zero.
	 */
	private ArrayList<Integer> hearts=new ArrayList<Integer>();
	private Viewport viewport;
	/**
	 * Number of sample packets expected in the final bucket, taken from byte 9 of its time packet.
	 */
	public int count;
	/**
	 * Viewport width kept while scrolling, set to a third of the full x range.
	 */
	private float dx;
	private HeartHistoryAdapter adapter;
	private ArrayList<Bitmap> heartMap;
	/**
	 * Percentages of max, read from preferences; a stored zero falls back to a fixed default.
	 */
	private int jingtai,max,ranzhi,youyang,wending,wuyang,jilie;
	/**
	 * Records of the shown day keyed by start time, as returned by HeartRateDao; the detail screen
	 * takes its list from here.
	 */
	private HashMap<String, ArrayList<HeartData>> heartmap;
	private final int NextDay=0,YesterDay=1;
	private String nowDay;private TextView tv_date;
	
	/**
	 * Thresholds in beats per minute handed to the chart line, one per icon in heartMap (six
	 * each).
	 */
	private float[] range =new float[6];
	private SharePrefenceUtils sharePrefenceUtils;
	private String SPNAME = "jstyle_userinfo";
	private String JINGTAI = "JINGTAI",MAX="MAX",RANZHI="RANZHI",YOUYANG="YOUYANG",WENDING="WENDING",WUYANG="WUYANG",JILIE="JILIE";
	private DatePicker datePicker;
	private Dialog dateDialog;
	private Button bt_confim;
	private Button bt_cancle;
	/**
	 * Day offset sent with each history request; it starts at 1 and is counted down, so offsets 1
	 * and then 0 are requested.
	 */
	private int sendDay=1;
	/**
	 * True only while the packets being read belong to the day's final bucket, so only then can a
	 * sample packet end the day.
	 */
	private boolean isLast=false;
	/**
	 * Chunk index at which the current bucket crossed midnight; later indexes are stored relative
	 * to it.
	 */
	private int shiftIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_heart);
		sycHeartProgressDialog=new ProgressDialog(this);
		sycHeartProgressDialog.setTitle(getResources().getString(R.string.Syc_Heart_Rate));
		heartRateDao=new HeartRateDao(this);
		spUtil = new SharePrefenceUtils(this, spName);
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		// initView must run before initData, because initAdapter uses the adapter and chart
		// created there.
		initView();
		initData();
	}
	
	private void initData() {
		String date =DateUtil.getformatDay(new Date());
		if (deviceAddress != null) {
			sharePrefenceUtils = new SharePrefenceUtils(this, SPNAME);
			jingtai=sharePrefenceUtils.getSpInteger(JINGTAI);
			if(jingtai==0){
				jingtai=70;
			}
			max = sharePrefenceUtils.getSpInteger(MAX);
			if (max == 0) {
				max = 180;
			}
			ranzhi = sharePrefenceUtils.getSpInteger(RANZHI);
			if (ranzhi == 0) {
				ranzhi = 50;
			}
			youyang = sharePrefenceUtils.getSpInteger(YOUYANG);
			if (youyang == 0) {
				youyang = 60;
			}
			wending = sharePrefenceUtils.getSpInteger(WENDING);
			if (wending == 0) {
				wending = 70;
			}
			wuyang = sharePrefenceUtils.getSpInteger(WUYANG);
			if (wuyang == 0) {
				wuyang = 80;
			}
			jilie = sharePrefenceUtils.getSpInteger(JILIE);
			if (jilie == 0) {
				jilie = 90;
			}
			// The product is computed in int before widening, so fractions are dropped: max 180
			// and jingtai 70 give 12600/100 = 126.
			range[0]=max*jingtai/100;
			range[1]=max*ranzhi/100;
			range[2]=max*youyang/100;
			range[3]=max*wending/100;
			range[4]=max*wuyang/100;
			range[5]=max*jilie/100;
			// Without a saved device address the list stays empty and the chart keeps the empty
			// line drawn by initView.
			initAdapter(date);
		}
	}

	void initAdapter(String date){
		hearts=new ArrayList<Integer>();
		dayHearts=new int[24*60*6];
		// The list is emptied first so switching days never mixes rows from two dates.
		adapter.clear();
		heartmap=heartRateDao.findSomeDayHeartData(deviceAddress,date);
		ArrayList<String> datas=new ArrayList<String>();
		for (Map.Entry<String, ArrayList<HeartData>> stringArrayListEntry : heartmap.entrySet()) {
			String key = stringArrayListEntry.getKey();
			datas.add(date+"n"+key);
			// The key is converted to a ten-second slot index, and each record's rate index
			// advances it by 12 slots (two minutes), e.g. rate index 3 starts 36 slots after the
			// key. A record that runs past midnight keeps only its samples of this day.
			int index=DateUtil.get10Scount(key);
			ArrayList<HeartData> datas2=stringArrayListEntry.getValue();
			for (HeartData heartData : datas2) {
				// A later record covering the same slot overwrites the earlier one.
				int s=index+Integer.valueOf(heartData.getRateIndex())*12;
				int[] range=heartData.getHeartRate();
				for (int i = 0; i < 12 && s+i < dayHearts.length; i++) {
					dayHearts[s+i]=range[i];
				}
			}
		}
		
		// average the non-zero 10-second samples over each 10-minute block
		int rateCount=0;
		int rate=0;
		// The block is flushed when the next one starts, and the last block of the day (samples
		// 8580 to 8639) after the loop; hearts ends with 144 points, indices 0 to 143.
		for (int i = 0; i < 24*60*6; i++) {
			// 60 slots of ten seconds make one block; a block of 30 samples at 72 and 30 zeros
			// averages 2160/30 = 72, and 71 with 72 truncates to 71.
			if(i!=0&&i%60==0){
				if(rateCount!=0){
					hearts.add(rate/rateCount);
				}else{
					hearts.add(0);
				}
				rate=0;rateCount=0;
			}
			if(dayHearts[i]!=0)
			rateCount++;
			rate=rate+dayHearts[i];
		}
		hearts.add(rateCount!=0 ? rate/rateCount : 0);
		// Runs after hearts is complete and resets the viewport to the start of the day.
		initLineChartView();
		Tools.HeartListViewSort(datas);
		adapter.updateData(datas);
	}
	
	private void initView() {
		heartMap = new ArrayList<Bitmap>();
		Bitmap jingtai = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_static);
		Bitmap reshen = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_reshen);
		Bitmap ranzhi = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_ranzhi);
		Bitmap youyang = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_youyang);
		Bitmap wuyang = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_wuyang);
		Bitmap jilie = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_jilie);
		heartMap.add(jingtai);
		heartMap.add(reshen);
		heartMap.add(ranzhi);
		heartMap.add(youyang);
		heartMap.add(wuyang);
		heartMap.add(jilie);
		titleView=(MyTitleView) findViewById(R.id.myTitleView_heart);
		titleView.setRightListener(this);
		Drawable rightDrawable = this.getResources().getDrawable(R.drawable.back_white);
		titleView.setTitleLeftDrawable(rightDrawable);
		heart_history_listView=(ListView) findViewById(R.id.listView_heart_history);
		lineChartView=(LineChartView) findViewById(R.id.heart_list_linechartView);
		adapter=new HeartHistoryAdapter(this);
		heart_history_listView.setAdapter(adapter);
		// The tapped record's slot count divided by 60 gives its chart point: slot 4320 gives 72,
		// so the view spans about 71 to 118.67 with dx near 47.67.
		heart_history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String time=adapter.getTime(position);
				int count=DateUtil.get10Scount(time);
				float index1=(float)count/60;
				// Right follows left, so a third of the day stays in view.
				viewport.left=index1-1;
				viewport.right=viewport.left+dx;
				lineChartView.setCurrentViewport(viewport, true);
				adapter.selected(position);
			}
		});
		// Chart setup comes before the sync request and the date label, since viewport and dx are
		// used by the list's click handler.
		findViewById(R.id.imageView_heart_detail).setOnClickListener(this);
		initLineChartView();
		startSycHeartData();
		tv_date=(TextView) findViewById(R.id.textView_home_date);
		nowDay = DateUtil.getformatDay(new Date());
		findViewById(R.id.imageView_home_left).setOnClickListener(this);
		iv_pro=(ImageView) findViewById(R.id.imageView_home_right);
		iv_pro.setOnClickListener(this);
		// Needs tv_date and iv_pro, which are assigned just above.
		checkDate();
	}
	
	/**
	 * Sends a request for day offset sendDay only when HomeActivity holds a connected device;
	 * otherwise no dialog appears and nothing is requested.
	 */
	private void startSycHeartData() {
		if(HomeActivity.mDevice!=null){
			if(HomeActivity.mDevice.isConnected()){
				if(!sycHeartProgressDialog.isShowing()){
					sycHeartProgressDialog.show();
				}
				HomeActivity.mDevice.sendData(SendData.getHeartHistory(sendDay));
			}
		}
	}

	
	private void registerFilter(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
		receiver=new BroastRecevice();
		// Stays registered for the activity's life and is removed in onDestroy.
		registerReceiver(receiver, intentFilter);
	}
	
	class BroastRecevice extends BroadcastReceiver{ 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			byte[] _data=intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
			if(action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")){
				// Only arrays whose first byte is 107 are handled; the second byte selects the
				// branch below.
				if(_data!=null&&_data[0]==107){
					if(_data[1]==-16){
						// Starts a new day: the date from bytes 2 to 4 is used for every record
						// stored until the next such packet.
						heartHistory=new HeartHistory();
						dayCount=ResolveData.getLowValue(_data[5]);
						heartDate=ResolveData.getDate(_data[2], _data[3], _data[4]);
						heartHistory.setDate(heartDate);
						heartHistory.setAddress(deviceAddress);
					}else if(_data[1]==-1){
						// Ends a day without reloading the list; a negative sendDay closes the
						// dialog, otherwise the next offset is requested.
						sendDay--;
						if(sendDay<0){
							sycHeartProgressDialog.dismiss();
						}else{
							startSycHeartData();
						}
					}else if(_data[1]==-86&&_data!=null){
						// Needs a heartHistory from an earlier day packet; the new bucket's start
						// time also resets shiftIndex.
						heartTimebucket=ResolveData.getHeartTime(_data[3], _data[4], _data[5]);
						shiftIndex=0;
						heartHistory.setTimebucket(heartTimebucket);
						if(ResolveData.getLowValue(_data[2])==dayCount){
							// Byte 9 of the final bucket gives its sample-packet count; zero means
							// the day is finished right here.
							if(ResolveData.getLowValue(_data[9])==0){
								sendDay--;
								if(sendDay<0){
									sycHeartProgressDialog.dismiss();
									initAdapter(heartDate);
								}else{
									startSycHeartData();
								}
							}else{
								isLast=true;
								count = ResolveData.getLowValue(_data[9]);
							}
						}else{
							isLast=false;
						}
					}else if(_data[1]==-96){
						HeartData heartData=new HeartData();
						heartData.setAddress(deviceAddress);
						// Moves heartDate and heartTimebucket to the next day when this packet's
						// offset, in two-minute steps from the bucket start, crosses midnight, so
						// the stored date stays correct; the index then counts from the moved time.
						if(checkDate(heartTimebucket, ResolveData.getLowValue(_data[2])-shiftIndex)){
							// Bucket at 23:50 and chunk 5: 5 steps of two minutes reach 00:00, so
							// heartDate moves on, the bucket becomes 00:00:00, shiftIndex becomes
							// 5 and the chunk is stored as index 0.
							shiftIndex=ResolveData.getLowValue(_data[2]);
						}
						heartData.setDate(heartDate);
						heartData.setRateIndex(String.valueOf(ResolveData.getLowValue(_data[2])-shiftIndex));
						heartData.setTime(heartTimebucket);
						int[] range=new int[12];
						for (int i = 0; i < 12; i++) {
							// The twelve samples sit in bytes 3 to 14, each read through
							// getLowValue.
							range[i]=ResolveData.getLowValue(_data[i+3]);
						}
						heartData.setHeartRate(range);
						heartRateDao.insertHeartData(heartData);
						if(isLast){
							int type = ResolveData.getLowValue(_data[2]) + 1;
							// The sample packet whose index is one less than count ends the day:
							// with count 5, index 4 does.
							if (type == count) {
								sendDay--;
								if(sendDay<0){
									sycHeartProgressDialog.dismiss();
									initAdapter(heartDate);
								}else{
									startSycHeartData();
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 
	 * @param time
	 * @param count
	 * @return boolean  and set HeartDate,HeartTimeBucket
	 */
	private boolean checkDate(String time,int count) {
		// Parses heartDate and heartTimebucket as "yy-MM-dd HH:mm:ss"; if parsing fails the trace
		// is printed and false is returned, so nothing moves.
		SimpleDateFormat df=new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		boolean isnextday=false;
		try {
			java.util.Date d=df.parse(heartDate+" "+heartTimebucket);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(d);
			int oldDay=calendar.get(Calendar.DAY_OF_YEAR);
			// Each step is two minutes: from 23:58, count 1 reaches 00:00 of the next day.
			calendar.add(Calendar.MINUTE, 2*count);
			int newDay=calendar.get(Calendar.DAY_OF_YEAR);
			
			// The time only moves forward, so any change of day of year is the next day, also
			// from the last day of the year to the first.
			if(newDay!=oldDay){
				String date=df.format(calendar.getTime());
				heartDate=date.split(" ")[0];
				heartTimebucket = date.split(" ")[1];
				isnextday=true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isnextday;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private String getFormatToday(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	@Override
	public void rightOnclick() {
		Intent intent=new Intent(this,HeartRangeActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_heart_detail:
			// An empty key opens nothing; otherwise that record's list goes as Serializable under
			// "heart", inside the "data" extra.
			String key=adapter.getTime(adapter.getSeleted());
			if(!TextUtils.isEmpty(key)){
				Intent intent=new Intent(this,HeartHistoryActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("heart", heartmap.get(key));
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
			break;
		case R.id.button_datedialog_cancel:
			dateDialog.dismiss();
			break;
		case R.id.button_datedialog_confim:
			dateDialog.dismiss();
			updateButtonText();
			break;
		case R.id.imageView_home_left:
			changeDate(YesterDay);
			break;
		case R.id.imageView_home_right:
			changeDate(NextDay);
			break;
		default:
			break;
		}
	}
	
	private void changeDate(int day) {
		if(day==NextDay){
			nowDay=DateUtil.getNextDay(nowDay);
		}else{
			nowDay=DateUtil.getYesterday(nowDay);
		}
		// Reloads for the new day, then updates the label and the right arrow.
		initAdapter(nowDay);
		checkDate();
	}
	private void checkDate() {
		// Today shows a fixed label and disables the right arrow, so stepping forward stops at
		// today.
		if(nowDay.equals(DateUtil.getformatDay(new Date()))){
			tv_date.setText("\u4eca\u5929");
			iv_pro.setEnabled(false);
		}else{
			iv_pro.setEnabled(true);
			tv_date.setText(nowDay);
		}
	}
	private void updateButtonText(){
	 	 String y=datePicker.getYear()+"-";
	 	 // DatePicker months are zero-based, hence the +1; substring(2) then turns "yyyy-MM-dd"
	 	 // into "yy-MM-dd".
	 	 String m=getDateString(datePicker.getMonth()+1)+"-";
	 	 String d=getDateString(datePicker.getDayOfMonth());
	 	 initAdapter((y+m+d).substring(2));
	}
	private String getDateString(int date){
		String day="";
		// Pads to two digits: 7 becomes "07", 12 stays "12".
		if(date<10){
			day="0"+date;
		}else{
			day=String.valueOf(date);
		}
		return day;
	}
	private void setStartDate() {
		String initDateString="";
		if(!TextUtils.isEmpty(initDateString)){
			int year=Integer.valueOf(initDateString.substring(0, 4));
			int month=Integer.valueOf(initDateString.substring(5, 7));
			int day=Integer.valueOf(initDateString.substring(8, 10));
			datePicker.updateDate(year, month-1, day);
		}
	}
	
	private void showDateDialog(){
		// Created once and reused; only the start date is set again on each show.
		if(dateDialog==null){
			dateDialog=new Dialog(this);
			dateDialog.setContentView(R.layout.diaolg_date);
			dateDialog.setTitle(getResources().getString(R.string.choice_time));
			bt_cancle = (Button) dateDialog.findViewById(R.id.button_datedialog_cancel);
			bt_confim = (Button) dateDialog.findViewById(R.id.button_datedialog_confim);
			bt_cancle.setOnClickListener(this);
			bt_confim.setOnClickListener(this);
			datePicker=(DatePicker) dateDialog.findViewById(R.id.datePicker1);
		}
		setStartDate();
		dateDialog.show();
	}
	
	private void initLineChartView(){
		generateData();
		
		viewport=new Viewport(lineChartView.getMaximumViewport());
		viewport.bottom=0;
		viewport.top=220;
		viewport.left=0;
		viewport.right=143;
		
		lineChartView.setZoomType(ZoomType.HORIZONTAL);
		// With calculation off, the chart keeps the bounds below instead of fitting the data.
		lineChartView.setViewportCalculationEnabled(false);
		lineChartView.setMaximumViewport(viewport);
		// show a third of the day at a time
		dx=  viewport.width()/3f ;
		// 143/3 is about 47.67 points, roughly eight hours at ten minutes each.
		viewport.right =  dx;
		lineChartView.setCurrentViewport(viewport, false);
		lineChartView.setHasLableRect();
	}
	
	private void generateData() {
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values;
		List<AxisValue> axisValues=new ArrayList<AxisValue>();
		List<AxisValue> axisValuesY=new ArrayList<AxisValue>();
		// Y labels run from 30 to 210 in steps of 30, inside the 0 to 220 range.
		for (int i = 1; i < 8; i++) {
			axisValuesY.add(new AxisValue(i*30).setLabel(String.valueOf(i*30).toCharArray()));
		}
		for (int i = 0; i <24*60*6/10; i++) {
			// One x label every six points: point 0 is labelled 0, point 138 is labelled 23.
			if(i%6==0){
				axisValues.add(new AxisValue(i).setLabel(String.valueOf(i/6).toCharArray()));
			}
		}
		
		values = new ArrayList<PointValue>();
		for (int i = 0; i < hearts.size(); ++i) {
			values.add(new PointValue(i, hearts.get(i)));
		}
		
		Line line = new Line(values);
		line.setColor(Utils.COLOR_BLUE);
		line.setHeartRange(range);
		line.setShape(ValueShape.BITMAP,heartMap);
		// Points only, drawn as bitmaps from heartMap rather than joined by lines.
		line.setHasLines(false);
		line.setStrokeWidth(1);
		lines.add(line);
		data = new LineChartData(lines);
		Axis xAxis=new Axis();
		xAxis.setHasLeftLines(false);
		Axis yAxis=new Axis();
		yAxis.setHasLeftLines(false);
		yAxis.setValues(axisValuesY);
		yAxis.setTextColor(Color.WHITE);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setValues(axisValues);
		data.setAxisXBottom(xAxis);
		data.setAxisYLeft(yAxis);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		lineChartView.setLineChartData(data);
	}
}
