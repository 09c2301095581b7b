/*
 * Shows one day's steps, calories, sleep and grouped activity records for a paired wristband, and
 * runs a day-by-day sync with it through broadcasts. onResume and the title's right button connect
 * through the static BraceletDevice, with an 18-second timer that drops the attempt unless an
 * "onDescriptorWrite" broadcast arrives first; that broadcast marks the link up and sends a clock
 * packet. A received packet starting with 0x01 calls onRefresh, which requests detail records
 * (0x43) for sendDay days back; each finished detail batch is stored and followed by a totals
 * request (0x07), and the second totals packet moves sendDay one day toward today until it reaches
 * 0. Incoming calls and SMS are forwarded to the band when their saved switches are on, using the
 * static spUtil and mDevice shared by all listeners.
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
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.EcgActivityWatch;
import com.jalribex.shouhuan.adapter.HomeSportAdapter;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.NetUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 */
public class EcgHomeFrangment extends Fragment implements View.OnClickListener,
		MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener {
	/**
	 * Buffer for the detail packets of one batch: cleared when value[5] is 0, parsed as a whole
	 * and cleared again when value[5] is 95.
	 */
	private ArrayList<byte[]> datas;
	private ListView listView;
	private HomeSportAdapter adapter;
	private BroastRecevice receiver;
	private MyTitleView titleView;
	private SportDetailDao detailDao;
	private DbDao dbDao;
	/**
	 * Static, so the listeners and every instance share one link; onDestroy exits it and sets it
	 * back to null.
	 */
	public static BraceletDevice mDevice;
	private static Runnable runnable;
	private Dialog dialog;
	private ImageView iv_next;
	private ImageView iv_pro;
	private TextView tv_date;
	private BluetoothAdapter mBluetoothAdapter;
	public SportData totalData;
	private ProgressDialog progressDialog;
	/**
	 * Days back from today for the sync: sendDay() sets it to at most 29, each request carries it
	 * in byte 1, and sendNextDay counts it down to 0.
	 */
	private int sendDay = 29;
	private SlidingMenu mSlidingMenu;
	private TelephonyManager tm;
	private MyPhoneListener phoneListener;
	/**
	 * Static so that getSwitch can read it; it stays null until the first onCreateView.
	 */
	private static SharePrefenceUtils spUtil;
	private String deviceAddress;
	private String DEVICE_MAC = "address";
	private static String SP_QQ = "jstyle_qq";
	private static String SP_WECHART = "jstyle_wechart";
	private boolean isPhoneClock;
	private boolean isSmsClock;
	/**
	 * Written by the receiver on the main thread and read by the timeout task on the Timer thread.
	 */
	private boolean isConnected;
	private boolean isScanning;
	private String spName = "jstyle_userinfo";
	protected Bitmap bmp;
	private int count;
	private Bitmap overlay;
	private int j;
	private LinearLayout menu;
	private BitmapDrawable bgbitMAP;
	private float calorie;
	private int totalStep;
	private float progress;
	private int progressCount;
	/**
	 * The day on screen, in DateUtil.getformatDay form; the arrows move it, and fresh detail data
	 * is drawn only when its date equals it.
	 */
	private String dayOfHome;
	private ProgressDialog sycDialog;
	private Button bt_home_heart;
	private Button bt_home_sport;
	private TextView tv_ecg_result;
	private RelativeLayout rl_home;
	/**
	 * Compared with the stored device type; onResume acts only when the type equals DEVICE_B005.
	 */
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_B005 = 2;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int detaileStep;
	private float distance;
	private String lastSendDay;
	private String LASTDAY = "lastDay";
	private ImageView iv_ecg_reslut;
	private ImageView iv_head;
	private MyCicleView headView;
	private DrawerLayout drawerLayout;
	private int sleepIndex;
	private int deepSleep;
	private int lightSleep;
	private TextView tv_b005_calorie;
	private TextView tv_b005_sleep;
	private TextView tv_b005_step;
	private TextView tv_name;
	/**
	 * Returns the first stored switch for num 0 and the second one for any other value; spUtil
	 * must already be set by onCreateView, otherwise the call throws a NullPointerException.
	 */
	public static boolean getSwitch(int num) {
		if (num == 0) {
			return spUtil.getSpBoolean(SP_QQ);
		} else {
			return spUtil.getSpBoolean(SP_WECHART);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ecg, null);

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Without an adapter the user only gets a toast, and the view is still built.
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "不支持蓝牙", 0).show();
		}

		spUtil = new SharePrefenceUtils(getActivity(), spName);
		tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		// The listener stays active until onDestroyView passes LISTEN_NONE.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		sycDialog = new ProgressDialog(getActivity());
		sycDialog.setTitle("同步数据");
		sycDialog.setCancelable(false);
		// initView must run before any data load, because findTodayData and sortDatas write to the
		// views and the adapter it creates.
		initView(view);
		detailDao = new SportDetailDao(getActivity());
		dbDao = new DbDao(getActivity());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		// The receiver is registered once for the whole life of the fragment and removed in
		// onDestroy, so it keeps working while the fragment is paused.
		registerFilter();

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressDrawable(getActivity().getResources()
				.getDrawable(R.drawable.refresh_hone));
		progressDialog.setMessage("正在连接手环");

		iv_ecg_reslut = (ImageView) view.findViewById(R.id.home_ecg_xiao);
		tv_ecg_result = (TextView) view.findViewById(R.id.ecg_reslut);
		progressDialog.setCancelable(false);
		return view;
	}

	/**
	 * Does nothing when no device address is stored; otherwise shows the stored totals from
	 * detailDao and then the grouped detail records from dbDao for dayOfHome.
	 */
	private void findTodayData() {
		if (deviceAddress != null) {
			SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
			updateDisplay(data.getCalorie(), data.getSteps());
			ArrayList<SportData> datas = dbDao.queryData(deviceAddress,
					dayOfHome);
			sortDatas(datas);
		}
	}

	private void updateDisplay(float calorie, int step) {
		tv_b005_calorie.setText(calorie + "");
		tv_b005_step.setText(step + "");
	}

	/**
	 * 把详细数据排序，同样类型的归为一类，最终的详细数组是以不同的类型的时间段依次排列起来的
	 * @param sportDatas
	 */
	private void sortDatas(ArrayList<SportData> sportDatas) {
		// Merges runs of records of equal type into one row each. For types [0,0,1,1,0] the result
		// is three rows: the first record with the summed sleep of records 0 and 1, record 2 with
		// sleep sums of 0, and record 4 with its own sleep.
		detaileStep = 0;
		sleepIndex = 0;
		ArrayList<SportData> datas = new ArrayList<SportData>();
		int sleepHour = 0;
		/*************** 计算屏幕顶部的睡眠时长 ****************/
		for (SportData data : sportDatas) {
			// Counts only type-0 records toward the sleep figure at the top.
			if (data.getType() == 0) {
				sleepHour++;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// Divides the count by 4, so 10 records show 2.5. The US symbols make the formatted text
		// use a dot, which Float.parseFloat needs.
		tv_b005_sleep.setText((Float.parseFloat(df.format(sleepHour / 4f)))+ " ");
		
		/***************  详细数据排序 *****************/
		for (int i = 0; i < sportDatas.size(); i++) {
			if (i == 0) {
				datas.add(sportDatas.get(i));
				if (sportDatas.get(i).getType() == 0) {
					sleepIndex++;
				}
			} else {
				SportData data = sportDatas.get(i);
				SportData proData = sportDatas.get(i - 1);
				// A change of type closes the previous run and starts a new row.
				if (data.getType() != proData.getType()) {
					if (sleepIndex != 0) {
						// Walks back over the sleepIndex records of the run that just ended and
						// adds up their sleep values; after a non-sleep run sleepIndex is 0 and
						// the sums stay 0.
						for (int s = 1; s <= sleepIndex; s++) {
							SportData das = sportDatas.get(i - s);
							lightSleep += das.getLightSleep();
							deepSleep += das.getDeepSleep();
						}
					}
					// The sums go into the first record of the run. That object is also in
					// sportDatas, so the input list is changed too.
					datas.get(datas.size() - 1).setDeepSleep(deepSleep);
					datas.get(datas.size() - 1).setLightSleep(lightSleep);
					sleepIndex = 0;
					lightSleep = 0;
					deepSleep = 0;
					datas.add(data);
				}
				if (data.getType() == 0) {
					sleepIndex++;
				}
				if (data.getType() == 1) {
					detaileStep += data.getSteps();
				}
			}
		}
		// The last run is not closed inside the loop, so a trailing sleep run is summed here from
		// the end of the list.
		if (sleepIndex != 0) {
			for (int s = 1; s <= sleepIndex; s++) {
				SportData das = sportDatas.get(sportDatas.size() - s);
				lightSleep += das.getLightSleep();
				deepSleep += das.getDeepSleep();
			}
			datas.get(datas.size() - 1).setDeepSleep(deepSleep);
			datas.get(datas.size() - 1).setLightSleep(lightSleep);
			lightSleep = 0;
			deepSleep = 0;
		}
		Tools.ListViewSort(datas);
		adapter.updateData(datas);
	}

	@Override
	public void onResume() {
		super.onResume();
		// All reconnect logic is skipped for any stored type other than DEVICE_B005.
		int type = spUtil.getSpInteger(DEVICE_TYPE);
		if (type == DEVICE_B005) {
			deviceAddress = spUtil.getSpString(DEVICE_MAC);
			lastSendDay = spUtil.getSpString(LASTDAY);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			isSmsClock = spUtil.getSpBoolean(SP_SMS);
			if (deviceAddress != null) {
				findTodayData();
				// With Bluetooth off, the enable dialog is shown instead, and onClick continues
				// the connection after the user confirms.
				if (!mBluetoothAdapter.isEnabled()) {
					enableBluetooth();
				} else {
					if (mDevice != null) {
						if (!mDevice.isConnected()) {
							// A showing dialog means an attempt is already running, so a second
							// connect and a second timer are avoided.
							if (progressDialog.isShowing()) {
								return;}
							progressDialog.show();
							mDevice.connected(deviceAddress);
						}
							// Also reached when the device is already connected; the dialog is
							// then hidden, so the timeout task does nothing.
							startConntDialog();
					} else {
						if (progressDialog.isShowing()) {
							return;
							}
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity(),
								deviceAddress);
						startConntDialog();
					}
				}
			}
		} 
	}

	/**
	 * 18s连接超时时间
	 */
	private void startConntDialog() {
		// Each call replaces timer and task, so onDescriptorWrite and onDestroy cancel only the
		// latest one.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				System.out.println("task task task");
				// Runs on the Timer thread, so it only posts message 9; the handler does the Toast
				// and the disconnect on the main thread.
				if (progressDialog.isShowing()&&!isConnected) {
					progressDialog.dismiss();
				handler.sendEmptyMessage(9);
				}
			}

		};
		timer.schedule(task, 18000);
	}

	private Timer timer;
	private TimerTask task;

	/**
	 * Fetches the openid on a background thread only when a token is stored without one, and saves
	 * the result under OPENID.
	 */
	private void initToken() {
		token = spUtil.getSpString(TOKEN);
		openId = spUtil.getSpString(OPENID);
		if (token != null && openId == null) {
			new Thread() {
				public void run() {
					JSONObject jsonObject = NetUtils.getQQopenID(token);
					String openid = "";
					try {
						openid = jsonObject.getString("openid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					openId = openid;
					spUtil.setSpString(OPENID, openid);
				}
			}.start();
		}
	}

	/**
	 * Returns the number of days to sync: 29 when nothing is saved yet, otherwise the whole days
	 * since the last saved date, capped at 29.
	 */
	private int sendDay() {
		ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
		int size = saveTime.size();
		int day = 0;
		if (size == 0) {
			day = 29;
		} else {
			// Saved dates are parsed as "yy-MM-dd". A parse failure is swallowed and leaves day at
			// 0, so only today is requested.
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get(size - 1);
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				// 86400000 ms is one day and the division truncates, so a last save 3.5 days ago
				// gives 3.
				long day1 = (now - lastL) / 86400000;
				if (day1 > 29) {
					day1 = 29;
				}
				day = (int) day1;
			} catch (Exception e) {
			}
		}
		return day;
	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		// BLE events use this registration with no permission check.
		getActivity().registerReceiver(receiver, filter);
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The same receiver is registered again for SMS, and only senders holding BROADCAST_SMS
		// can reach it. A single unregisterReceiver in onDestroy removes both registrations.
		getActivity().registerReceiver(receiver, smsFilter,
				"android.permission.BROADCAST_SMS", null);
	}

	private void initView(View v) {
		tv_b005_calorie = (TextView) v.findViewById(R.id.textView_b005_calorie);
		tv_b005_sleep = (TextView) v.findViewById(R.id.textView_b005_sleep);
		tv_b005_step = (TextView) v.findViewById(R.id.textView_b005_step);
		bt_home_heart = (Button) v.findViewById(R.id.button2);
		bt_home_sport = (Button) v.findViewById(R.id.button1);
		bt_home_heart.setOnClickListener(this);
		bt_home_sport.setOnClickListener(this);
		bt_home_sport.setSelected(true);
		datas = new ArrayList<byte[]>();
		titleView = (MyTitleView) v.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		v.findViewById(R.id.iv_home).setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawableRight);
		iv_next = (ImageView) v.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (ImageView) v.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) v.findViewById(R.id.textView_home_date);
		// Starts on today, so changeDate disables the next-day arrow at first.
		dayOfHome = DateUtil.getformatDay(new Date());
		changeDate();
		v.findViewById(R.id.bt_to_ecg).setOnClickListener(this);

		listView = (ListView) v.findViewById(R.id.listview_b005);

		ArrayList<SportData> sportData = new ArrayList<SportData>();
		adapter = new HomeSportAdapter(getActivity(), sportData);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the label for today and disables the next arrow there, so the user cannot step past
	 * today. For other days it drops the first three characters of dayOfHome when its first two
	 * match today's, and otherwise shows it in full.
	 */
	private void changeDate() {
		String nowDate = DateUtil.getformatDay(new Date());
		if (nowDate.equals(dayOfHome)) {
			tv_date.setText("今天");
			iv_next.setEnabled(false);
		} else {
			iv_next.setEnabled(true);
			if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the call-state callbacks that MyPhoneListener uses to send packets.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both receiver registrations made in registerFilter.
		getActivity().unregisterReceiver(receiver);
		if (timer != null) {
			timer.cancel();
		}
		if (mDevice != null) {
			// The device is exited and cleared here, so a later onResume builds a new
			// BraceletDevice.
			mDevice.exitAll();
			mDevice = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			bt_home_heart.setSelected(false);
			bt_home_sport.setSelected(true);
			break;
		case R.id.button2:
			bt_home_heart.setSelected(true);
			bt_home_sport.setSelected(false);
			break;
		case R.id.bt_to_ecg:
			// The ECG screen opens only with a live link; request code 2 is matched in
			// onActivityResult.
			if (mDevice != null&&mDevice.isConnected()) {
				Intent ecg = new Intent(getActivity(), EcgActivityWatch.class);
				startActivityForResult(ecg, 2);
			} else {
				Toast.makeText(getActivity(), "请先连接手环", 0).show();
			}
			break;
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), "蓝牙未开启，不能连接手环", Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
			break;
		case R.id.button_enable_confim:
			dialog.dismiss();
			// enable() returns before the adapter is on, so the connect attempt waits 1000 ms on
			// the handler.
			mBluetoothAdapter.enable();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (deviceAddress != null) {
						if (mDevice != null) {
							if (!mDevice.isConnected()) {
								progressDialog.show();
								mDevice.connected(deviceAddress);
								startConntDialog();
							}
						} else {
							progressDialog.show();
							mDevice = new BraceletDevice(getActivity(),
									deviceAddress);
							startConntDialog();
						}
					}
				}
			}, 1000);
			break;
		case R.id.imageView_home_left:
			// Going back a day reloads totals and detail from the database for the new dayOfHome.
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			changeDate();
			findTodayData();
			break;
		case R.id.imageView_home_right:
			dayOfHome = DateUtil.getNextDay(dayOfHome);
			changeDate();
			findTodayData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the ECG screen started with request code 2 are handled.
		if (requestCode == 2) {
			if (resultCode == getActivity().RESULT_OK) {
				updateEcgData(data);
			}
		}
	}

	private void updateEcgData(Intent data) {
		boolean isOk = data.getBooleanExtra("ecg", true);
	}

	@Override
	public void leftOnclick() {
		// The sliding menu belongs to the host activity, so it is looked up there on every click.
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(
				R.id.slidingmenu);
		menu.toggle();
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// Syncs only when the shown day is at most 29 days old; for a day 40 days back nothing is
		// sent.
		if (getSendDay() <= 29) {
			sycDialog.show();
			sendDay = sendDay();
			updateData();
		}
	}

	/**
	 * 距离现在几天
	 * 
	 * @return
	 */
	private int getSendDay() {
		// The difference between now and dayOfHome, truncated to whole days.
		long now = new Date().getTime();
		long show = DateUtil.getDateLong(dayOfHome);
		return (int) ((now - show) / 86400000);
	}

	private void enableBluetooth() {
		// Built once and reused, and both of its buttons are routed to onClick.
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

	@Override
	public void rightOnclick() {
		// Without a stored address there is nothing to connect to, so only a toast is shown.
		if (deviceAddress == null) {
			Toast.makeText(getActivity(), "暂未绑定设备", 0).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			} else {
				enableConnect();
			}
		}
	}

	/**
	 * 手环连接的时候刷新
	 */
	private void enableConnect() {
		// A live link starts a sync right away; otherwise it connects, or creates the device, and
		// starts the 18 s timeout.
		if (mDevice != null) {
			if (mDevice.isConnected()) {
				onRefresh();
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
	 * 18s内未连接上手环则取消连接加载框
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread. Message 9 comes only from the timeout task, and the connection
		// is checked again because the link may have come up after the task's check.
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				if (!mDevice.isConnected()) {

					progressDialog.dismiss();
					mDevice.disconnectedDevice();
					Toast.makeText(getActivity(), "连接手环失败", 0).show();
				}

			}
		};
	};

	/**
	 * Preference keys read through spUtil.
	 */
	private String DEVICE_TYPE = "device_type";
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String SP_PHONE = "jstyle_phone";
	private String SP_SMS = "jstyle_sms";
	private String qq = "QQ";
	private boolean isQQhealth;
	private String token;
	private String openId;

	/**
	 * Forwards call-state changes to the band, and only while it is connected and the saved phone
	 * switch is on.
	 */
	class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// The switch is re-read on every event, so a change applies at once; the SMS switch is
			// read only in onResume.
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			// Off-hook and idle send the same fixed 16-byte packet; ringing instead builds one
			// through Tools.getSendMessageValue with kind 0 and the caller's number.
			byte[] value = new byte[16];
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				value[0] = 77;
				value[1] = 5;
				value[15] = 82;
				if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
					mDevice.sendData(value);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:

				if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
					int type = spUtil.getSpInteger(DEVICE_TYPE);
					value = Tools.getSendMessageValue(0, type, incomingNumber,
							getActivity());
					mDevice.sendData(value);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:

				if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
					value[0] = 77;
					value[1] = 5;
					value[15] = 82;
					mDevice.sendData(value);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 广播接收者
	 * 
	 */
	class BroastRecevice extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// While Tools.isChoice is true, every broadcast is ignored, including disconnects.
			if (Tools.isChoice) {
				return;
			}
			String action = intent.getAction();
			// Null for broadcasts without data, so the null check is done only in the data branch.
			byte[] value = intent
					.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
			if (action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")) {
				if (value == null) {
					return;
				}
				if (value[0] == 0x43) {
					// 255 in byte 1 means the band has no records. An empty list still goes
					// through updateAdapterData, so the totals request is sent and the sync goes
					// on.
					if (value[1] == (byte) 255) {
						/**
						 * 没有数据时，用空数据走更新流程
						 */
						ArrayList<SportData> sportDatas = new ArrayList<SportData>();
						updateAdapterData(sportDatas);
					} else {
						// A packet with index 0 drops any leftover partial batch before it is
						// added.
						if (value[5] == 0) {
							datas.clear();
						}
						datas.add(value);
						if (value[5] == 95) {
							ArrayList<SportData> sportDatas = ResolveData
									.ResolveValue(datas, deviceAddress);
							datas.clear();
							updateAdapterData(sportDatas);
						}
					}
				} else if (value[0] == 0x07) {
					// Totals arrive in two packets: byte 1 set to 0 carries date, steps and
					// calories, and 1 carries distance and time. They fill the totalData that
					// sendTotalData created before the request.
					if (value[1] == 0) {
						String date = ResolveData.getDate(value[3], value[4],
								value[5]);
						
						int lowS = ResolveData.getLowValue(value[8]);
						int highS = ResolveData.getHighValue(value[7]);
						int lowC = ResolveData.getLowValue(value[14]);
						int highC = ResolveData.getHighValue(value[13]);
						int steps = lowS + highS;
						float caloir = lowC + highC;
						totalData.setDate(date);
						totalData.setSteps(steps);
						// The two-byte calorie value is in hundredths, so 12345 shows 123.45.
						totalData.setCalorie(caloir / 100f);
						tv_b005_calorie.setText(caloir / 100f+ " ");
						tv_b005_step.setText(steps + " ");
					} else if (value[1] == 1) {
						int lowD = ResolveData.getLowValue(value[8]);
						int highD = ResolveData.getHighValue(value[7]);
						int lowT = ResolveData.getLowValue(value[10]);
						int highT = ResolveData.getHighValue(value[9]);
						int distance = lowD + highD;
						int time = lowT + highT;
						byte load = value[2];
						totalData.setDistance(distance);
						totalData.setTime(time);

						// 发送下一天请求
						sendNextDay();
						detailDao.insertSportData(totalData);
						
					}
				} else if (value[0] == (byte) 0x01) {
					// A packet starting with 0x01, the same first byte as the clock packet from
					// sendTime, starts a full sync.
					onRefresh();
				}
			} else if (action
					.equals("com.jstylelife.ble.service.ACTION_GATT_CONNECTED")) {

			} else if (action
					.equals("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED")) {
				// Resets the icon and closes a running sync dialog, because no more packets will
				// arrive to finish it.
				isConnected =false;
				Toast.makeText(getActivity(), "手环已断开", 0).show();
				Drawable drawable = getResources().getDrawable(
						R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(drawable);
				if (sycDialog != null && sycDialog.isShowing()) {
					sycDialog.dismiss();
				}
			} else if (action.equals("onDescriptorWrite")) {
				// The descriptor write counts as the connection being ready: it cancels the
				// timeout, sets isConnected and pushes the clock, which can lead to a sync.
				timer.cancel();
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "手环已连接", 0).show();
				isConnected =true;
				Drawable drawable = getResources().getDrawable(
						R.drawable.refresh_hone);
				titleView.setTitleRightDrawable(drawable);
				sendTime();

			} else if (action
					.equals("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {
			} else if (action.equals("正在连接")) {
			} else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				// Each PDU is decoded and sent on its own, so a message made of several parts
				// produces one packet per part.
				for (Object pdu : pdus) {
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
					String numss = sms.getDisplayOriginatingAddress();
					if (mDevice != null && (mDevice.isConnected())
							&& isSmsClock) {
						int type = spUtil.getSpInteger(DEVICE_TYPE);
						value = Tools.getSendMessageValue(1, type, numss,
								getActivity());
						mDevice.sendData(value);
					}
				}
			}
		}
	}

	/**
	 * 返回的数据在执行到这里时先保存在数据库里，然后再刷新ui
	 * 
	 * @param sportDatas
	 */
	public void updateAdapterData(ArrayList<SportData> sportDatas) {
		// Records are saved first, so later findTodayData calls see them. They are shown only when
		// the first record's date equals dayOfHome, and the totals request for the same sendDay is
		// always sent.
		dbDao.insertDatas(sportDatas);
		if (sportDatas.size()!=0) {
			String date = sportDatas.get(0).getDate();
			if (date.equals(dayOfHome)) {
				sortDatas(sportDatas);
			}
		}
		sendTotalData();
	}

	/**
	 * Uploads on a background thread only when the saved switch is on and both token and openId
	 * are stored.
	 */
	private void sendDataToQQ(SportData data) {
		String token = spUtil.getSpString(TOKEN);
		String openId = spUtil.getSpString(OPENID);
		isQQhealth = spUtil.getSpBoolean(qq);
		if (isQQhealth && token != null && openId != null) {
			new Thread() {
				public void run() {
					NetUtils.sendQQHealth(data, getActivity(), token, openId);
				}
			}.start();
		}

	}

	private void sendNextDay() {
		// Ends the sync at 0 by closing the dialog; otherwise it asks for the next day. Starting
		// from 3, detail is requested for 3, 2, 1 and 0.
		if (sendDay == 0) {
			sycDialog.dismiss();
		} else {
			sendDay--;
			updateData();
		}
	}

	/**
	 * Each day gets a new totalData bound to the current address. The checksum is byte 0 plus byte
	 * 1, so sendDay 3 gives 0x07 + 3 = 10.
	 */
	private void sendTotalData() {
		if (mDevice != null && mDevice.isConnected()) {
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			byte[] value = new byte[16];
			value[0] = (byte) 0x07;
			value[1] = (byte) sendDay;
			for (int i = 2; i < 15; i++) {
				value[i] = 0;
			}
			value[15] = (byte) (value[0] + value[1]);
			mDevice.sendData(value);
		}
	}

	/**
	 * Cuts the time string at fixed offsets into six two-character fields, each passed through
	 * Tools.getBcd. The last byte is the wrapping byte sum of bytes 0 to 14.
	 */
	private void sendTime() {
		byte[] value = new byte[16];
		String time = DateUtil.getformatTime();
		value[0] = (byte) 0x01;
		value[1] = (byte) Tools.getBcd(time.substring(0, 2));
		value[2] = (byte) Tools.getBcd(time.substring(3, 5));
		value[3] = (byte) Tools.getBcd(time.substring(6, 8));
		value[4] = (byte) Tools.getBcd(time.substring(9, 11));
		value[5] = (byte) Tools.getBcd(time.substring(12, 14));
		value[6] = (byte) Tools.getBcd(time.substring(15));
		for (int i = 7; i < 15; i++) {
			value[i] = 0;
		}
		for (int i = 0; i < 15; i++) {
			value[15] += value[i];
		}
		// The packet is always built but sent only when the descriptor write has marked the link
		// up.
		if (isConnected) {
			mDevice.sendData(value);
		}
	}

	/**
	 * Requests detail records for sendDay days back. The checksum is 0x43 plus sendDay, so 29
	 * gives 67 + 29 = 96.
	 */
	private void updateData() {
		if (mDevice != null && mDevice.isConnected()) {
			byte[] value = new byte[16];
			value[0] = (byte) 0x43;
			value[1] = (byte) sendDay;
			for (int i = 2; i < 15; i++) {
				value[i] = 0;
			}
			value[15] = (byte) (value[0] + value[1]);
			mDevice.sendData(value);
		}
	}
}
