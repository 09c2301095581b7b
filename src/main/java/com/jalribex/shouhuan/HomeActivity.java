/*
 * Drives the home screen of a bracelet app: it connects to a BLE bracelet through BraceletDevice,
 * pulls stored activity and sleep records day by day, saves them through DbDao and SportDetailDao,
 * and draws them as 96-column charts with summary numbers. Device traffic arrives as broadcast
 * byte arrays handled by BroastRecevice, whose packets move a sync loop forward. refreshData
 * starts that loop, updateData and sendTotalData continue it, and sendNextDay ends it when the
 * shared day counter sendDay reaches zero. The shown day dayOfHome and the tab value showType
 * decide what findTodayData loads and which panel changeDisplay shows. onCreateView must run
 * first, because it assigns the static preferences object spr, the adapter, the daos and the
 * dialogs that the other methods use.
 */
package com.jalribex.shouhuan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.CicleProgress;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShareDialog;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used as the home page. It is its own listener for clicks, the title bar's left and
 * right buttons, pull-to-refresh and the share dialog's result, so these callbacks, the lifecycle
 * methods and the two inner listeners are its entry points.
 */
public class HomeActivity extends Fragment implements View.OnClickListener,
		MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener,
		SwipeRefreshLayout.OnRefreshListener, ShareDialog.shareFinishListener {

	private int lastType = -1;
	/**
	 * Message code that makes handler stop the refresh spinner; code 9 is handled separately as
	 * the connection timeout.
	 */
	static final int REFRESH_COMPLETE = 0X110;

	private MyTitleView titleView;
	private Button iv_pro;
	private Button iv_next;
	private TextView tv_date;
	private String dayOfHome;
	private Typeface typeFace;

	private TextView tv_cicleBottom;
	private TextView tv_cicleCenter;
	private ImageView iv_cicleTop;
	/**
	 * Y-axis labels of the sleep chart, placed at 60, 120 and 180 in this order by
	 * generateSleepChartData.
	 */
	private String[] sleepStrings = { "深睡", "浅睡", "清醒" };

	private TextView tv_step;
	private TextView tv_Distance;
	private TextView tv_caloire;
	private TextView tv_RunnningTime;
	private TextView tv_dataTips;
	private TextView tv_sleepDataTips;
	private TextView tv_goal;
	private TextView tv_sleepGoal;

	private TextView tv_deepSleep;
	private TextView tv_lightSleep;
	private TextView tv_totalSleep;

	private boolean isPhoneClock;
	private boolean isSmsClock;
	/**
	 * Static flag set outside this class to ask for a sync on the next resume.
	 */
	public static boolean isQQ;

	public String version;
	private int NEEDUPDATE = 15;
	private CicleProgress cicleProgress;
	private String lastSendDay;
	private TelephonyManager tm;

	private ViewFlipper viewFlipper;
	private ViewFlipper viewFlipper_top;
	private ColumnChartView columnChartViewSport;
	private ColumnChartView mColumnView;
	private RelativeLayout relativeLayoutSport;

	private SwipeRefreshLayout mSwipeLayout;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Single bracelet connection shared statically; it is created on demand by initDevice,
	 * enableConnect or the enable-confirm click, and released and nulled in onDestroy.
	 */
	public static BraceletDevice mDevice;
	private String deviceAddress;
	/**
	 * Preferences store, assigned only in onCreateView; it is static so that getSwitch can read
	 * it.
	 */
	private static SharePrefenceUtils spr;

	private BroastRecevice receiver;
	private MyPhoneListener phoneListener;
	private Dialog dialog;
	private ProgressDialog progressDialog;

	private DbDao dbDao;
	private int count;
	/**
	 * Buffer of raw detail packets for one day: cleared when a packet with index 0 arrives and
	 * resolved when index 95 arrives.
	 */
	private ArrayList<byte[]> datas;

	/**
	 * Day summary assembled from two 0x07 packets; sendTotalData recreates it before each totals
	 * request.
	 */
	public SportData totalData;
	private static Runnable runnable;
	private RelativeLayout rl_home_top;
	private ImageView bt_share;
	protected Bitmap bmp;
	private Bitmap overlay;
	private BitmapDrawable bgbitMAP;
	private Button home_sleep;
	private Button home_sport;
	private int j;
	private String token;
	private String openId;
	private boolean isQQhealth;
	private SportDetailDao detailDao;
	private int totalStep;
	/**
	 * How many days back the current sync request targets; getSendDate sets it and sendNextDay
	 * decrements it, and the sync stops at 0.
	 */
	private int sendDay = 29;
	private String qq = "QQ";
	private String DEVICE_MAC = "address";
	private String LASTDAY = "lastDay";
	private String spName = "jstyle_userinfo";
	private String TOKEN = "token";
	private String OPENID = "openid";

	private static String SP_QQ = "jstyle_qq";
	private static String SP_WECHART = "jstyle_wechart";

	private String SP_PHONE = "jstyle_phone";
	private String SP_SMS = "jstyle_sms";
	private String SP_TOSLEEP = "jstyle_toSleep";
	/**
	 * Tab values stored in showType and matched by changeDisplay, showTodayData and findTodayData;
	 * getSwitch reuses TYPE_ACTIVITY to pick the first switch.
	 */
	private static final int TYPE_ACTIVITY = 0;
	private static final int TYPE_SLEEP = 1;
	private static final int TYPE_HEART = 2;

	private int showType;
	private RadioButton rb_heart;
	private TextView tv_bpm;
	private Button bt_startHeart;
	private Button bt_toHeartHistory;
	/**
	 * The UI's view of whether real-time heart measuring is on: startRealHeart toggles it, heart
	 * packets set it true and a disconnect sets it false.
	 */
	private boolean isEnableHeart;

	private TimerTask task;

	/**
	 * Connection timeout timer; whether it is null tells the disconnect branch if an attempt was
	 * still pending.
	 */
	private Timer timer;

	/**
	 * Returns the first switch for TYPE_ACTIVITY and the second switch for every other type. It
	 * reads the static spr, so it throws NullPointerException if called before any onCreateView
	 * has run.
	 */
	public static boolean getSwitch(int type) {
		if (type == TYPE_ACTIVITY) {
			return spr.getSpBoolean(SP_QQ);
		} else {
			return spr.getSpBoolean(SP_WECHART);
		}
	}

	/**
	 * Inflates the layout, then finishes the host activity with a toast if the system has no
	 * Bluetooth manager or adapter; in that case nothing else is initialised. Otherwise the order
	 * matters: spr must exist before initToken, the daos and deviceAddress must exist before
	 * initDevice and findTodayData, and progressDialog must exist before initDevice, which may
	 * show it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
        	Toast.makeText(getActivity(), getResources().getString(R.string.ble_not_supported),Toast.LENGTH_LONG).show();
        	getActivity().finish();
        }else{
        	
        	mBluetoothAdapter = bluetoothManager.getAdapter();
        	if(mBluetoothAdapter == null){
        		 Toast.makeText(getActivity(), getResources().getString(R.string.ble_not_supported),Toast.LENGTH_LONG).show();
        		 getActivity().finish();
        	}else{
        		
        		spr = new SharePrefenceUtils(getActivity(), spName);
        		initToken();
        		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        		phoneListener = new MyPhoneListener();
        		// Call-state changes reach MyPhoneListener from here until onDestroy stops
        		// listening.
        		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        		initView(view);
        		detailDao = new SportDetailDao(getActivity());
        		dbDao = new DbDao(getActivity());
        		deviceAddress = spr.getSpString(DEVICE_MAC);
        		registerFilter();
        		progressDialog = new ProgressDialog(getActivity());
        		progressDialog.setMessage(getResources().getString(R.string.connectting));
        		progressDialog.setCancelable(false);
        		
        		// initDevice rereads the stored device settings and starts a connection if needed;
        		// findTodayData then draws the day held in dayOfHome, which initView set to today.
        		initDevice();
        		findTodayData();
        	}
        }
		return view;
	}

	
	/**
	 * Loads the day summary for dayOfHome and the per-interval records to chart. On the sleep tab
	 * the records form a noon-to-noon window: entries of dayOfHome at or after 12:00, then entries
	 * of the next day before 12:00, which matches the 12 to 11 hour labels of the sleep chart.
	 * Other tabs chart the records of dayOfHome alone. The text totals are updated only on the
	 * activity tab, and calorie is multiplied by 100 because displayTextData divides it by 100.
	 */
	private void findTodayData() {
		SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
		ArrayList<SportData> sleepData = new ArrayList<SportData>();
		if(showType == TYPE_SLEEP){
			ArrayList<SportData> datas = dbDao.queryData(deviceAddress, dayOfHome);
			ArrayList<SportData> data2 = dbDao.queryData(deviceAddress, DateUtil.getNextDay(dayOfHome));
			
			for (SportData sportData : datas) {
				String time = sportData.getTime_bucket();
				// Date.compareTo returns -1, 0 or 1, so != -1 keeps times equal to or later than
				// 12:00; for example 12:00 and 23:45 are kept and 11:45 is not.
				if(DateUtil.getTimeDate(time).compareTo(DateUtil.getTimeDate("12:00"))!=-1){
					sleepData.add(sportData);
				}
			}
			
			for (SportData sportData : data2) {
				String time = sportData.getTime_bucket();
				if(DateUtil.getTimeDate(time).before(DateUtil.getTimeDate("12:00"))){
					sleepData.add(sportData);	
				}
			}
		}else{
			sleepData = dbDao.queryData(deviceAddress, dayOfHome);
			
		}
		showSportView(sleepData);
		if(showType == TYPE_ACTIVITY)
		displayTextData(data.getSteps(), data.getCalorie() * 100, data.getTime(), data.getDistance());
	}

	/**
	 * The sleep tab builds and sets its chart inside generateSleepChartData. Any other tab first
	 * fixes the activity chart viewport to a 2000-step ceiling and then sets the generated data.
	 */
	private void showSportView(ArrayList<SportData> sportDatas) {
		if(showType ==TYPE_SLEEP){
			generateSleepChartData(sportDatas);
		}else{
		initLineChartView(columnChartViewSport, 2000);
		ColumnChartData data = generateLineChartData(sportDatas);
			columnChartViewSport.setColumnChartData(data);
		}
	}

	/**
	 * Fixes the viewport to x from 0 to 96, one column per 15 minutes of 24 hours, and y from 0 to
	 * top. It turns off automatic viewport calculation so the chart keeps this range instead of
	 * fitting the data. Columns are capped at 180 or 2000 before drawing, which keeps them under
	 * the tops of 190 and 2000 that the callers pass.
	 */
	private void initLineChartView(ColumnChartView columnChartView,float top) {
		Viewport viewport = new Viewport(columnChartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = top;
		viewport.right = 24*4;
		columnChartView.setViewportCalculationEnabled(false);
		columnChartView.setMaximumViewport(viewport);
		columnChartView.setCurrentViewport(viewport, false);
	}

	/**
	 * Builds the 96 sleep columns by list position, not by each record's time: record i becomes
	 * column i, and positions past the end of the list get 0. While building, it sums deep and
	 * light sleep, then fills the centre text, the progress ring and the three duration texts. The
	 * sums are treated as minutes, multiplied by 60 before Tools.sec2Time and divided by 60 for
	 * the centre value. Example: deep 120 and light 300 give 420, so the centre shows 7.0 and the
	 * ring gets 120/420.
	 */
	private void generateSleepChartData(ArrayList<SportData> sportDatas) {
		int numColumns = 24 * 4;
		int totaldeepSleep = 0;
		int totalLightSleep = 0;
		tv_sleepDataTips.setVisibility(View.VISIBLE);
		List<Column> columns = new ArrayList<Column>();
		List<ColumnValue> values;
		SportData data;
		ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
		ArrayList<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		for (int i = 0; i < numColumns; ++i) {
			values = new ArrayList<ColumnValue>();
			// Every fourth column gets an hour label. Worked: i=0 gives 12, i=44 gives 23, i=48
			// gives 12+12-24=0 and i=92 gives 11, because i/48*24 subtracts 24 only in the second
			// half.
			if (i % 4 == 0) {
				// hours from 12:00 of the day to 12:00 of the next day
				axisValues.add(new AxisValue(i).setLabel(((12+i/4-i/48*24)	+ "").toCharArray()));
			}
			if (sportDatas != null && sportDatas.size() != 0) {
				if(i < sportDatas.size()){
				data = sportDatas.get(i);
				// A null entry skips the rest of the loop body, so no column is added for it and
				// the later columns shift one place left.
				if (data == null) {
					continue;
				}
				totaldeepSleep += data.getDeepSleep();
				totalLightSleep += data.getLightSleep();
				int sleepQulity = data.getSleepQuilty();
				// Quality above 180 is capped so it stays within the 190-high viewport and the top
				// label at 180.
				if(sleepQulity>180){
					sleepQulity = 180;
				}
				values.add(new ColumnValue(sleepQulity, getResources().getColor(
						R.color.Home_sleepcolumn_color)));
				
				}
				else{
					values.add(new ColumnValue(0, getResources().getColor(
							R.color.Home_sleepcolumn_color)));
				}
			} else {
				values.add(new ColumnValue(0, getResources().getColor(
						R.color.Home_sleepcolumn_color)));

			}
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		ColumnChartData data2 = new ColumnChartData(columns);

		Axis axisX = new Axis();

		/**
		 * X轴说明文字
		 */
		axisX.setValues(axisValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));

		Axis axisY = new Axis().setHasLines(true);
		// Labels at 60, 120 and 180 take sleepStrings in order.
		for (int i = 1; i < 4; i++) {
			axisValuesY.add(new AxisValue(i * 60).setLabel(sleepStrings[i - 1]
					.toCharArray()));
		}
		axisY.setValues(axisValuesY);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));

		data2.setAxisXBottom(axisX);
		data2.setAxisYLeft(axisY);
		mColumnView.setColumnChartData(data2);
		float sleep = totaldeepSleep + totalLightSleep;
		// Any recorded sleep hides the no-data hint shown at the start.
		if(sleep!=0){
			tv_sleepDataTips.setVisibility(View.INVISIBLE);
		}
		float sleepTime = sleep/60;
		tv_cicleCenter.setText(sleepTime+"");
		float p = 0;
		String progressS = "";
		// p is the deep share of total sleep. It stays 0 when there is no sleep, which avoids
		// dividing by zero.
		if(sleep != 0){
			p = (float) totaldeepSleep/sleep;
		}
		if(p == 0){
			progressS = "0";
		}else if(p == 1){
			progressS = "100";
		}
		else{
			// Takes the first two decimals as a percentage. The appended 0 keeps a one-decimal
			// value long enough to cut: 0.5 becomes 0.50 and gives 50, and 0.375 becomes 0.3750
			// and gives 37. p values of exactly 0 and 1 are handled above because their strings
			// have no two-digit fraction to cut.
			progressS = (new BigDecimal(String.valueOf(p)).toPlainString() + "0").substring(2, 4);
		}
		initLineChartView(mColumnView, 190);
		cicleProgress.startAnim(p);
		// The cast applies to sleep before the multiplication; sleep is a whole number of minutes,
		// so nothing is lost.
		tv_totalSleep.setText(Tools.sec2Time((int) sleep*60));
		String deep = Tools.sec2Time(totaldeepSleep*60);
		String light = Tools.sec2Time(totalLightSleep*60);
		tv_deepSleep.setText(deep);
		tv_lightSleep.setText(light);
		tv_sleepGoal.setText(progressS);
	}

	/**
	 * Builds up to 96 step columns, one per list position, each capped at 2000 to match the
	 * viewport. Unlike the sleep chart, the loop stops at the end of a non-empty list. A list of
	 * 40 records gives 40 columns with labels for hours 0 to 10, because the label for column 40
	 * is added before the loop stops. An empty or null list gives 96 zero columns. The no-data
	 * hint is shown first and hidden as soon as a non-zero step value is seen.
	 */
	private ColumnChartData generateLineChartData(ArrayList<SportData> sportDatas) {
		tv_dataTips.setVisibility(View.VISIBLE);
		int numColumns = 24 * 4;
		List<Column> columns = new ArrayList<Column>();
		List<ColumnValue> values;
		SportData data;

		ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < numColumns; ++i) {
			values = new ArrayList<ColumnValue>();
			if (i % 4 == 0) {
				axisValues.add(new AxisValue(i).setLabel((i / 4 + "")
						.toCharArray()));
			}
			if (sportDatas != null && sportDatas.size() != 0) {
				if(i>=sportDatas.size()){
					break;
				}
				data = sportDatas.get(i);
				int step = 0;
				if (data != null && data.getSteps() != 0) {
					step = data.getSteps();
					tv_dataTips.setVisibility(View.INVISIBLE);
				}
				if(step>2000){
					step =2000;
				}
				values.add(new ColumnValue(step, getResources().getColor(
						R.color.Home_activitychart_color)));
			} else {
				values.add(new ColumnValue(0, getResources().getColor(
						R.color.Home_activitychart_color)));

			}
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);

		}

		ArrayList<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		// Y labels every 400 steps, from 400 to 2000.
		for (int i = 1; i < 6; i++) {
			axisValuesY.add(new AxisValue(i * 400).setLabel(((i * 400) + "")
					.toCharArray()));
		}

		ColumnChartData data2 = new ColumnChartData(columns);

		Axis axisX = new Axis();

		axisX.setValues(axisValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));

		Axis axisY = new Axis().setHasLines(true).setValues(axisValuesY);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));

		data2.setAxisXBottom(axisX);
		data2.setAxisYLeft(axisY);
		return data2;
	}

	/**
	 * Bound to the looper of the thread that constructed the fragment, so the timer thread's
	 * message 9 is handled there. REFRESH_COMPLETE ends the spinner. Message 9, sent by the
	 * connection timeout, dismisses the dialog, drops the pending connection and shows a
	 * disconnect toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				mSwipeLayout.setRefreshing(false);
				break;

			default:
				break;
			}
			
			
			
			if(msg.what == 9){
				progressDialog.dismiss();
				if(mDevice!=null){
					mDevice.disconnectedDevice();
				}
				Toast.makeText(getActivity(), getResources().getString(R.string.disonnected), Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Each time the fragment becomes visible again, it rechecks the connection, resets the shown
	 * day to today, updates the date bar and reloads data.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden == false){
			initDevice();
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
		}
		
	}
	/**
	 * Refreshes the display, rereads the stored device settings, then takes one connection step.
	 * If Bluetooth is off, it asks to enable it. If no device is stored, it shows the unconnected
	 * icon. If a BraceletDevice exists but is disconnected, it reconnects it; if none exists, it
	 * creates one; both paths show the progress dialog and start the 25-second timeout. If already
	 * connected, it shows the connected icon. The isShowing checks keep a second attempt from
	 * starting while one is in progress.
	 */
	private void initDevice() {
		changeDisplay();
			deviceAddress = spr.getSpString(DEVICE_MAC);
			lastSendDay = spr.getSpString(LASTDAY);
			isPhoneClock = spr.getSpBoolean(SP_PHONE);
			isSmsClock = spr.getSpBoolean(SP_SMS);
			if (mBluetoothAdapter.isEnabled() == false) {
				enableBluetooth();
			} else if (deviceAddress == null) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(drawable);

			} else {
				if (mDevice != null) {
					if (mDevice.isConnected() == false) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.home_bluetooth);
						titleView.setTitleRightDrawable(drawable);
						if (progressDialog.isShowing() == false) {
							progressDialog.show();
							mDevice.connected(deviceAddress);
							startConntDialog();
						}
					} else {
						Drawable drawable = null;
							drawable = getResources().getDrawable(
									R.drawable.home_bluetooth_connected);
							titleView.setTitleRightDrawable(drawable);
						// Tools.isChanged is used up here: it is cleared and the bracelet time is
						// sent once, 500 ms later.
						if (Tools.isChanged) {
							Tools.isChanged = false;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									sendTime();
								}
							}, 500);
						}
					}
				} else {
					if (progressDialog.isShowing() == false) {
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity(),
								deviceAddress);
						startConntDialog();
					}
				}
			}
	}

	/**
	 * Public entry that starts a sync with the spinner shown, but only when a bracelet is
	 * connected; otherwise it does nothing.
	 */
	public void refreshQQ() {
		if (mDevice != null && mDevice.isConnected()) {
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}
	}

	/**
	 * A pending isQQ request starts a sync here. The flag is cleared only when a connected
	 * bracelet lets the sync start; otherwise it waits for a later resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isQQ) {
			if (mDevice != null && mDevice.isConnected()) {
				mSwipeLayout.setRefreshing(true);
				refreshData();
				isQQ = false;
			}
		}
	}

	/**
	 * Starts a 25-second timeout for a connection attempt. If the progress dialog is still up when
	 * it fires, the attempt counts as failed: the dialog is dismissed and message 9 is posted to
	 * handler. The onDescriptorWrite and disconnect broadcasts cancel and null the timer.
	 */
	private void startConntDialog() {
		timer = new Timer();
		task = new TimerTask() {

			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					handler.sendEmptyMessage(9);
				}
			}
		};
		timer.schedule(task, 25 * 1000);
	}

	/**
	 * If a token is stored, fetches the matching openid through NetUtils on a background thread
	 * and stores it, replacing the openid read here. A JSONException, such as a reply without
	 * openid, is only printed.
	 */
	private void initToken() {
		token = spr.getSpString(TOKEN);
		openId = spr.getSpString(OPENID);
		if (token != null) {
			new Thread() {
				public void run() {
					JSONObject jsonObject;
					try {
						jsonObject = NetUtils.getQQopenID(token);
						if (jsonObject != null) {
							String openid = jsonObject.getString("openid");
							openId = openid;
							spr.setSpString(OPENID, openId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

	}

	/**
	 * Returns how many days back the sync should start. With no saved day for this device it
	 * returns 29; otherwise it returns the whole days from the last element of getSaveDate to now,
	 * clamped to 0..29. Example: a last save 3 days and 5 hours ago gives 3. A date that fails to
	 * parse gives 0, so only the current day is fetched.
	 */
	private int getSendDate() {
		int sendDay;
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		if (saveTime.size() == 0) {
			sendDay = 29;
		} else {
			sendDay = 0;
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get(saveTime.size() - 1);
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				long day = 0;
				day = (now - lastL) / (1000 * 60 * 60 * 24);
				if (day > 29) {
					day = 29;
				} else if (day < 0) {
					day = 0;
				}
				sendDay = (int) day;

			} catch (Exception e) {
			sendDay = 0;
			}
		}
		return sendDay;
	}

	/**
	 * One receiver gets incoming SMS and the BLE service's data, connection, service-discovery and
	 * descriptor-write broadcasts; onDestroy unregisters it.
	 */
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");

		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");

		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Looks up every view, applies the bundled font to the number texts, wires the click, refresh
	 * and tab listeners, sets dayOfHome to today and fills the date bar. It must run before
	 * initDevice and findTodayData, which write to these views.
	 */
	private void initView(View view) {
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fangzheng.ttf");
		tv_cicleBottom = (TextView) view.findViewById(R.id.textView_cicleBottom);
		tv_cicleCenter = (TextView) view.findViewById(R.id.textView_cicleCenter);
		iv_cicleTop = (ImageView) view.findViewById(R.id.textView_cicleTop);

		tv_caloire = (TextView) view.findViewById(R.id.textView_j055_calorie);
		tv_Distance = (TextView) view.findViewById(R.id.textView_j055_distance);
		tv_RunnningTime = (TextView) view.findViewById(R.id.textView_j055_time);
		tv_step = (TextView) view.findViewById(R.id.textView_j055_steps);
		tv_goal = (TextView) view.findViewById(R.id.textView_j055_goal);
		tv_sleepGoal = (TextView) view.findViewById(R.id.textView_sleep_goal);
		setTextTypeface(tv_cicleCenter);
		setTextTypeface(tv_step);
		setTextTypeface(tv_goal);
		setTextTypeface(tv_caloire);
		setTextTypeface(tv_Distance);
		setTextTypeface(tv_RunnningTime);
		setTextTypeface(tv_sleepGoal);

		datas = new ArrayList<byte[]>();
		tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
		tv_sleepDataTips = (TextView) view.findViewById(R.id.tv_nosleepdata_tips);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
		viewFlipper.setInAnimation(getActivity(), R.anim.push_right_in);
		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myswipe);
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(this);

		iv_next = (Button) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (Button) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		// dayOfHome is today here, so the check below normally shows the today label and disables
		// the next-day button.
		dayOfHome = DateUtil.getformatDay(new Date());
		
		tv_deepSleep = (TextView) view.findViewById(R.id.textView_deepsleep_time);
		tv_lightSleep = (TextView) view.findViewById(R.id.textView_lightsleep_time);
		tv_totalSleep = (TextView) view.findViewById(R.id.textView_totalsleep_time);
		setTextTypeface(tv_deepSleep);
		setTextTypeface(tv_lightSleep);
		setTextTypeface(tv_totalSleep);
		
		columnChartViewSport = (ColumnChartView) view
				.findViewById(R.id.home_data_relativeLayout);
		columnChartViewSport.setZoomEnabled(false);
		mColumnView = (ColumnChartView) view.findViewById(R.id.home_data_sleep);

		String nowDate = DateUtil.getformatDay(new Date());
		if (nowDate.equals(dayOfHome)) {
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
		} else {
			iv_next.setEnabled(true);
			if(dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))){
				tv_date.setText(dayOfHome.substring(3));	
			}else{
				tv_date.setText(dayOfHome);			
			}
		}
		cicleProgress = (CicleProgress) view.findViewById(R.id.cicleProgress1);

		bt_share = (ImageView) view.findViewById(R.id.button_home_share);
		bt_share.setOnClickListener(this);
		
		rl_home_top = (RelativeLayout) view.findViewById(R.id.rl_home_top);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_home);
		rb_heart = (RadioButton) view.findViewById(R.id.rb_heart);
		// Choosing a tab only sets showType; changeDisplay then switches panels and reloads data
		// for that tab.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_sport:
					showType = TYPE_ACTIVITY;
					break;
				case R.id.rb_sleep:
					showType = TYPE_SLEEP;
					break;
				case R.id.rb_heart:
					showType = TYPE_HEART;
					break;

				default:
					break;
				}
				changeDisplay();
			}
		});
		
		view.findViewById(R.id.button_to_jdb018).setOnClickListener(this);
		view.findViewById(R.id.bt_b005_toheart).setOnClickListener(this);
		viewFlipper_top = (ViewFlipper) view.findViewById(R.id.viewFlipper_home_top);
		tv_bpm = (TextView) view.findViewById(R.id.textView_ciclebpm);
		setTextTypeface(tv_bpm);
		bt_startHeart = (Button) view.findViewById(R.id.bt_b018_startheart);
		bt_startHeart.setOnClickListener(this);
		bt_toHeartHistory = (Button) view.findViewById(R.id.bt_b018_tohearthistory);
		bt_toHeartHistory.setOnClickListener(this);
	}

	private void setTextTypeface(TextView textView) {
		textView.setTypeface(typeFace);
	}
	
	/**
	 * Shows the lower panel for showType through showTodayData, which also reloads data, then
	 * themes the header. The heart tab has three layouts chosen by the stored device_type: 5 keeps
	 * lower panel 2 and shows top panel 3; 2 shows top panel 2 and lower panel 3; any other value
	 * shows top panel 1 and lower panel 4. On the heart tab textColor stays 0 for the ring and
	 * centre texts.
	 */
	protected void changeDisplay() {
		showTodayData();
			int textColor = 0;
			switch (showType) {
			case TYPE_ACTIVITY:
				viewFlipper_top.setDisplayedChild(0);
				rl_home_top.setBackgroundResource(R.drawable.bg_home_activity);
				iv_cicleTop.setImageResource(R.drawable.home_cicle_activity);
				
				textColor = getResources().getColor(R.color.Home_activitychart_color);
				tv_cicleBottom.setText("步");
				break;
			case TYPE_SLEEP:
				viewFlipper_top.setDisplayedChild(0);
				rl_home_top.setBackgroundResource(R.drawable.bg_home_sleep);
				iv_cicleTop.setImageResource(R.drawable.home_cicle_sleep);
				
				textColor = getResources().getColor(R.color.Home_sleepchart_color);
				tv_cicleBottom.setText("时");
				break;
				
			case TYPE_HEART:
				if(spr.getSpInteger("device_type") == 5){
					rl_home_top.setBackgroundResource(R.drawable.bg_home_heart);
					ColorStateList csl = getResources().getColorStateList(R.drawable.tv_home_rb_selector);
					rb_heart.setTextColor(csl);
					viewFlipper_top.setDisplayedChild(3);
					rb_heart.setText("心率");
					tv_bpm.setTextColor(getResources().getColor(R.color.heart_history_hard_color));
				}else if(spr.getSpInteger("device_type") == 2){
					ColorStateList csl = getResources().getColorStateList(R.drawable.tv_home_rb_selector);
					rb_heart.setTextColor(csl);
					rl_home_top.setBackgroundResource(R.drawable.bg_hometop_b005);
					viewFlipper_top.setDisplayedChild(2);
					viewFlipper.setDisplayedChild(3);
					rb_heart.setText("心电");
				}else{
					ColorStateList csl = getResources().getColorStateList(R.drawable.tv_home_rbheart_selector);
					rb_heart.setTextColor(csl);
					rl_home_top.setBackgroundResource(R.drawable.bg_home_heart);
					viewFlipper.setDisplayedChild(4);
					viewFlipper_top.setDisplayedChild(1);
					rb_heart.setText("心率");
				}
				break;

			default:
				break;
			}
			tv_cicleCenter.setTextColor(textColor);
			tv_cicleBottom.setTextColor(textColor);
			cicleProgress.changeCicleColor(textColor);
		
	}

	/**
	 * Undoes onCreateView's registrations: the dialog, the SMS/BLE receiver and the call listener.
	 * When a device exists, pending handler messages are dropped before the static connection is
	 * closed and nulled, so a later initDevice creates a fresh BraceletDevice.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		if (tm != null) {
			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		if (mDevice != null) {
			handler.removeCallbacksAndMessages(null);
			mDevice.exitAll();
			mDevice = null;
		}
	}

	/**
	 * Handles the Bluetooth dialog, share, heart and navigation buttons. Moving a day back or
	 * forward reloads data, then changeDate updates the label. The next-day button is disabled on
	 * today, which keeps dayOfHome from moving past today.
	 */
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_enable_cancel:
				Toast.makeText(getActivity(), "蓝牙未开启，不能连接手环", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case R.id.button_enable_confim:
				dialog.dismiss();
				// enable() returns before the adapter is on; the one-second pause on this thread
				// gives the adapter time before the connection attempt below.
				mBluetoothAdapter.enable();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				if (deviceAddress != null) {
					if (mDevice != null) {
						if (mDevice.isConnected() == false) {
							progressDialog.show();
							mDevice.connected(deviceAddress);
							startConntDialog();
						}
					} else {
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity(), deviceAddress);
						startConntDialog();
					}

				}
				break;
			case R.id.button_home_share:
				// The share button is hidden while sharing; shareCancel or shareSuccess makes it
				// visible again.
				bt_share.setVisibility(View.INVISIBLE);
			ShareDialog shareDialog = new ShareDialog(getActivity(), R.style.tipsDialog_style,this);
				shareDialog.setShotPath(ScreenUtils.snapShotWithoutStatusBar(getActivity()));
				shareDialog.show();
				break;
			case R.id.bt_b018_startheart:
				startRealHeart();
				break;
				
			case R.id.bt_b018_tohearthistory:
				String name = spr.getSpString("device_name");
				// The stored device name selects which history screen opens.
				if("Jstyle heart+".equals(name)){
					Intent intent = new Intent(getActivity(),HeartPlusHistoryActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),HeartFragment.class);
					startActivity(intent);
				}
				break;

			case R.id.bt_b005_toheart:
				Intent ecg = new Intent(getActivity(),EcgActivityWatch.class);
				startActivity(ecg);
				break;
			case R.id.imageView_home_left:
				dayOfHome = DateUtil.getYesterday(dayOfHome);
				findTodayData();
				changeDate();
				break;
			case R.id.imageView_home_right:
				dayOfHome = DateUtil.getNextDay(dayOfHome);
				findTodayData();
				changeDate();
				break;
			case R.id.button_to_jdb018:
				Intent buy = new Intent("android.intent.action.VIEW",Uri.parse("http://item.jd.com/2342891.html"));
				startActivity(buy);
			default:
				break;
			}
	}

	/**
	 * Flips the measuring flag first. Only when a BraceletDevice exists does it update the button
	 * text and send the enable or disable command; device type 6 is used for one specific stored
	 * name and 5 for all others. With no device the flag still flips, so the next press sends the
	 * opposite state.
	 */
	private void startRealHeart() {
		isEnableHeart = !isEnableHeart;
		String name = spr.getSpString("device_name");
		if(mDevice != null ){
			displayEnableHeart();
			int deviceType = 5;
			if("Jstyle heart+".equals(name)){
				deviceType = 6;
			}
			mDevice.sendData(SendData.enableHeart(isEnableHeart,deviceType));
		}
	}

	public void displayEnableHeart() {
		if(isEnableHeart){
			bt_startHeart.setText("取消测量");
		}else{
			bt_startHeart.setText("开始测量");
		}
	}

	/**
	 * Writes the step, calorie, distance and duration texts and updates the ring. Calorie and
	 * distance are divided by 100, and time, taken as minutes, is turned into seconds for
	 * Tools.sec2Time. For example, steps 4550, calorie 12345 and distance 320 show 4550, 123.45
	 * and 3.2.
	 */
	private void displayTextData(int steps, float calorie, int time,
			float distance) {
		int type = spr.getSpInteger("device_type");
		tv_cicleCenter.setText(steps + "");
		tv_caloire.setText(type == 2 ? calorie / 100+ "" : (calorie/100) + "");
		tv_Distance.setText(distance/100+ "");
		tv_RunnningTime.setText(Tools.sec2Time(time*60));
		tv_step.setText(steps + "");
		updateCicleProgress(steps);

	}
	
	
	
	/**
	 * Selects lower panel 1 for sleep, 0 for activity and 2 for heart, then reloads data for
	 * dayOfHome.
	 */
	private void showTodayData() {
		if(showType == TYPE_SLEEP){
			viewFlipper.setDisplayedChild(1);
		}else if(showType ==TYPE_ACTIVITY){
			viewFlipper.setDisplayedChild(0);
		}else if(showType ==TYPE_HEART){
			viewFlipper.setDisplayedChild(2);
		}
		lastType = showType;
		findTodayData();
	}

	/**
	 * Updates the date bar and returns true when dayOfHome is not today. For today it also asks a
	 * connected bracelet for real-time counts, shows the today label and disables the next-day
	 * button. For another day, if its first two characters match today's, the label starts at
	 * index 3 instead of showing the whole day string.
	 */
	private boolean changeDate() {
		boolean isOverToday = false;
		String nowDate = DateUtil.getformatDay(new Date());
		if (nowDate.equals(dayOfHome)) {
			startRealTimeMeterMode();
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
		} else {
			isOverToday =true;
			iv_next.setEnabled(true);
			if(dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))){
				tv_date.setText(dayOfHome.substring(3));	
			}else{
				tv_date.setText(dayOfHome);			
			}
		} 
		return isOverToday;
	}

	

	/**
	 * Opens or closes the sliding menu found in the host activity's layout.
	 */
	public void leftOnclick() {
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
		menu.toggle();
	}

	/**
	 * Builds a 16-byte command whose last byte is the byte sum of the first 15; with only byte 0
	 * set to 0x27, the sum is 0x27. It is sent only when connected.
	 */
	protected void checkNeedUpdate() {
		byte[] value = new byte[16];
		value[0] = 0x27;
		for (int i = 0; i < 15; i++) {
			value[15] += value[i];
		}
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(value);
		}
	}

	/**
	 * Sends the time command; does nothing unless a bracelet is connected.
	 */
	private void sendTime() {
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(SendData.sendTime());
		}
	}

	public void updateAdapterData(ArrayList<SportData> sportDatas) {
	}

	/**
	 * Not sent while the refresh spinner is showing, that is, during a sync.
	 */
	private void startRealTimeMeterMode() {
		if(mDevice!=null && mDevice.isConnected()&& mSwipeLayout.isRefreshing() == false){
			mDevice.sendData(SendData.startRealTimeMeterMode());
		}
	}

	/**
	 * Uploads a finished day summary on a background thread, but only when the stored switch under
	 * key qq is on and both token and openid are stored. The local token is reread here and
	 * shadows the field.
	 */
	private void sendDataToQQ(SportData data) {
		String token = spr.getSpString(TOKEN);
		final String openId = spr.getSpString(OPENID);
		isQQhealth = spr.getSpBoolean(qq);
		if (isQQhealth && token != null && openId != null) {
			new Thread() {
				public void run() {
					NetUtils.sendQQHealth(data, getActivity(), token, openId);
				};
			}.start();
		}
	}

	/**
	 * Moves the sync forward. At sendDay 0 the sync is finished: the spinner stops and the view
	 * returns to today. Otherwise the counter moves one day closer to today and that day's detail
	 * request is sent. Example: starting at 3, requests go out for 3, 2, 1 and 0 before the finish
	 * branch runs.
	 */
	private void sendNextDay() {
		if (sendDay == 0) {
			mSwipeLayout.setRefreshing(false);
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
		} else {
			sendDay--;
			updateData();
		}
	}

	/**
	 * Starts a fresh summary for the current sendDay and requests that day's totals, which the two
	 * 0x07 replies fill in. It is called once the last detail packet of a day has been stored.
	 */
	private void sendTotalData() {
		if (mDevice != null && mDevice.isConnected()) {
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			mDevice.sendData(SendData.OneDayTotalData(sendDay));
		}
	}

	/**
	 * Progress is steps/100 as a whole percent, capped at 100, so 10000 steps fill the ring; for
	 * example, 4550 steps shows 45 and animates to 0.45.
	 */
	private void updateCicleProgress(int detaileStep) {
		int p = (detaileStep / 100);
		if (p > 100) {
			p = 100;
		}
		tv_goal.setText(p + "");
		cicleProgress.startAnim((float) p / 100);
	}

	/**
	 * Requests the per-interval detail for the day sendDay days back; the replies arrive as 0x43
	 * packets.
	 */
	private void updateData() {
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(SendData.OneDayDetailData(sendDay));
		}
	}

	/**
	 * Whole days from DateUtil.getDateLong(dayOfHome) to now, truncated; refreshData skips syncing
	 * when this exceeds 29.
	 */
	private int getSendDay() {

		int showday;
		long now = new Date().getTime();
		long show = DateUtil.getDateLong(dayOfHome);
		showday = (int) ((now - show) / (1000 * 60 * 60 * 24));
		return showday;
	}

	/**
	 * Creates the confirm dialog once and reuses it; onClick handles its two buttons.
	 */
	private void enableBluetooth() {
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_enablebluetooth);
			dialog.setTitle("是否开启蓝牙");
			dialog.findViewById(R.id.button_enable_cancel).setOnClickListener(	this);
			dialog.findViewById(R.id.button_enable_confim).setOnClickListener(	this);
		}
		dialog.show();
	}

	/**
	 * Title right button: asks to turn Bluetooth on, tells the user that no device is bound, or
	 * toggles the connection through enableConnect.
	 */
	public void rightOnclick() {
		if (mBluetoothAdapter.isEnabled() == false) {
			enableBluetooth();
		} else if (deviceAddress == null) {
			Toast.makeText(getActivity(), "暂未绑定设备", Toast.LENGTH_SHORT).show();
		} else {
			enableConnect();
		}
	}

	/**
	 * Disconnects a connected bracelet. Otherwise it reconnects the existing one or creates a new
	 * one, and either attempt shows the progress dialog and starts the timeout.
	 */
	private void enableConnect() {

		if (mDevice != null) {

			if (mDevice.isConnected()) {
				mDevice.disconnectedDevice();
			} else {
				progressDialog.show();
				mDevice.connected(deviceAddress);
				startConntDialog();
			}
		} else {
			progressDialog.show();
			mDevice = new BraceletDevice(getActivity(), deviceAddress);
			startConntDialog();
		}
	}

	/**
	 * Pull-to-refresh shows the spinner itself. refreshData stops it on every path except a
	 * started sync, which ends in sendNextDay or a disconnect.
	 */
	public void onRefresh() {
		refreshData();
	}

	/**
	 * Starts the day-by-day sync. It stops at once when the shown day is not today, when no
	 * bracelet is connected, or when getSendDay exceeds 29. Otherwise sendDay comes from
	 * getSendDate and the first detail request is sent. changeDate also updates the date bar as a
	 * side effect.
	 */
	private void refreshData() {
		if (changeDate()) {
			mSwipeLayout.setRefreshing(false);
		}else{
		if (mDevice != null && mDevice.isConnected()) {
			if (getSendDay() > 29) {
				mSwipeLayout.setRefreshing(false);
			} else {
				sendDay = getSendDate();
				updateData();
			}
		} else {
			mSwipeLayout.setRefreshing(false);
		}
		}
	}

	/**
	 * Every activity started from this fragment, including the heart, history and browser screens,
	 * uses the slide transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Handles bracelet packets by their first byte, and only when they are longer than 14 bytes;
	 * missing or shorter payloads are ignored. While Tools.isChoice is set, every broadcast, SMS
	 * included, is dropped. 0x43 and 0x07 packets drive the sync loop, 9 carries live counts, 1
	 * asks for a sync, and 0x69, 0x19 and 0x2C handle heart rate.
	 */
	class BroastRecevice extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(Tools.isChoice){
				return;
			}
			final String action = intent.getAction();
			final byte[] value = intent
					.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
			if (action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")) {
				if (value == null) {
					return;
				} else if (value.length > 14) {

					if (value[0] == (byte) 0x43) {
						// -1 is 0xFF as a signed byte: the sync moves to the next day without
						// storing detail or requesting totals.
						if (value[1] == -1) {
							sendNextDay();
						} else if (value[1] == -16) {
							// This branch handles value[1] of -16, which is 0xF0: a detail chunk
							// whose index is in value[5]. Index 0 starts a new buffer and index 95
							// closes it; the buffer is then resolved and stored, and the totals
							// request follows.
							if (value[5] == 0) {
								datas.clear();
							}
							datas.add(value);
							if (value[5] == 95) {
								ArrayList<SportData> sportDatas = ResolveData.ResolveValue(datas,deviceAddress);
								dbDao.insertDatas(sportDatas);
								sendTotalData();
							}
						}
					} else if (value[0] == (byte) 0x07) {
						int type = spr.getSpInteger("device_type");
						String date = ResolveData.getDate(value[3], value[4],value[5]);
						// Sub-packet 0 carries steps and calorie, each built from a high and a low
						// byte by ResolveData. Calorie is stored divided by 100, and truncated to
						// int when device_type is 1. totalData must already have been created by
						// sendTotalData.
						if (value[1] == 0) {
							int lowS = ResolveData.getLowValue(value[8]);
							int highS = ResolveData.getHighValue(value[7]);
							int lowC = ResolveData.getLowValue(value[14]);
							int highC = ResolveData.getHighValue(value[13]);
							int steps = lowS + highS;
							float caloir = lowC + highC;
							
							totalData.setDate(date);
							totalData.setSteps(steps);
							if(type == 1){
								int cal = (int) (caloir/100);
								totalData.setCalorie(cal);
							}else{
								totalData.setCalorie(caloir/100);
							}

						} else if (value[1] == 1) {
							// Sub-packet 1 completes the summary with distance and time; distance
							// is scaled by 10 for device_type 0. The summary is then uploaded, the
							// sync moved forward, the summary saved and the view redrawn, in that
							// order.
							int lowD = ResolveData.getLowValue(value[8]);
							int highD = ResolveData.getHighValue(value[7]);
							int lowT = ResolveData.getLowValue(value[10]);
							int highT = ResolveData.getHighValue(value[9]);
							int distance = lowD + highD;
							if(type == 0){
								distance  = distance*10;
							}
							int time = lowT + highT;

							// An empty or all-zero date leaves the shown day unchanged.
							if (!TextUtils.isEmpty(date) && !date.equals("00-00-00")) {
								dayOfHome = date;
								changeDate();
							}
							totalData.setTime(time);
							totalData.setDistance(distance);
							sendDataToQQ(totalData);
							sendNextDay();
							detailDao.insertSportData(totalData);
							findTodayData();
						}
					} else if (value[0] == 1) {
						// A packet starting with 1 starts a sync with the spinner shown.
						mSwipeLayout.setRefreshing(true);
						refreshData();
					} else if (value[0] == 9) {
						int type = spr.getSpInteger("device_type");
						String nowDate = DateUtil.getformatDay(new Date());
						// Live counts replace the texts only when the sleep tab is not showing and
						// the shown day is today. Steps, calorie and distance are each built from
						// three bytes, and time from two.
						if(showType != TYPE_SLEEP && nowDate.equals(dayOfHome)){
							int steps = ResolveData.getValue(value[1])
									+ ResolveData.getHighValue(value[2])
									+ ResolveData.getLowValue(value[3]);

							int cal = ResolveData.getValue(value[7])
									+ ResolveData.getHighValue(value[8])
									+ ResolveData.getLowValue(value[9]);

							int distance = ResolveData.getValue(value[10])
									+ ResolveData.getHighValue(value[11])
									+ ResolveData.getLowValue(value[12]);

							int time = ResolveData.getHighValue(value[13])
									+ ResolveData.getLowValue(value[14]);
							if(type == 0){
								distance  = distance*10;
							}
							displayTextData(steps, cal, time, distance);
						}
					}else if(value[0] == 0x69){
						isEnableHeart = true;
						displayEnableHeart();
						// A zero reading keeps the previous value on screen.
						int bpm = ResolveData.getLowValue(value[1]);
						if(bpm != 0){
							tv_bpm.setText(bpm+"");
						}
					}else if(value[0] == 0x19){
						// While measuring is on, each such packet requests real-time heart data
						// again.
						if(isEnableHeart){
							mDevice.sendData(SendData.b018PlusRealHeart());
						}
					}else if(value[0] == 0x2C){//B018实时心率
						int bpm = ResolveData.getLowValue(value[1]);
						if(bpm!=0){
							isEnableHeart = true;
							displayEnableHeart();
							tv_bpm.setText(bpm+"");
						}
					}
				}

			} else if (action
					.equals("com.jstylelife.ble.service.ACTION_GATT_CONNECTED")) {
			} else if (action
					.equals("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED")) {
				// On disconnect, a pending timeout means an attempt failed; otherwise a live link
				// dropped. In both cases heart measuring is marked off, the icon is reset and any
				// sync spinner is stopped.
				progressDialog.dismiss();
				if (timer !=null) {
					Toast.makeText(getActivity(), "连接手环失败", Toast.LENGTH_SHORT).show();
					timer.cancel();
					timer = null;
				} else {
					Toast.makeText(getActivity(), "手环已断开", Toast.LENGTH_SHORT).show();
					
				}
				isEnableHeart = false;
				displayEnableHeart();
				Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(drawable);
				if(mSwipeLayout.isRefreshing()){
					mSwipeLayout.setRefreshing(false);
				}
			} else if (action.equals("onDescriptorWrite")) {
				// A descriptor write counts as the connection being ready: the timeout is
				// cancelled, the icon switched and the bracelet's time set. The toast appears only
				// while the fragment is visible.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				progressDialog.dismiss();
				if(!isHidden()){
					Toast.makeText(getActivity(), "手环已连接", Toast.LENGTH_SHORT).show();
				}
				Drawable drawable = null;
				
				drawable = getResources().getDrawable(R.drawable.home_bluetooth_connected);
				titleView.setTitleRightDrawable(drawable);
				sendTime();
					
			} else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				// Each PDU in the SMS broadcast is forwarded on its own, with sender and body,
				// when the SMS switch is on and a bracelet is connected. device_type is replaced
				// by 7 for two specific stored names.
				isSmsClock = spr.getSpBoolean(SP_SMS);
				int type = spr.getSpInteger("device_type");
				String name = spr.getSpString("device_name");
				if(!TextUtils.isEmpty(name)){
					if("J-Style GOGO+".equals(name)||"Jstyle heart+".equals(name)){
						type = 7;
					}
				}
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");// 格式是(SMS或MMS)（短信或者彩信）模式协议数组,
				for (Object p : pdus) {
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) p);
					String sender = smsMessage.getDisplayOriginatingAddress(); // 获得发信人
					String info = smsMessage.getDisplayMessageBody(); // 获得短信内容
					if(mDevice !=null&& mDevice.isConnected()&&isSmsClock){
						mDevice.sendData(SendData.smsAlarm(type,sender, info,
								getActivity()));
					}
				}
			}
		}
	}

	/**
	 * Forwards every call-state change with the incoming number to a connected bracelet when the
	 * phone switch is on. It rereads the switch and device type on each change and uses type 7 for
	 * the same two names as the SMS branch.
	 */
	class MyPhoneListener extends PhoneStateListener {
		// 重写电话呼叫状态改变方法
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spr.getSpBoolean(SP_PHONE);
			int type = spr.getSpInteger("device_type");
			String name = spr.getSpString("device_name");
			if(!TextUtils.isEmpty(name)){
				if("J-Style GOGO+".equals(name)||"Jstyle heart+".equals(name)){
					type = 7;
				}
			}
			if(mDevice !=null&&mDevice.isConnected()&&isPhoneClock){
				mDevice.sendData(SendData.phoneAlarm(type,state, incomingNumber, getActivity()));
			}
		}
	}

	/**
	 * Both share outcomes bring back the share button that onClick hid.
	 */
	@Override
	public void shareCancel() {
		bt_share.setVisibility(View.VISIBLE);
	}

	@Override
	public void shareSuccess() {
		bt_share.setVisibility(View.VISIBLE);
	}


}
