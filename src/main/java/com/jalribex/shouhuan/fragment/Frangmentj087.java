/*
 * Shows one day's activity and sleep summary for a paired wristband and syncs records from it over
 * Bluetooth LE. onCreateView reads the saved device address, registers a broadcast receiver and a
 * call-state listener, then connects and shows the chosen day's stored data. A pull-to-refresh
 * starts a chain of 16-byte requests that works back from an older day toward today. Each reply
 * arrives through the receiver, is stored through the DAOs, and triggers the next request.
 * Connection state is tracked by isConnected, set on the "onDescriptorWrite" broadcast, and by a
 * ten-second timer that reports a failed connect.
 */
package com.jalribex.shouhuan.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.HomeSportAdapter;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.CicleProgress;
import com.jalribex.shouhuan.customview.MyListView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.dfu.OtaActivity;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.MyLog;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the title-bar callbacks, the pull-to-refresh callback and click handling for the date
 * arrows and the enable-Bluetooth dialog buttons.
 */
public class Frangmentj087 extends Fragment implements MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener, PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener {
	private BluetoothAdapter mBluetoothAdapter;
	private Dialog dialog;
	private String deviceAddress;
	private DbDao dbDao;
	/**
	 * Collects the raw packets of one multi-packet detail reply until the closing packet arrives
	 * and they are resolved together.
	 */
	private ArrayList<byte[]> datas;
	/**
	 * Static, so the connection outlives this fragment instance; onDestroy calls exitAll and
	 * clears it so the next instance builds a new device.
	 */
	public static BraceletDevice mDevice;
	/**
	 * Assigned only in onCreateView, so the static getSwitch needs a fragment to have been created
	 * first.
	 */
	private static SharePrefenceUtils spUtil;
	private String qq = "QQ";
	private static String SP_QQ = "jstyle_qq";
	private static String SP_WECHART = "jstyle_wechart";
	private String DEVICE_MAC = "address";
	private String LASTDAY = "lastDay";
	private String spName = "jstyle_userinfo";
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String SP_PHONE = "jstyle_phone";
	private String SP_SMS = "jstyle_sms";
	private String SP_TOSLEEP = "jstyle_toSleep";
	private TelephonyManager tm;
	private TextView tv_j087_step, tv_j087_calorie, tv_j087_sleep;
	private MyTitleView titleView;
	private MyListView listView;
	private boolean isConnected;
	private HomeSportAdapter sportAdapter;
	private PullToRefreshScrollView reFreshView;
	private ProgressDialog progressDialog;
	/**
	 * NEEDUPDATE is the message code the handler answers by opening OtaActivity.
	 */
	private int NEEDUPDATE = 15, DEVICE_J064 = 0, DEVICE_J055 = 1, DEVICE_J080 = 3, DEVICE_J087 = 4, DEVICE_B018 = 5, DEVICE_B005 = 2;
	private ImageView iv_pro, iv_next;
	private TextView tv_date;
	private Timer timer;
	private TimerTask task;
	/**
	 * The day currently on screen, kept in the string form DateUtil.getformatDay produces;
	 * findTodayData and sortDatas query by it.
	 */
	private String dayOfHome;
	private BroastRecevice receiver;
	private MyPhoneListener phoneListener;
	private boolean isPhoneClock,isSmsClock;
	protected Bitmap bmp;
	private BitmapDrawable bgbitMAP;
	private Bitmap overlay;
	private CicleProgress cicleProgress;
	public SportData totalData;
	private int totalStep;
	private float progress;
	/**
	 * sleepIndex, lightSleep and deepSleep are working state for sortDatas and are reset by it
	 * after each merged sleep run.
	 */
	private int progressCount;
	private SportDetailDao detailDao;
	private int deepSleep;
	private int lightSleep;
	private String DEVICE_TYPE="device_type";
	private int sleepIndex;
	/**
	 * Runs on the main thread. Message 9 comes from the connect timer's background thread, so its
	 * toast and disconnect run here rather than on the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 9.连接超时
			if (msg.what == 9) {
				// Re-checks the link, because the timer's isConnected snapshot may be stale by the
				// time the message is handled.
				if (!mDevice.isConnected()) {
					progressDialog.dismiss();
					if (mDevice != null) {
						mDevice.disconnectedDevice();
					}
					Toast.makeText(getActivity(), "连接手环失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			// 15.升级固件
			else if (msg.what == NEEDUPDATE) {
				 Intent intent=new Intent(getActivity(), OtaActivity.class);
				 startActivity(intent);
			} 
		}

	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frangment_j087, null);
		BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "不支持蓝牙", Toast.LENGTH_SHORT)
					.show();
		}
		spUtil = new SharePrefenceUtils(getActivity(), spName);
		tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		// The listener stays registered until onDestroy switches it to LISTEN_NONE.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		initView(view);
		detailDao = new SportDetailDao(getActivity());
		dbDao = new DbDao(getActivity());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		// The receiver must be registered before initDevice connects, or the connect broadcast
		// could be missed.
		registerFilter();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在连接手环");
		progressDialog.setCancelable(false);
		datas = new ArrayList<byte[]>();
		initDevice();
		return view;
	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		getActivity().registerReceiver(receiver, filter);
	}
	/**
	 * Reloads the address and alert switches from preferences, shows stored data, then asks to
	 * enable Bluetooth or connects. If the progress dialog is already up, a connect is in
	 * progress, so it returns before arming a second timeout.
	 */
	private void initDevice() {
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		isPhoneClock=spUtil.getSpBoolean(SP_PHONE);
		isSmsClock=spUtil.getSpBoolean(SP_SMS);
		if (deviceAddress != null) {
			findTodayData();
		}
		if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		} else {
			if ((deviceAddress != null)) {
				if (mDevice != null) {
					if (mDevice.isConnected()) {
					} else {
						if (progressDialog.isShowing()) {
							return;
						} else {
							progressDialog.show();
							MyLog.i("reconnect");
							mDevice.connected(deviceAddress);
						}
					}
				} else {
					if (progressDialog.isShowing()) {
						return;
					} else {
						MyLog.i("connect");
						progressDialog.show();
						// Constructing the device with the address is the first-connect path. It
						// is treated like connected(), showing the dialog and arming the timeout
						// below.
						mDevice = new BraceletDevice(getActivity(),deviceAddress);
					}
				}
				startConntDialog();
			}
		}
	}

	/**
	 * With no saved address nothing is queried, and the list and totals keep their last contents.
	 */
	private void findTodayData() {
		if (deviceAddress != null) {
			ArrayList<SportData> datas = dbDao.queryData(deviceAddress,
					dayOfHome);
			sortDatas(datas);
		}
	}

	/**
	 * Counts sleep records at a quarter hour each, so six type-0 records show 1.5. The sequence is
	 * then collapsed into one entry per run of equal type, using the first record of each run. For
	 * types [1,0,0,1] the result is r0, r1 and r3, with r2's light and deep sleep summed into r1.
	 * The sums are written into the input records themselves, and totals come from the stored day
	 * summary.
	 */
	private void sortDatas(ArrayList<SportData> sportDatas) {
		sleepIndex=0;
		ArrayList<SportData> datas = new ArrayList<SportData>();
		int sleepHour = 0;
		for (SportData data : sportDatas) {
			if (data.getType() == 0) {
				sleepHour = sleepHour + 1;
			}
		}
		// Fixing Locale.US keeps the decimal separator a dot, so Float.parseFloat can read the
		// formatted text back.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		tv_j087_sleep.setText(Float.parseFloat(df
				.format((float) sleepHour / 4)) + " ");
		for (int i = 0; i < sportDatas.size(); i++) {
			if (i==0) {
				datas.add(sportDatas.get(i));
				if (sportDatas.get(i).getType()==0) {
					sleepIndex++;
				}
				continue;
			}else {
				SportData data = sportDatas.get(i);
				SportData proData = sportDatas.get(i - 1);
				
				// On a change of type, the run just ended covers records i-1 back to i-sleepIndex.
				// sleepIndex is nonzero only if that run was sleep, so a non-sleep entry gets zero
				// sums.
				if (data.getType() != proData.getType()) {
					if (sleepIndex!=0) {
						for (int s = 1; s <= sleepIndex; s++) {
							SportData das = sportDatas.get(i-s);
							lightSleep = lightSleep + das.getLightSleep();
							deepSleep = deepSleep + das.getDeepSleep();
						}
					}
					datas.get(datas.size()-1).setDeepSleep(deepSleep);
					datas.get(datas.size()-1).setLightSleep(lightSleep);
					sleepIndex = 0;
					lightSleep = 0;
					deepSleep = 0;
					datas.add(data);
				}
				if (data.getType()==0) {
					sleepIndex++;
				}
			}
		}
		// A sleep run that reaches the end of the list never meets a type change, so its sums are
		// added here from the tail.
		if (sleepIndex != 0) {
			for (int s = 1; s <= sleepIndex; s++) {
				SportData das = sportDatas.get(sportDatas.size() - s);
				lightSleep = lightSleep + das.getLightSleep();
				deepSleep = deepSleep + das.getDeepSleep();
			}
			datas.get(datas.size()-1).setDeepSleep(deepSleep);
			datas.get(datas.size()-1).setLightSleep(lightSleep);
			// 清零，否则下一次显示时第一段睡眠会加上这一段
			lightSleep = 0;
			deepSleep = 0;
		}
		Tools.ListViewSort(datas);
		sportAdapter.updateData(datas);
		// Steps and calories come from the per-day summary table, not from the detail records
		// shown in the list.
		SportData data = detailDao.findDetailData(deviceAddress,dayOfHome);
		updateCicleProgress(data.getSteps(), data.getCalorie());
	}

	private void updateCicleProgress(int detaileStep, float calorie) {
		tv_j087_calorie.setText(calorie + "");
		tv_j087_step.setText(detaileStep + "");
	}

	/**
	 * Replaces any earlier timeout so only one is pending. After 10 s the task dismisses the
	 * dialog and posts message 9 if the link still isn't up. A successful connect cancels it from
	 * the "onDescriptorWrite" branch.
	 */
	private void startConntDialog() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				System.out.println("task task task");
				if ((progressDialog.isShowing()) && (!isConnected)) {
					progressDialog.dismiss();
					handler.sendEmptyMessage(9);
				}

			}
		};
		timer.schedule(task, 10000);
	}

	private void initView(View view) {
		tv_j087_calorie = (TextView) view
				.findViewById(R.id.textView_j087_calorie);
		tv_j087_sleep = (TextView) view.findViewById(R.id.textView_j087_sleep);
		tv_j087_step = (TextView) view.findViewById(R.id.textView_j087_step);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_j087);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawableRight = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);
		reFreshView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview_j087);
		reFreshView.setOnRefreshListener(this);
		iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (ImageView) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		// Starts on today; changeDate needs iv_next already bound, which is why the arrows are
		// looked up first.
		dayOfHome = DateUtil.getformatDay(new Date());
		changeDate();
		listView = (MyListView) view.findViewById(R.id.listview_j087);
		listView.setFocusable(false);
		ArrayList<SportData> sportData = new ArrayList<SportData>();
		sportAdapter = new HomeSportAdapter(getActivity(),sportData);
		listView.setAdapter(sportAdapter);
	}

	/**
	 * Today shows a fixed label and disables the forward arrow, so the user can't move past today.
	 * Other days drop their first three characters when their first two match today's, and show in
	 * full otherwise.
	 */
	private void changeDate() {
		String nowDate = DateUtil.getformatDay(new Date());
		if (nowDate.equals(dayOfHome)) {
			tv_date.setText("今天");
			iv_next.setEnabled(false);
		}else {
			iv_next.setEnabled(true);
			if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			}else {
				tv_date.setText(dayOfHome);
			}
		}
	}

	@Override
	public void leftOnclick() {
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(
				R.id.slidingmenu);
		menu.toggle();

	}

	@Override
	public void rightOnclick() {
		// Enable Bluetooth first, then require a bound address; only then does the button toggle
		// the connection.
		if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		} else {
			if (deviceAddress == null) {
				Toast.makeText(getActivity(), "暂未绑定设备", Toast.LENGTH_SHORT)
						.show();
			} else {
				enableConnect();
			}
		}
	}

	private void enableBluetooth() {
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_enablebluetooth);
			dialog.setTitle("是否开启蓝牙");
			dialog.findViewById(R.id.button_enable_cancel).setOnClickListener(
					this);
			dialog.findViewById(R.id.button_enable_confim).setOnClickListener(
					this);
		}
		dialog.show();
	}

	/**
	 * Acts as a toggle: a live link is dropped; otherwise a connect starts under the progress
	 * dialog and the ten-second timeout.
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
			mDevice = new BraceletDevice(getActivity(),deviceAddress);
			startConntDialog();
		}
	}

	/**
	 * The day offset of the next request, counting down toward 0 as the sync chain walks forward
	 * in time.
	 */
	private int sendDay=29;
	/**
	 * Requests detail records for sendDay days ago. Byte 15 is the sum of bytes 0 and 1, because
	 * the rest are zero; for sendDay 29 that is 67 + 29 = 96. Nothing is sent while disconnected.
	 */
	private void updateData() {
		if (mDevice != null) {
			if (mDevice.isConnected()) {
				byte[] value = new byte[16];
				value[0] = 67;
				value[1] = (byte) sendDay;
				for (int i = 2; i < 15; i++) {
					value[i] = 0x00;
				}
				value[15] = (byte) (value[0] + value[1]);
				mDevice.sendData(value);
			}
		}
	}

	/**
	 * Whole days between now and the start of the shown day, truncated by integer division.
	 * onRefresh uses it to skip syncing when the view is more than 29 days back.
	 */
	private int getSendDay() {
		long now = new Date().getTime();
		long show = DateUtil.getDateLong(dayOfHome);
		return (int) ((now - show) / 86400000);
	}
	
	/**
	 * At day 0 the chain is done and the pull-to-refresh spinner is released; otherwise it steps
	 * one day nearer today and requests that day.
	 */
	private void sendNextDay() {
		if (sendDay == 0) {
			reFreshView.onRefreshComplete();
		}else {
			sendDay--;
			updateData();
		}
	}
	
	/**
	 * Starts a fresh summary object for the day in sendDay before asking for it. The two 0x07
	 * reply parts fill it in; for sendDay 3 the checksum byte is 7 + 3 = 10.
	 */
	private void sendTotalData() {
		if (mDevice != null) {
			if (mDevice.isConnected()) {
				totalData = new SportData();
				totalData.setAddress(deviceAddress);
				byte[] value = new byte[16];
				value[0] = 0x07;
				value[1] = (byte) sendDay;
				for (int i = 2; i < 15; i++) {
					value[i] = 0x00;
				}
				value[15] = (byte) (value[0] + value[1]);
				mDevice.sendData(value);
			}
		}
	}
	
	/**
	 * Picks the sync start from the last stored save date, as whole days from now clamped to
	 * 0..29. No stored dates gives 29; a date that fails to parse leaves the result at 0.
	 */
	private int getSendDate() {
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		int day=0;
		if (saveTime.size()==0) {
			day=29;
		}else {
			SimpleDateFormat format=new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get(saveTime.size() - 1);
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				long day1 = (now - lastL) / 86400000;
				if (day1>29) {
					day1=29;
				}else if (day1<0) {
					day1=0;
				}
				day=(int)day1;
			} catch (Exception e) {
			}
		}
		return day;
	}
	
	/**
	 * Type 0 reads the QQ switch and any other value reads the WeChat switch.
	 */
	public static boolean getSwitch(int type) {
		if (type==0) {
			return spUtil.getSpBoolean(SP_QQ);
		}else {
			return spUtil.getSpBoolean(SP_WECHART);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Each refresh path must call onRefreshComplete or start the chain that ends in
		// sendNextDay, otherwise the spinner never stops.
		if (isConnected) {
			if (getSendDay() > 29) {
				refreshView.onRefreshComplete();
			}else {
				sendDay=getSendDate();
				updateData();
			}
		} else {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * Stores the records, and redraws only when they belong to the day on screen, judged by the
	 * first record's date. It then always requests the same day's totals, which keeps the chain
	 * going even for an empty reply.
	 */
	public void updateAdapterData(ArrayList<SportData> sportDatas) {
		dbDao.insertDatas(sportDatas);
		if (sportDatas.size() != 0) {
			String date = sportDatas.get(0).getDate();
			reFreshView.getLoadingLayoutProxy().setLastUpdatedLabel("同步日期："+date);
			if (date.equals(dayOfHome)) {
				sortDatas(sportDatas);
			}
		}
		sendTotalData();
	}

	/**
	 * Sends the phone's clock as BCD fields read from fixed offsets in DateUtil.getformatTime.
	 * Byte 15 is the sum of bytes 0 to 14, wrapping in byte arithmetic. It is built even when
	 * disconnected but sent only when isConnected.
	 */
	private void sendTime() {
		byte[] value = new byte[16];
		String time = DateUtil.getformatTime();
		value[0] = 1;
		value[1] = (byte) Tools.getBcd(time.substring(0, 2));
		value[2] = (byte) Tools.getBcd(time.substring(3, 5));
		value[3] = (byte) Tools.getBcd(time.substring(6, 8));
		value[4] = (byte) Tools.getBcd(time.substring(9, 11));
		value[5] = (byte) Tools.getBcd(time.substring(12, 14));
		value[6] = (byte) Tools.getBcd(time.substring(15));
		for (int i = 7; i < 15; i++) {
			value[i] = (byte) 0x00;
		}
		for (int i = 0; i < 15; i++) {
			value[15] += value[i];
		}
		if (isConnected) {
			mDevice.sendData(value);
		}
	}

	class BroastRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// While Tools.isChoice is set, every broadcast, including connect and disconnect, is
			// ignored here.
			if (!Tools.isChoice) {
				final String action = intent.getAction();
				byte[] value = intent
						.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
				if (action
						.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")) {
					if (value != null && value.length > 1) {
						if (value[0] == 67) {
							// 暂无数据
							if (value[1] == (byte) 0xFF) {
								ArrayList<SportData> sportDatas = new ArrayList<SportData>();
								updateAdapterData(sportDatas);
							} else if (value.length > 5) {
								// Byte 5 numbers the packets of a reply: 0x00 starts a new
								// collection and 0x5F closes it, so packets in between are only
								// buffered.
								if (value[5] == 0x00) {
									datas.clear();
								}
								datas.add(value);
								if (value[5] == 0x5F) {
									ArrayList<SportData> sportDatas = ResolveData.ResolveValue(
											datas, deviceAddress);
									datas.clear();
									updateAdapterData(sportDatas);
								}
							}
						} else if (value[0]==0x07 && totalData != null) {
							if (value[1]==0 && value.length > 14) {
								String date=ResolveData.getDate(value[3], value[4],value[5]);
								int lowS=ResolveData.getLowValue(value[8]);
								int highS=ResolveData.getHighValue(value[7]);
								int lowC=ResolveData.getLowValue(value[14]);
								int highC=ResolveData.getHighValue(value[13]);
								// Each count is the sum of two helper-decoded parts. Calories are
								// held in hundredths, so a combined 12345 becomes 123.45.
								int steps=lowS+highS;
								float caloir=lowC+highC;
								totalData.setDate(date);
								totalData.setSteps(steps);
								totalData.setCalorie(caloir/100);
								updateCicleProgress(steps, caloir/100);
							}else if (value[1]==1 && value.length > 10) {
								int lowD=ResolveData.getLowValue(value[8]);
								int highD=ResolveData.getHighValue(value[7]);
								int lowT=ResolveData.getLowValue(value[10]);
								int highT=ResolveData.getHighValue(value[9]);
								int distance=lowD+highD;
								int time = lowT + highT;
								byte goal=value[2];
								totalData.setDistance(distance);
								totalData.setTime(time);
								// The second part completes the day, so the next day is requested
								// and this day's totals are stored. totalData is replaced only
								// later, by the next sendTotalData.
								sendNextDay();
								detailDao.insertSportData(totalData);
							}
						}
					}
				}else if (action.equals("com.jstylelife.ble.service.ACTION_GATT_CONNECTED")) {
					// connection is reported through onDescriptorWrite
				}else if (action.equals("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED")) {
					// Any running sync is ended here, since its replies will no longer come.
					isConnected = false;
					MyLog.i("手环已断开");
					Toast.makeText(getActivity(),"手环已断开",Toast.LENGTH_SHORT).show();
					Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth);
					titleView.setTitleRightDrawable(drawable);
					if (reFreshView.isRefreshing()) {
						reFreshView.onRefreshComplete();
					}
				}else if (action.equals("onDescriptorWrite")) {
					// This action, not ACTION_GATT_CONNECTED, marks the link usable: the timeout
					// is cancelled, the state flag set and the clock sent. timer is assumed set by
					// an earlier startConntDialog.
					timer.cancel();
					progressDialog.dismiss();
					MyLog.i("手环已连接");
					Toast.makeText(getActivity(),"手环已连接",Toast.LENGTH_SHORT).show();
					isConnected = true;
					Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth_connected);
					titleView.setTitleRightDrawable(drawable);
					sendTime();
				}else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
					// The preference is re-read per message, so a change takes effect without
					// reconnecting. Each PDU in the broadcast produces its own alert packet.
					isSmsClock=spUtil.getSpBoolean(SP_SMS);
					Bundle bundle = intent.getExtras();
					Object[] pdus = (Object[]) bundle.get("pdus");
					for (Object pdu : pdus) {
						SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
						String sender = smsMessage.getDisplayOriginatingAddress();
						if (mDevice!=null) {
							if (mDevice.isConnected()) {
								if (isSmsClock) {
								    int type = spUtil.getSpInteger(DEVICE_TYPE);
									byte[] data = Tools.getSendMessageValue(1,type, sender, getActivity());
									mDevice.sendData(data);
								}
							}
						}
						
					}
				}
			}
										
		}
	}

	/**
	 * 电话监听类
	 */
	class MyPhoneListener extends PhoneStateListener {

		/**
		 * Reads the alert switch on each state change. Ringing sends a Tools-built packet carrying
		 * the caller's number; idle or off-hook sends a fixed packet with three set bytes and the
		 * rest zero. Both need a live link and the switch on.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock=spUtil.getSpBoolean(SP_PHONE);
			byte[] phone = new byte[16];
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				int type = spUtil.getSpInteger(DEVICE_TYPE);
				phone = Tools.getSendMessageValue(0,type, incomingNumber, getActivity());
				if (mDevice!=null) {
					if (mDevice.isConnected()) {
						if (isPhoneClock) {
							mDevice.sendData(phone);
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				phone[0] = 0x4d;
				phone[1] = 0x05;
				phone[15] = 0x52;
				if (mDevice!=null) {
					if (mDevice.isConnected()) {
						if (isPhoneClock) {
							mDevice.sendData(phone);
						}
					}
				}
				break;
			}
		}
		
	}

	/**
	 * Removing handler messages stops a queued timeout from touching the activity after
	 * destruction. mDevice is released and cleared, ending the shared connection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver!=null) {
			getActivity().unregisterReceiver(receiver);
		}
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (timer != null) {
			timer.cancel();
		}
		progressDialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		if (mDevice!=null) {
		mDevice.exitAll();
		mDevice=null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), "蓝牙未开启，不能连接手环", Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
			break;
		case R.id.button_enable_confim:
			dialog.dismiss();
			// Blocks the calling thread for one second after requesting the adapter on, then
			// connects the same way initDevice does.
			mBluetoothAdapter.enable();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			if (deviceAddress != null) {
				if (mDevice != null) {
					if (mDevice.isConnected()) {
					} else {
						progressDialog.show();
						mDevice.connected(deviceAddress);
						startConntDialog();
					}
				} else {
					progressDialog.show();
					mDevice = new BraceletDevice(getActivity(),deviceAddress);
					startConntDialog();
				}
			}
			break;
		case R.id.imageView_home_right:
			// Moving days only re-reads stored data; nothing is requested from the wristband until
			// a refresh.
			dayOfHome = DateUtil.getNextDay(dayOfHome);
			changeDate();
			findTodayData();
			break;
		case R.id.imageView_home_left:
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			changeDate();
			findTodayData();
			break;
		default:
			break;
		}
	}
}
