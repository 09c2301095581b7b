/*
 * Shows one day of heart-rate history from the band: stored records for the chosen date are
 * averaged into 144 ten-minute chart points, each tagged with one of six zones, and six progress
 * bars show each zone's share of the raw samples. With the band connected at startup, requests are
 * chained through the broadcast receiver: personal information supplies the age, then the base
 * heart value is read and stored, then history is fetched page by page and saved until a record
 * already in the database or an end marker stops it, after which the current day is redrawn.
 * Without a connection the stored data is drawn directly. The arrow buttons step the date by one
 * day, and the title's right button opens a dialog that sends a new base value to the band.
 */
package com.jalribex.shouhuan;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.db.HeartRateDao;
import com.jalribex.shouhuan.entity.HeartData;
import com.jalribex.shouhuan.entity.HeartHistory;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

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
 * 心率历史界面
 */
public class HeartPlusHistoryActivity extends BaseActivity implements View.OnClickListener,MyTitleView.TitleRightOnclikListener{
	
	private MyTitleView titleView;
	private String spName = "jstyle_userinfo";
	private SharePrefenceUtils spUtil;
	private HeartRateDao heartRateDao;
	private String deviceAddress;
	private String DEVICE_MAC="address";
	private HashMap<String, ArrayList<HeartData>> heartmap;
	/**
	 * Filled from records, 12 consecutive slots per record, and averaged 60 slots at a time; a
	 * slot left at 0 counts as no reading.
	 */
	private int[] dayHearts = new int[8640];//一天的心率包括秒
	private ArrayList<Float> hearts = new ArrayList<Float>();//一天的心率显示
	private TextView tv_range1,tv_range2,tv_range3,tv_range4,tv_range5,tv_range6;
	public int dayCount,count;

	private ProgressDialog sycHeartProgressDialog;
	private BroastRecevice receiver;
	private LineChartView lineChartView;
	private LineChartData data;
	private TextView tv_date;
	private String nowDay;
	/**
	 * Only the equality with NextDay matters in changeDate; any other value moves back one day.
	 */
	private final int NextDay=0x0;
	private final int YesterDay = 0x1;
	private ImageView iv_pro;//下一天图片按钮
	private float dx;
	public HeartData heartData = new HeartData();
	private float[] range = new float[6];//每个范围值
	/**
	 * Count of non-zero slots per zone index 0..5, the input for the percentage bars.
	 */
	private float[] bottomRanges = new float[6];
	private DatePicker datePicker;
	/**
	 * Zone index per chart point, written only for points that had readings, so empty points keep
	 * zone 0.
	 */
	private int[] state;
	private HeartHistory heartHistory;
	private RoundCornerProgressBar progressBar1;
	private RoundCornerProgressBar progressBar2;
	private RoundCornerProgressBar progressBar3;
	private RoundCornerProgressBar progressBar4;
	private RoundCornerProgressBar progressBar5;
	private RoundCornerProgressBar progressBar6;
	private String SPNAME = "jstyle_userinfo";
	private SharePrefenceUtils sharePrefenceUtils;
	private int Age;
	/**
	 * Lower bound of the zone formula in GetHeartStatus; read from preferences, with 0 replaced by
	 * 90.
	 */
	private float SetBaseHeartValue;
	private EditText ed;
	private TipsDialog setBaseValuedialog;
	/**
	 * Six marker bitmaps whose list position must equal the zone index from GetHeartStatus, since
	 * the chart picks a marker by each point's zone.
	 */
	private ArrayList<Bitmap> heartMap;
	private Viewport viewport;
	
	public HeartPlusHistoryActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heartplushistory);
		sharePrefenceUtils = new SharePrefenceUtils(this, SPNAME);
		String birthday = sharePrefenceUtils.getSpString("userinfo_age");
		// An empty or shorter-than-5-character birthday falls back to age 20; otherwise the text
		// before the first '-' is taken as the year.
		if (TextUtils.isEmpty(birthday)||birthday.length()<5) {
			Age = 20;
		}else {
           String bir = birthday.split("-")[0];
           Age = DateUtil.getBetweenYear(bir);
		}
		sycHeartProgressDialog = new ProgressDialog(this);
		sycHeartProgressDialog.setTitle(getResources().getString(R.string.Syc_Heart_Rate));
		heartRateDao = new HeartRateDao(this);
		spUtil = new SharePrefenceUtils(this, spName);
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		// The receiver is registered before initView, so replies to the requests initView may send
		// are not missed.
		registerFilter();
		initView();
	}
	
	/**
	 * Redraws only when a device address was read; the base value is reloaded each time because
	 * the receiver may have just stored a new one.
	 */
	private void initData() {
		String date = DateUtil.getformatDay(new Date());//现在日期
		if (deviceAddress != null) {			
			SetBaseHeartValue =sharePrefenceUtils.getSpInteger("heart_baseValue");
			if (SetBaseHeartValue==0) {
				SetBaseHeartValue=90;
			}
			initAdapter(date);
		}
	}

	/**
	 * Maps a rate to zone 0..5 from its position between the base value and 220 minus age.
	 * Example: base 90, age 20 gives a span of 110; a rate of 150 gives 60*100/110 ≈ 54.5, so zone
	 * 1, while 190 gives ≈ 90.9, so zone 5. Rates below the base are zone 0, and a zero span gives
	 * an infinite or NaN percentage, which falls to zone 5.
	 */
	private int GetHeartStatus(float heartV){
		int temp=0;
		if (heartV-SetBaseHeartValue<0) {
			return 0;
		}
		float tempHeart = ((heartV-SetBaseHeartValue)*100)/(220-Age-SetBaseHeartValue);
		if (tempHeart<50) {
			temp=0;
		}else if (tempHeart>=50&&tempHeart<60) {
			temp=1;
		}else if (tempHeart>=60&&tempHeart<70) {
			temp=2;
		}else if (tempHeart>=70&&tempHeart<80) {
			temp=3;
		}else if (tempHeart>=80&&tempHeart<90) {
			temp=4;
		}else {
			temp=5;
		}
		return temp;
	}
	
	/**
	 * 读取所选日期的心率，计算图表数据和各区间占比
	 */
	void initAdapter(String date) {
		// Fresh arrays on every call keep the previous day's samples, zone counts and points out
		// of the new day.
		state = new int[144];
		bottomRanges = new float[6];
		hearts = new ArrayList<Float>();
		dayHearts = new int[8640];
		heartmap = heartRateDao.findSomeDayHeartData(deviceAddress,date);//获取到所选的这天的心率
		ArrayList<HeartData> heartDataPlu= heartRateDao.findSomeDayHeartDataPlus(deviceAddress, date);//获取到plus的心率
		int[] heartIndex;
		for (HeartData data : heartDataPlu) {
			String time = data.getTime();
			// The record's 12 values land in slots timeInt..timeInt+11; a later record covering
			// the same slots overwrites them.
			int timeInt = DateUtil.get10Scount(time);
			 heartIndex = data.getHeartRate();
			 for (int j = 0; j < 12; j++) {
				 dayHearts[timeInt+j]=heartIndex[j];
			}
		}
		float heartSumV = 0;
		float heartSumN = 0;
        for (int i = 0; i < 8640; i++) {//一部分值是0
        	// Each multiple of 60 closes the previous block, so i=60 turns slots 0-59 into point 0
        	// and state[0].
        	if (i!=0&&i%60==0) {//每十分钟取一次平均数
        		// Zeros add nothing to the sum and are not counted, so the average covers real
        		// readings only: 30 slots at 80 plus 30 zeros give 2400/30 = 80. A block with no
        		// readings becomes a point at 0.
        		if (heartSumN!=0) {
                    hearts.add(heartSumV/heartSumN);
                    state[i/60-1] = GetHeartStatus(heartSumV/heartSumN);
				}else {
					hearts.add(0f);
				}
        		heartSumV =0;
        		heartSumN =0;
			}
        	if (dayHearts[i]!=0) {
        		heartSumN ++;//有效心率个数

        		int rangeIndex = GetHeartStatus(dayHearts[i]);
        		bottomRanges[rangeIndex]++;
			}
        	heartSumV += dayHearts[i];
		}
        // The loop never reaches i=8640, so the last block (slots 8580-8639) is closed here;
        // hearts always ends with 144 entries.
        if (heartSumN!=0) {
            hearts.add(heartSumV/heartSumN);
            state[143] = GetHeartStatus(heartSumV/heartSumN);
        }else {
            hearts.add(0f);
        }
        // The chart must be rebuilt before the bars, and both read the arrays just filled.
        initLineChartView();
        setProress();//每个范围心率所占大致的百分比
	}

	private void initView() {
		// The add order below fixes the bitmap for each zone index.
		heartMap = new ArrayList<Bitmap>();
		Bitmap defaultHeart = BitmapFactory.decodeResource(getResources(), R.drawable.heart_static);
		Bitmap heartNormal = BitmapFactory.decodeResource(getResources(), R.drawable.heart_reshen);
		Bitmap heartFat= BitmapFactory.decodeResource(getResources(), R.drawable.heart_ranzhi);
		Bitmap heartBurn = BitmapFactory.decodeResource(getResources(), R.drawable.heart_youyang);
		Bitmap heartWu = BitmapFactory.decodeResource(getResources(), R.drawable.heart_wuyang);
		Bitmap heartXue = BitmapFactory.decodeResource(getResources(), R.drawable.heart_jilie);
		heartMap.add(defaultHeart);
		heartMap.add(heartNormal);
		heartMap.add(heartFat);
		heartMap.add(heartBurn);
		heartMap.add(heartWu);
		heartMap.add(heartXue);
	    titleView = (MyTitleView) findViewById(R.id.myTitleView_heart);
	    titleView.setRightListener(this);
	    Drawable drawable = getResources().getDrawable(R.drawable.back_white);
	    titleView.setTitleLeftDrawable(drawable);
	    lineChartView = (LineChartView) findViewById(R.id.heart_list_linechartView);
	    // Drawn once with the initial empty hearts list, so the null state array is not read until
	    // initAdapter fills both.
	    initLineChartView();
	    tv_date = (TextView) findViewById(R.id.textView_home_date);
	    nowDay = DateUtil.getformatDay(new Date());
		findViewById(R.id.imageView_home_left).setOnClickListener(this);
		iv_pro =(ImageView) findViewById(R.id.imageView_home_right);
		iv_pro.setOnClickListener(this);
		progressBar1 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar1);
		progressBar2 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_ranzhi);
		progressBar3 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_youyang);
		progressBar4 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_wending);
		progressBar5 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_wuyang);
		progressBar6 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_jilie);
		tv_range1 = (TextView) findViewById(R.id.textView_range_jingtai);
		tv_range2 = (TextView) findViewById(R.id.textView_range_ranzhi);
		tv_range3 = (TextView) findViewById(R.id.textView_range_youyang);
		tv_range4 = (TextView) findViewById(R.id.textView_range_wending);
		tv_range5 = (TextView) findViewById(R.id.textView_range_wuyang);
		tv_range6 = (TextView) findViewById(R.id.textView_range_jilie);
		// Needs tv_date and iv_pro to be bound first; it disables the forward arrow because the
		// start date is today.
		checkDate();
		// When connected, data is drawn only after the reply chain reaches the base value;
		// otherwise stored data is drawn at once.
		if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()) {
			getBaseInfo();
		}else {
			initData();
		}
	}
	
    /**
     * Page offset sent with each history request; it grows by one per continuation reply, and -1
     * marks the sync as stopped.
     */
    private int sendDay = 0;
	/** 
	 * startSycHeartData:(同步心率数据)<br/> 
	 */
	private void startSycHeartData() {
		if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();	
			}
			// Requests one history page for offset sendDay; replies arrive in BroastRecevice.
			HomeActivity.mDevice.sendData(SendData.getHeartPlusHistory(sendDay));
		}	
	}
	
	private void getBaseHeartValue(){
		if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			HomeActivity.mDevice.sendData(SendData.getBaseHeartValue());
		}
	}
	
	private void getBaseInfo(){
		if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			HomeActivity.mDevice.sendData(SendData.getPersonalInformation());
		}
	}
    
	private void registerFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
		receiver = new BroastRecevice();
		registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Handles replies by their first byte: 0x42 sets the age and asks for the base value, 0x6D
	 * stores it, redraws and starts the history sync, and 0x2F carries history records.
	 */
	class BroastRecevice extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			byte[] data = intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
			if ("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE".equals(action) &&data!=null) {
				if (data[0]==0x2F) {
					// 0xFF in byte 1 ends the sync; the day is drawn again with the new records.
					if (data[1]==(byte)0xFF) {
						sycHeartProgressDialog.dismiss();
						initAdapter(nowDay);
						return;
					}else if (data[1]==(byte)0x64) {
						if (sendDay==-1) {
							return;
						}
						sendDay++;
						startSycHeartData();
					}
					// Date comes from bytes 2-4 and time from bytes 5-6; bytes 7-18 hold the 12
					// rate values.
					String date = ResolveData.getDate(data[2],data[3],data[4]);
					String time = ResolveData.getHeartTime(data[5],data[6],(byte)0);
					// heartData is one shared object refilled for every packet, so its values are
					// only valid until the next reply.
					heartData.setAddress(deviceAddress);
					heartData.setTime(time);
					heartData.setDate(date);
					int[] heartS = new int[12];
					for (int i = 0; i < 12; i++) {
						heartS[i] = ResolveData.getLowValue(data[i+7]);
					}
					heartData.setHeartRate(heartS);
					heartData.setRateIndex("d");
					// A record already stored means older pages are already stored too, so paging
					// stops (sendDay -1) and the day is redrawn.
					if (heartRateDao.isExistData(heartData)) {
						sycHeartProgressDialog.dismiss();
						sendDay = -1;
						initAdapter(nowDay);
						return;
					}
					heartRateDao.insertHeartData(heartData);
				} else if (data[0]==0x6D) {
					// The stored value is read back through initData, so it must be written before
					// that call.
					sharePrefenceUtils.setSpInteger("heart_baseValue", ResolveData.getLowValue(data[1]));
					initData();
					startSycHeartData();
				}else if (data[0]==0x42) {//个人信息
					Age = ResolveData.getLowValue(data[2]);
					// An age of 0 from the band is replaced by 20, matching the default used for a
					// missing birthday.
					if (Age==0) {
						Age = 20;
					}
					getBaseHeartValue();//获取基础心率
				}
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void rightOnclick() {
		showMoreDialog();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_more_cancel:
			setBaseValuedialog.dismiss();
			break;
		// Only a non-empty all-digit entry is sent; the band's value is not stored locally here
		// and only comes back through a later 0x6D reply.
		case R.id.button_more_confim:
			setBaseValuedialog.dismiss();
			if (!TextUtils.isEmpty(ed.getText().toString())) {
				Pattern pattern = Pattern.compile("[0-9]*"); 
				if (pattern.matcher(ed.getText().toString()).matches()) {
					int baseValue=Integer.valueOf(ed.getText().toString());
					if (HomeActivity.mDevice!=null) {						
						HomeActivity.mDevice.sendData(SendData.setBaseHeartValue(baseValue));
					}
				}
			}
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
	
	/**
	 * Reloads data for the new date, then updates the label and the forward arrow's enabled state.
	 */
	private void changeDate(int day) {
		if (day==NextDay) {
			nowDay = DateUtil.getNextDay(nowDay);
		}else {
			nowDay = DateUtil.getYesterday(nowDay);
		}	
		initAdapter(nowDay);
		checkDate();
	}
	
	private void checkDate(){
		// The forward arrow is disabled on today, so the date cannot move past the current day.
		if (nowDay.equals(DateUtil.getformatDay(new Date()))) {
			tv_date.setText("今天");
			iv_pro.setEnabled(false);
		}else {
			iv_pro.setEnabled(true);
			tv_date.setText(nowDay);
		}
	}

	/**
	 * The full viewport spans points 0-143 and rates 0-220, and only the first third is shown: dx
	 * = 143/3 ≈ 47.7, about the first eight hours, with horizontal scrolling for the rest.
	 */
	private void initLineChartView() {
		// 生成数据
		generateData();
		// 给视口一个初始值
		 viewport = new Viewport(lineChartView.getMaximumViewport());
		 viewport.bottom = 0;
		 viewport.top = 220;
		 viewport.left = 0;
		 viewport.right = 143;
		 // 禁止上下滑动
		 lineChartView.setZoomType(ZoomType.HORIZONTAL);
		// 最大的值进行缩放
		 lineChartView.setMaxZoom(5);
		 // With automatic calculation off, the fixed viewport below is kept when new data is set.
		 lineChartView.setViewportCalculationEnabled(false);
		 lineChartView.setMaximumViewport(viewport);// 设置动态视口允许更改的最大值
		 dx = viewport.width() / 3;
		 viewport.right = dx;
		 lineChartView.setCurrentViewport(viewport, false);// 设置当前大的视口
		 lineChartView.setHasLableRect();
	}
	
	
	private void generateData() {
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		List<AxisValue> AxisValues = new ArrayList<AxisValue>();
		List<AxisValue> finalY = new ArrayList<AxisValue>();
		// The Y axis gets labels 50, 100, 150 and 200.
		for (int i = 1; i < 5; i++) {
			AxisValue axisValue = new AxisValue(i*50).setLabel((i*50+"").toCharArray());
			finalY.add(axisValue);
		}
		for (int i = 0; i < 144; i++) {
			// Every sixth point gets a label i/6, so 24 labels from 0 to 23 at one-hour steps.
			if (i%6==0) {
				AxisValue axisValue = new AxisValue(i).setLabel((i/6+"").toCharArray());
				AxisValues.add(axisValue);
			}
		}
		for (int i = 0; i < hearts.size(); i++) {
			// Each point carries its zone from state, which JSTYLE_PLUS uses together with
			// heartMap to choose the marker.
			values.add(new PointValue(i, hearts.get(i)).setRangeState(state[i]));
		}
		Line line = new Line(values);
		line.setColor(Utils.COLOR_BLUE);
		line.setShape(ValueShape.JSTYLE_PLUS,heartMap);
		// Connecting lines are turned off, so only the markers are drawn.
		line.setHasLines(false);
		line.setStrokeWidth(1);
		lines.add(line);
		data = new LineChartData(lines);
		
		Axis axisX = new Axis();
		axisX.setHasLeftLines(false);
		Axis axisY = new Axis();
		axisY.setHasLeftLines(false);
		axisY.setValues(finalY);
		axisY.setTextColor(Color.WHITE);
		axisX.setTextColor(Color.WHITE);
		axisX.setValues(AxisValues);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		lineChartView.setLineChartData(data);
	}

	/** 
	 * setProress:(显示各心率区间所占的百分比)<br/> 
	 */
	private void setProress() {
		// Percentages are taken from raw slot counts, not from the averaged points. Example:
		// counts 30, 10, 0, 0, 0, 10 give a total of 50, so 60, 20, 0, 0, 0 and 20.
		float totalH = 0;
		for (int i = 0; i < 6; i++) {
			totalH+=bottomRanges[i];//所有存储的心率数
		}
		if (totalH!=0) {
			float hearts1 = bottomRanges[0]/totalH*100;
			float hearts2 = bottomRanges[1]/totalH*100;
			float hearts3 = bottomRanges[2]/totalH*100;
			float hearts4 = bottomRanges[3]/totalH*100;
			float hearts5 = bottomRanges[4]/totalH*100;
			float hearts6 = bottomRanges[5]/totalH*100;
			// The texts show the value from Tools.getBigDecimal with argument 1, while the bars
			// get the unrounded percentage.
			ArrayList<BigDecimal> tempRange = new ArrayList<BigDecimal>();
			BigDecimal bigDecimal = Tools.getBigDecimal(hearts1,1);
			tempRange.add(bigDecimal);
			BigDecimal bigDecimal2 = Tools.getBigDecimal(hearts2,1);
			tempRange.add(bigDecimal2);
			BigDecimal bigDecimal3 = Tools.getBigDecimal(hearts3,1);
			tempRange.add(bigDecimal3);
			BigDecimal bigDecimal4 = Tools.getBigDecimal(hearts4,1);
			tempRange.add(bigDecimal4);
			BigDecimal bigDecimal5 = Tools.getBigDecimal(hearts5,1);
			tempRange.add(bigDecimal5);
			BigDecimal bigDecimal6 = Tools.getBigDecimal(hearts6,1);
			tempRange.add(bigDecimal6);
			tv_range1.setText(""+String.valueOf(tempRange.get(0)));
			progressBar1.setProgress(hearts1);
			progressBar2.setProgress(hearts2);
			tv_range2.setText(""+String.valueOf(tempRange.get(1)));
			progressBar3.setProgress(hearts3);
			tv_range3.setText(""+String.valueOf(tempRange.get(2)));
			progressBar4.setProgress(hearts4);
			tv_range4.setText(""+String.valueOf(tempRange.get(3)));
			progressBar5.setProgress(hearts5);
			tv_range5.setText(""+String.valueOf(tempRange.get(4)));
			progressBar6.setProgress(hearts6);
			tv_range6.setText(""+String.valueOf(tempRange.get(5)));
		}else {
			// With no readings, every zone shows 0 and no division by the total takes place.
			tv_range1.setText("0");
			progressBar1.setProgress(0);
			progressBar2.setProgress(0);
			tv_range2.setText("0");
			progressBar3.setProgress(0);
			tv_range3.setText("0");
			progressBar4.setProgress(0);
			tv_range4.setText("0");
			progressBar5.setProgress(0);
			tv_range5.setText("0");
			progressBar6.setProgress(0);
			tv_range6.setText("0");
		}
	}
	
	private void showMoreDialog(){
        // A new dialog is built on each open, and ed is rebound to its field, which onClick reads
        // on confirm.
        setBaseValuedialog = TipsDialog.creatTipsDialog(HeartPlusHistoryActivity.this, R.layout.dialog_setbase_heart);
        setBaseValuedialog.findViewById(R.id.button_more_cancel).setOnClickListener(HeartPlusHistoryActivity.this);
        setBaseValuedialog.findViewById(R.id.button_more_confim).setOnClickListener(HeartPlusHistoryActivity.this);
        ed =(EditText) setBaseValuedialog.findViewById(R.id.editText_goal_more);
        setBaseValuedialog.show();
	}
	
}
