/*
 * Lets the user bind a wristband of a chosen type over Bluetooth LE, then walks the bound device
 * through a setup, sync and firmware-update chain. Device replies arrive as broadcasts in
 * MyRecevier and are routed by their first byte in resolveData. That routing, plus replies to the
 * commands it sends, gives the order: user info, update check, version query, server lookup,
 * optional history sync, download, then a firmware transfer by DddService. Background threads
 * report back only through the message codes handled in handler. Binding state lives in
 * SharePrefenceUtils under spName and is shared with HomeActivity and Frangmentj087 through their
 * static mDevice fields.
 */
package com.jalribex.shouhuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.ScanDeviceAdapter;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.dfu.DddService;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChoseDeviceActivity extends BaseActivity implements View.OnClickListener,MyTitleView.TitleRightOnclikListener {
	/**
	 * Scan results backing deviceAdapter; startScan(true) empties it through deviceAdapter.clear()
	 * before each new scan.
	 */
	private ArrayList<BluetoothDevice> devices;
	private ScanDeviceAdapter deviceAdapter;
	private Dialog dialog;
	private int REQUEST_ENABLE_BT;
	private boolean isScanning;
	private BluetoothAdapter mBluetoothAdapter;
	private Button bt_device_j064;
	private Button bt_device_j055;
	private Button bt_device_j080;
	private Button bt_device_j087;
	private Button b018_tobind;
	private Button bt_device_b018;
	private Button b005_tobind;
	private Button bt_device_b005;
	private Button j064_tobind;
	private Button j055_tobind;
	private Button j080_tobind;
	private Button j087_tobind;
	private Dialog deviceDialog;
	private ListView listView;
	private Button bt_cancle;
	private String bondAddress;
	private Dialog bondDialog;
	private ProgressDialog progressDialog;
	private SharePrefenceUtils spUtils;
	private Button bt_confim;
	/**
	 * Preference keys in the spName file; onClick rereads DEVICE_MAC from here on every click, so
	 * these strings must stay as they are.
	 */
	private String DEVICE_MAC="address";
	private String LASTDAY = "lastDay";
	private String DEVICE_NAME="device_name";
	private String DEVICE_TYPE="device_type";
	private String DEVICE_CHANGE="device_change";
	private String spName = "jstyle_userinfo";
	private int deviceType;
	
	/**
	 * Device type codes are stored under DEVICE_TYPE and compared against the stored value, so
	 * changing a number would misread bindings that are already saved.
	 */
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;
	private boolean isStart;
	private String mFilePath;
	
	/**
	 * Detail packets for one day, gathered by saveDetailValue until the closing packet arrives and
	 * the batch is parsed.
	 */
	private ArrayList<byte[]> datas = new ArrayList<byte[]>();
	private DbDao dbDao;
	private SportData totalData;
	private SportDetailDao detailDao;
	/**
	 * Day offset currently being synced; it counts down and the sync ends once it reaches -1.
	 */
	private int sendDay;
	private TipsDialog sycDialog;
	private TextView tv_rpogress;
	private Timer timer;
	private boolean isShow;
	
	public String version;
	private String type;
	public String sendType;
	protected String downUrl;
	private ProgressDialog downDialog;
	/**
	 * Set when the server reports an update during a version check; it makes a disconnect start a
	 * scan, and makes that scan look for a DFU-named device.
	 */
	private boolean isNeedDfu;
	
	/**
	 * Message codes for handler; they must stay distinct because handleMessage tells the cases
	 * apart only by msg.what.
	 */
	private int NEEDUPDATE = 15;
	private int UPDATEPRED = 14;
	private int TIMEOUT = 13;
	private int UPDATE_FAILED = 12;
	protected int SendDfu = 11;
	private int NOTNEEDUPDATE = 10;
	
	private String spAge="userinfo_age";
	private String spGender="userinfo_bgender";
	private String spHeight="userinfo_height";
	private String spWeight="userinfo_weight";
	private ProgressDialog mProgressDialog;
	private int updateType=2;
	private TimerTask task;
	
	/**
	 * Used only to post the delayed scan stop, kept apart from handler, which carries the update
	 * messages.
	 */
	private Handler mHandler=new Handler();
	private TextView mTextPercentage;
	private ProgressBar mProgressBar;
	private TipsDialog otaDialog;
	
	/**
	 * Runs on the main thread and receives results from the network and download threads;
	 * onDestroy sets it to null, and each thread checks for null before posting.
	 */
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Server found newer firmware: after a version check, the user chooses between syncing
			// first and updating at once; from the OTA list path the file is downloaded straight
			// away.
			if(what == NEEDUPDATE){
				progressDialog.dismiss();
				if(isNeedDfu){
					showDfuMode();
				}else{
					downUpdateFile(downUrl);
				}
			}else if(what == UPDATEPRED){
				downDialog.dismiss();
				if(isNeedDfu){
					sendUptate();
				}else{
					startUpdate("DfuTarg", bondAddress);
				}
			}else if(what == TIMEOUT){
				progressDialog.dismiss();
				if(downDialog != null){
					downDialog.dismiss();
				}
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
			}else if(what == UPDATE_FAILED){
				showReUpdateDialog();
			}else if(what == SendDfu){
				isNeedDfu = true;
				sendUptate();
			}else if(what == NOTNEEDUPDATE){
				progressDialog.dismiss();
				showNotNeedUptate();
			}
		}; 
	};

	private MyRecevier receiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_device);
		// Without an adapter the activity finishes and none of the setup below runs, so no
		// receiver is registered in that case.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this,getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.connectting));
			progressDialog.setCancelable(false);
			registerFilter();
			// Tools.isChoice stays true while this screen is open; both finish and onDestroy reset
			// it.
			Tools.isChoice = true;
			detailDao = new SportDetailDao(this);
			dbDao = new DbDao(this);
			initView();
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerFilter() {
		// One filter serves two receivers: the global MyRecevier acts on the GATT and data
		// actions, and the local mDfuUpdateReceiver acts only on the two DFU actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
	    filter.addAction("com.jstylelife.ble.service.ACTION_GATT_CONNECTED");
	    filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
	    filter.addAction("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
	    filter.addAction("onDescriptorWrite");
		receiver = new MyRecevier();
		registerReceiver(receiver, filter);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mDfuUpdateReceiver, filter);
	}
	
	private void initView(){
		spUtils = new SharePrefenceUtils(this, spName);
		// isShow decides whether leaving this screen opens MainFragmentActivity.
		isShow = getIntent().getBooleanExtra("isShow", false);
		deviceType = spUtils.getSpInteger(DEVICE_TYPE);
		// A stored type of 20 is rewritten once to DEVICE_J055, both in preferences and in memory.
		if(deviceType == 20){
			spUtils.setSpInteger(DEVICE_TYPE, DEVICE_J055);
			deviceType = DEVICE_J055;
		}
		// A null or empty address means no band is bound; changBindOrShowDevice branches on this.
		bondAddress = spUtils.getSpString(DEVICE_MAC);
		devices = new ArrayList<BluetoothDevice>();
		deviceAdapter = new ScanDeviceAdapter(this, devices);
		bt_device_j064 = (Button) findViewById(R.id.button_device_j064);
		bt_device_j055 = (Button) findViewById(R.id.button_device_j055);
		
		bt_device_j080 = (Button) findViewById(R.id.button_device_j080);
		bt_device_j087 = (Button) findViewById(R.id.button_device_j087);
		bt_device_b005 = (Button) findViewById(R.id.button_device_b005);
		bt_device_b018 = (Button) findViewById(R.id.button_device_b018);
		b005_tobind = (Button) findViewById(R.id.bt_b005_tobind);
		b005_tobind.setOnClickListener(this);
		b018_tobind = (Button) findViewById(R.id.bt_b018_tobind);
		b018_tobind.setOnClickListener(this);
		j055_tobind = (Button) findViewById(R.id.bt_j055_tobind);
		j055_tobind.setOnClickListener(this);
		j064_tobind = (Button) findViewById(R.id.bt_j064_tobind);
		j064_tobind.setOnClickListener(this);
		j080_tobind = (Button) findViewById(R.id.bt_j080_tobind);
		j080_tobind.setOnClickListener(this);
		j087_tobind = (Button) findViewById(R.id.bt_j087_tobind);
		j087_tobind.setOnClickListener(this);
		showBindDevice();
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_choice_device);
		titleView.setRightListener(this);
	}
	
	/**
	 * Handles connection state and device data from the BLE service; the update chain begins only
	 * after the descriptor write.
	 */
	class MyRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] value = intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
				// A data broadcast without the extra is dropped, so resolveData always gets a
				// non-null array.
				if(value == null){
					return;
				}
				resolveData(value);
			}else if(action.equals("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED")){
				// nothing to do until the descriptor has been written
			}else if(action.equals("onDescriptorWrite")){
				showBindDevice();
				progressDialog.setMessage(getResources().getString(R.string.check_firmware_version));
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
				setUserinfo();
			}else if(action.equals("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED")){
				progressDialog.dismiss();
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				if(isNeedDfu){
					startScan(true);
				}
				showUnBindDevice();
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.disonnected), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Routes on value[0]: each reply makes the next request, so time reply leads to the sync,
	 * reply 2 to the update check, 0x27 to the version lookup, and 0x43 and 7 carry history and
	 * daily totals.
	 */
	public void resolveData(byte[] value) {
		int title = value[0];
		switch (title) {
		case 1: //设置时间返回
			startSycData();
			break;
		case 2:
			checkUpdate();
			break;
		case 0x43:
			saveDetailValue(value);
			break;
		case 7:
			saveRealValue(value);
			break;
		case 0x27:
			resolveUpdate(value);
			break;
		}
	}

	/**
	 * Daily totals come in two packets: value[1] of 0 carries date, steps and calories, and
	 * value[1] of 1 carries distance and time and closes the day.
	 */
	private void saveRealValue(byte[] value) {
		if(value[1] == 0){
			String date = ResolveData.getDate(value[3], value[4], value[5]);
			tv_rpogress.setText(getResources().getString(R.string.Sync_the_data_on) + date);
			int lowS = ResolveData.getLowValue(value[8]);
			int highS = ResolveData.getHighValue(value[7]);
			int lowC = ResolveData.getLowValue(value[14]);
			int highC = ResolveData.getHighValue(value[13]);
			// Each value is rebuilt by adding a high-byte part and a low-byte part from the
			// ResolveData helpers.
			int steps = lowS+highS;
			float caloir = lowC+highC;
			totalData.setDate(date);
			totalData.setSteps(steps);
			// Calories arrive scaled by 100; a combined 12345 is stored as 123 for J055, cut to an
			// int, and as 123.45 for the other types.
			if(deviceType == DEVICE_J055){
				int cal = (int) (caloir / 100);
				totalData.setCalorie(cal);
			}else{
				totalData.setCalorie(caloir / 100);
			}
		}else if(value[1] == 1){
			int lowD = ResolveData.getLowValue(value[8]);
			int highD = ResolveData.getHighValue(value[7]);
			int lowT = ResolveData.getLowValue(value[10]);
			int highT = ResolveData.getHighValue(value[9]);
			int distance = lowD+highD;
			int time = lowT+highT;
			totalData.setDistance(distance);
			totalData.setTime(time);
			// The countdown and next request are sent before the insert; totalData is not replaced
			// until the next day's detail batch is done, so the insert still writes this day's
			// data.
			sendDay--;
			updateData();
			detailDao.insertSportData(totalData);
		}
	}

	/**
	 * value[1] of -1 means the band has no detail for the requested day, so the sync skips to the
	 * day before.
	 */
	private void saveDetailValue(byte[] value) {
		if(value[1] == -1){
			sendDay--;
			updateData();
		}else if(value[1] == -16){
			// value[5] is the packet index: index 0 starts a fresh batch, and index 95 ends it and
			// triggers parsing.
			if(value[5] == 0){
				datas.clear();
			}
			datas.add(value);
			if(value[5] == 95){
				ArrayList<SportData> sportDatas = ResolveData.ResolveValue(datas,bondAddress);
				// After the detail rows are stored, the daily-total request for the same sendDay
				// is sent.
				dbDao.insertDatas(sportDatas);
				sendTotalData();
			}
		}
	}

	/**
	 * Starts a fresh totalData for the bound address; saveRealValue fills it in from the two reply
	 * packets.
	 */
	private void sendTotalData() {
		totalData = new SportData();
		totalData.setAddress(bondAddress);
		byte[] value = new byte[16];
		value[0] = 0x07;
		value[1] = (byte) sendDay;
		for(int i=2;i<15;i++){
			value[i] = 0;
		}
		// The checksum byte is the low byte of command plus day; for command 0x07 and day 29 it is
		// 0x24.
		value[15] = (byte) (value[0]+value[1]);
		sendValue(value);
	}

	/**
	 * Reads the firmware version in a format set by device type, then asks the server off the main
	 * thread whether a newer build exists.
	 */
	private void resolveUpdate(byte[] value) {
		version = "";
		sendType = "";
		if(deviceType == DEVICE_B005){
			updateType = 2;
			sendType = "b005";
			// B005 and J055 send three ASCII characters in bytes 1 to 3, and they are joined into
			// the version string.
			for(int i=1;i<4;i++){
				version += String.format("%c", value[i]);
			}
		}else if(deviceType == DEVICE_J055){
			updateType = 2;
			sendType = "j055";
			for(int i=1;i<4;i++){
				version += String.format("%c", value[i]);
			}
		}else if(deviceType == DEVICE_J080){
			// A band whose stored name matches this string is told no update is needed, without
			// asking the server; B018 below has the same kind of check.
			sendType = "j080";
			if("J-Style GOGO+".equals(spUtils.getSpString(DEVICE_NAME))){
				Message msg = handler.obtainMessage();
				msg.what = NOTNEEDUPDATE;
				handler.sendMessage(msg);
				return;
			}
			// J080 builds the version from the decimal low-byte value of each of three bytes,
			// joined together.
			for(int i=1;i<4;i++){
				version += ResolveData.getLowValue(value[i]);
			}
		}else if(deviceType == DEVICE_B018){
			sendType = "b018";
			if("Jstyle heart+".equals(spUtils.getSpString(DEVICE_NAME))){
				Message msg = handler.obtainMessage();
				msg.what = NOTNEEDUPDATE;
				handler.sendMessage(msg);
				return;
			}
			// B018 takes the characters at odd positions 1, 3 and 5; for example '0','8','5' gives
			// "085", which Integer.valueOf reads as 85.
			for(int i=1;i<6;i+=2){
				version += String.format("%c", value[i]);
			}
			if(version.equals("0FF")){
				updateType = 2;
			}else{
				if(Integer.valueOf(version) <= 88){
					updateType = 1;
				}else{
					updateType = 2;
				}
			}
		}
		new Thread(){
			public void run() {
				JSONObject jsonObject = NetUtils.update(sendType,version);
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					if(jsonObject.getString("status").equals("1")){
						// Only this exact update code counts as needing an update; any other code
						// in a successful reply gives the not-needed dialog, and a failed status
						// posts no message.
						if (data.getString("update").equals("1052")) {
							isNeedDfu = true;
							downUrl = data.getString("url");
							if(handler != null){
								Message msg = handler.obtainMessage();
								msg.what = NEEDUPDATE;
								handler.sendMessage(msg);
							}
						}else{
							if(handler != null){
								Message msg = handler.obtainMessage();
								msg.what = NOTNEEDUPDATE;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					if(handler != null){
						Message msg = handler.obtainMessage();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}


	/**
	 * Highlights only the row for the stored deviceType, and only if an address is stored; other
	 * rows are not touched.
	 */
	private void showBindDevice() {
		if(bondAddress != null){
			if(deviceType == DEVICE_J064){
				bt_device_j064.setSelected(true);
				j064_tobind.setSelected(true);
				j064_tobind.setText("解绑");
			}else if(deviceType == DEVICE_J055){
				bt_device_j055.setSelected(true);
				j055_tobind.setSelected(true);
				j055_tobind.setText("解绑");
			}else if(deviceType == DEVICE_J080) { 
				bt_device_j080.setSelected(true);
				j080_tobind.setSelected(true);
				j080_tobind.setText("解绑");
			}else if(deviceType == DEVICE_J087) { 
				bt_device_j087.setSelected(true);
				j087_tobind.setSelected(true);
				j087_tobind.setText("解绑");
			}else if(deviceType == DEVICE_B018){ 
				bt_device_b018.setSelected(true);
				b018_tobind.setSelected(true);
				b018_tobind.setText("解绑");
			}else if(deviceType == DEVICE_B005){ 
				bt_device_b005.setSelected(true);
				b005_tobind.setSelected(true);
				b005_tobind.setText("解绑");
			}
		}
	}
	
	/**
	 * Resets every device row at once, because at most one band is bound at a time.
	 */
	private void showUnBindDevice(){
		bt_device_j064.setSelected(false);
		bt_device_j055.setSelected(false);
		bt_device_j080.setSelected(false);
		bt_device_j087.setSelected(false);
		bt_device_b018.setSelected(false);
		bt_device_b005.setSelected(false);
		
		j055_tobind.setSelected(false);
		j055_tobind.setText("绑定");
		j064_tobind.setSelected(false);
		j064_tobind.setText("绑定");
		
		j080_tobind.setSelected(false);
		j080_tobind.setText("绑定");
		
		j087_tobind.setSelected(false);
		j087_tobind.setText("绑定");
		
		b018_tobind.setSelected(false);
		b018_tobind.setText("绑定");
		
		b005_tobind.setSelected(false);
		b005_tobind.setText("绑定");
	}
	
	private void enableBluetooth() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 equals Activity.RESULT_CANCELED, meaning the user declined to turn on
		// Bluetooth.
		if(resultCode == 0){
		    Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();  
		}
	}
	
	@Override
	public void onClick(View v) {
		// Reread on every click because the change-bond dialog may have cleared the stored address
		// in the meantime.
		bondAddress = spUtils.getSpString(DEVICE_MAC);
		switch (v.getId()) {
		case R.id.bt_j064_tobind:
			changBindOrShowDevice(DEVICE_J064);
			break;
		case R.id.bt_j055_tobind:
			changBindOrShowDevice(DEVICE_J055);
			break;
		case R.id.bt_j080_tobind:
			changBindOrShowDevice(DEVICE_J080);
			break;
		case R.id.bt_j087_tobind:
			changBindOrShowDevice(DEVICE_J087);
			break;
		case R.id.bt_b005_tobind:
			changBindOrShowDevice(DEVICE_B005);
			break;
		case R.id.bt_b018_tobind:
			changBindOrShowDevice(DEVICE_B018);
			break;
		case R.id.button_enable_cancel:
			Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			break;
		case R.id.button_enable_confim:
			mBluetoothAdapter.enable();
			dialog.dismiss();
			break;
		// The same dialog button toggles the scan, using isScanning to choose between stopping and
		// starting.
		case R.id.button_scandevice_cancel:
			if (isScanning) {
				startScan(false);
			} else {
				startScan(true);
			}
			break;
		default:
			break;
		}
	}

	protected void showNotNeedUptate() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Firmware_version_is_thelastest))
				.setTitle(getResources().getString(R.string.Firmware_Update)).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create().show();
	}

	/**
	 * The positive button syncs history first by sending the time, and the sync ends in
	 * downUpdateFile; the negative button downloads right away.
	 */
	protected void showDfuMode() {
		new AlertDialog.Builder(this)
				.setPositiveButton(getResources().getString(R.string.Sync_the_Data),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendTime();
					}
				})
				.setTitle(getResources().getString(R.string.Firmware_Update))
				.setMessage(getResources().getString(R.string.Find_New_firmware_version))
				.setNegativeButton(getResources().getString(R.string.Firmware_Update_direct),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								downUpdateFile(downUrl);
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * The band's reply to the time command has first byte 1, and resolveData answers it by
	 * starting the sync.
	 */
	protected void sendTime() {
		sendValue(SendData.sendTime());
	}

	/**
	 * Returns early when the activity is finishing, so no dialog is attached to a closing window.
	 */
	protected void startSycData() {
		if(isFinishing())
			return;
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int width = ScreenUtils.dip2px(this, 64);
		int height = ScreenUtils.getScreenHeight(this);
		sycDialog = TipsDialog.creatfullDialog(this, screenWidth-width, R.layout.syc_dialog, height/4);
		sycDialog.setCanceledOnTouchOutside(false);
		sycDialog.show();
		tv_rpogress = (TextView) sycDialog.findViewById(R.id.textView_progress);
		// sendDay starts at the oldest day still to fetch; updateData then asks for one day at a
		// time.
		sendDay =getSendDate();
		updateData();
	}

	private void updateData() {
		// Day offsets run down to 0 and then to -1, which marks the end of the sync and begins the
		// firmware download.
		if(sendDay != -1){
			byte[] value = new byte[16];
			value[0] = 0x43;
			value[1] = (byte) sendDay;
			for(int i=2;i<15;i++){
				value[i] = 0;
			}
			value[15] = (byte) (value[0]+value[1]);
			sendValue(value);
		}else{
			sycDialog.dismiss();
			downUpdateFile(downUrl);
		}
	}
	/**
	 * Works out how many days back to sync: no saved dates gives 29; a last save three days ago
	 * gives 3; the result is clamped to 0..29, and a date that cannot be parsed gives 0.
	 */
	private int getSendDate(){
		ArrayList<String> saveTime = dbDao.getSaveDate(bondAddress);
		int day = 0;
		if(saveTime.size() == 0){
			day = 29;
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String lastSave = saveTime.get(saveTime.size()-1);
			try {
				long lastL = format.parse(lastSave).getTime();
				long now = System.currentTimeMillis();
				// Whole days between now and the last saved date, cut down to an integer.
				long day2 = (now-lastL)/(24*60*60*1000);
				if(day2 > 29){
					day2 = 29;
				}else if(day2 < 0){
					day2 = 0;
				}
				day = (int) day2;
			} catch (Exception e) {
				day = 0;
			}
		}
		return day;
	}
	
	/**
	 * Synchronized and guarded by isStart, so only one transfer can start until a completion or
	 * error broadcast clears the flag.
	 */
	protected synchronized void startUpdate(String name,String address) {
		if(!isStart ){
			isStart = true;
			// The file name comes from the "updatePath" preference, which downUpdateFile writes
			// after each successful download.
			mFilePath = ImageUtils.UPDATEPATH+spUtils.getSpString("updatePath");
			File file = new File(mFilePath);
			if(!file.exists()){
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.update_file_not_found), Toast.LENGTH_SHORT).show();
			}else{
				final Intent intent = new Intent(this, DddService.class);
				intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", name);
				intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
				String updatePath = spUtils.getSpString("updatePath");
				// The MIME type depends only on the last three characters, so "fw.zip" is sent as
				// a zip and any other name as a raw binary.
				String substring = updatePath.substring(updatePath.length()-3);
				if(substring.equals("zip")){
					intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
				}else{
					intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
				}
				intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
				intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
				startService(intent);
				
				showOtaDialog();
			}
		}
	}
		
	/**
	 * The dialog and its progress views are built on first use and then reused; updateProgressBar
	 * needs those views, so it must not run before this method has been called once.
	 */
	private void showOtaDialog() {
		int witdh = ScreenUtils.getScreenWidth(this);
		int space = ScreenUtils.dip2px(this, 64);
		int height = ScreenUtils.getScreenHeight(this);
		if(otaDialog == null){
			otaDialog = TipsDialog.creatfullDialog(this, witdh-space, R.layout.otadialog, height/4);
			mTextPercentage = (TextView) otaDialog.findViewById(R.id.textviewProgress);
			mProgressBar = (ProgressBar) otaDialog.findViewById(R.id.progressbar_file);
		}
		otaDialog.show();
		otaDialog.setCancelable(false);
	}
	
	/**
	 * Registered through LocalBroadcastManager, so it receives only broadcasts sent in this
	 * process, such as those from DddService.
	 */
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				isStart = false;
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.Firmware_update_fail), Toast.LENGTH_SHORT).show();
				updateProgressBar(error, 0, 0, true);
				if(handler != null){
					Message msg = handler.obtainMessage();
					msg.what = UPDATE_FAILED;
					handler.sendMessage(msg);
					otaDialog.dismiss();
					// The notification is cleared after a short delay, not at once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							nm.cancel(283);
						}
					}, 200);
				}
			}
		}
	};
	
	/**
	 * Negative progress values are status codes, and other values are percentages; on error the
	 * code arrives with error set, so the default branch only leaves the bar determinate.
	 */
	private void updateProgressBar(int progress, int currentPart, int totalParts, boolean error) {
		switch (progress) {
		case -2: // starting
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_starting);
			break;
		case -1: // connecting
			mProgressBar.setVisibility(View.VISIBLE);
			mTextPercentage.setVisibility(View.VISIBLE);
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_connecting);
			break;
		case -4: // validating
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_validating);
			break;
		case -5: // disconnecting
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_disconnecting);
			break;
		// Completion clears isStart so that a later update can begin.
		case -6: // completed
			isStart = false;
			mTextPercentage.setText(R.string.dfu_status_completed);
			onTransferCompleted();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(283);
				}
			}, 50);
			break;
		case -7: // aborted
			mTextPercentage.setText(R.string.dfu_status_aborted);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(283);
				}
			}, 200);
			break;
		default:
			mProgressBar.setIndeterminate(false);
			if (!error) {
				mProgressBar.setProgress(progress);
				mTextPercentage.setText(getString(R.string.progress, progress));
			}
			break;
		}
	}
	
	/**
	 * Only after a transfer that started from a connected band does it scan again and reconnect
	 * the stored device through the static field for its type.
	 */
	protected void onTransferCompleted() {
	    Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.dfu_status_completed), Toast.LENGTH_SHORT).show();
		otaDialog.dismiss();
		if(isNeedDfu){
			progressDialog.setMessage(getResources().getString(R.string.Reconnect_the_bracelet));
			progressDialog.show();
			isNeedDfu = false;
			startScan(true);
			if(deviceType == DEVICE_J087){
				Frangmentj087.mDevice.reConnected();;
			}else{
				HomeActivity.mDevice.reConnected();
			}
		}
	}

	/**
	 * With Bluetooth off, it asks to turn it on; when bound, only the bound type's button opens
	 * the change-bond dialog and other buttons do nothing; when unbound, it records the type and
	 * opens the scan dialog.
	 */
	private void changBindOrShowDevice(int choseType) {
		if(!mBluetoothAdapter.isEnabled()){
			enableBluetooth();
		}else if(!TextUtils.isEmpty(bondAddress)){
			if(deviceType == choseType){
				showChangeBondDialog();
			}
		}else{
			deviceType = choseType;
			showDeviceDialog();
		}
	}

	/**
	 * On confirm, it deletes the stored data for the old address from both tables, clears the
	 * stored address, last day and name, and disconnects; the stored type is kept.
	 */
	private void showChangeBondDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Whether_to_replace_the_binding_of_bracelets))
				.setTitle(getResources().getString(R.string.Switch_binding_bracelet))
				.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showUnBindDevice();
						dbDao.deleteData(bondAddress);
						detailDao.deleteData(bondAddress);
						spUtils.setSpString(DEVICE_MAC, null);
						spUtils.setSpString(LASTDAY, null);
						spUtils.setSpString(DEVICE_NAME, null);
						if(HomeActivity.mDevice != null){
							HomeActivity.mDevice.disconnectedDevice();
						}
						if(Frangmentj087.mDevice != null){
							Frangmentj087.mDevice.exitAll();
							Frangmentj087.mDevice = null;
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create().show();
	}

	/**
	 * Starting a scan clears earlier results and posts a stop after 20 seconds; stopping updates
	 * the button label if the scan dialog exists.
	 */
	private void startScan(boolean enable) {
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					isScanning = false;
					if (bt_cancle != null) {
						bt_cancle.setText(getResources().getString(R.string.start_scan));
					}
				}
			}, 20 * 1000);
			deviceAdapter.clear();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isScanning = true;
			if (bt_cancle != null) {
				bt_cancle.setText(getResources().getString(R.string.stop_scan));
			}
		} else {
			if (bt_cancle != null) {
				bt_cancle.setText(getResources().getString(R.string.start_scan));
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
		}
	}

	/**
	 * Scan results are handled on the UI thread, because they change deviceAdapter and may start
	 * the update.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				public void run() {
					String name = Tools.decodeDeviceName(scanRecord);
					String filterName="";
					// Types without a filter name keep it empty, and contains("") is true for
					// every string, so any named device is listed for them.
					if(deviceType == DEVICE_B018){
						filterName = "jstyle";
					}else if(deviceType == DEVICE_J080){
						filterName = "j-style gogo";
					}else if(deviceType == DEVICE_B005){
						filterName = "";
					}
					if(!TextUtils.isEmpty(name)){
						// During an update, the first device whose name contains "dfu" stops the
						// scan and gets the firmware right away; nothing is added to the list.
						if(isNeedDfu){
							if(name.toLowerCase().contains("dfu")){
								startScan(false);
								mProgressDialog.dismiss();
								startUpdate(name,device.getAddress());
							}
						}else{
							// For B018, names that match any of four substrings are accepted,
							// compared in lower case.
							if(deviceType == DEVICE_B018){
								if(name.toLowerCase().contains(filterName) || name.toLowerCase().contains("dfu") || name.toLowerCase().contains("heart") || name.toLowerCase().contains("j-style")){
									deviceAdapter.addDevice(device, rssi,name);
								}
							}else{
								if(name.toLowerCase().contains(filterName) || name.toLowerCase().contains("dfu")){
									deviceAdapter.addDevice(device, rssi,name);
								}
							}
						}
					}
				}
			});
		}
	};
	
	/**
	 * The dialog is built once; the item click listener is set again on each call and then a scan
	 * starts.
	 */
	private void showDeviceDialog() {
		if (deviceDialog == null) {
			deviceDialog = new Dialog(this);
			deviceDialog.setContentView(R.layout.diaolg_scandevice);
			deviceDialog.setTitle(getResources().getString(R.string.scan_device));
			bt_cancle = (Button) deviceDialog.findViewById(R.id.button_scandevice_cancel);
			bt_cancle.setOnClickListener(this);
			listView = (ListView) deviceDialog.findViewById(R.id.listView_scandevice);
			listView.setAdapter(deviceAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tools.isChanged = true;
				if (isScanning) {
					startScan(false);
				}
				final BluetoothDevice device = deviceAdapter.getItem(position);
				// Picking a device already named "DfuTarg" skips connecting and goes straight to
				// the update path for its address.
				if(deviceAdapter.getName(device).equals("DfuTarg")){
					deviceDialog.dismiss();
					bondAddress = device.getAddress();
					readyOTA(device);
				}else{
					startConnect(device);
				}
			}
		});
		deviceDialog.show();
		startScan(true);
	}

	/**
	 * Stores address, name and type before the connection completes; the rest of setup runs later,
	 * from the descriptor-write broadcast.
	 */
	protected void startConnect(BluetoothDevice device) {
		startConntDialog();
		 // J087 always gets a new device object in Frangmentj087.mDevice; the other types reuse
		 // HomeActivity.mDevice when it exists.
		 if(deviceType == DEVICE_J087){
			Frangmentj087.mDevice = new BraceletDevice(getApplicationContext(),device.getAddress());
		 }else{
			if(HomeActivity.mDevice == null){
				HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
			}else{
				HomeActivity.mDevice .connected(device.getAddress());
			}
		 }
		bondAddress = device.getAddress();
		spUtils.setSpString(DEVICE_MAC,device.getAddress());
		
		// A device with no name in the adapter is stored with a fixed placeholder name.
		if(TextUtils.isEmpty(deviceAdapter.getName(device))){
			spUtils.setSpString(DEVICE_NAME, "Unkown Device");
		}else{
			spUtils.setSpString(DEVICE_NAME,deviceAdapter.getName(device));
		}
		spUtils.setSpInteger(DEVICE_TYPE,deviceType);
		
		deviceDialog.dismiss();
		if(isScanning){
			startScan(false);
		}
		// J064 shows a reminder next, and confirming it closes this screen.
		if(deviceType == DEVICE_J064){
			showJ064Dialog();
		}
	}
	

	/**
	 * Used for a device that is already in update mode; the server is asked for the latest build
	 * for the stored type, without a version from the device.
	 */
	protected void readyOTA(BluetoothDevice device) {
		progressDialog.setMessage(getResources().getString(R.string.Start_firmware_update));
		progressDialog.show();
		getFilePath();
	}

	private void getFilePath() {
		type = "";
		if(deviceType == DEVICE_B005){
			type = "b005";
		}else if(deviceType == DEVICE_B018){
			type = "b018";
		}else if(deviceType == DEVICE_J055){
			type = "j055";
		}else if(deviceType == DEVICE_J080){
			type = "j080";
		}else if(deviceType == DEVICE_J064){
			type = "j064";
		}
		new Thread(){
			public void run() {
				// The version "000" is sent because the device has not reported one; only a reply
				// carrying the update code goes on to the download.
				JSONObject jsonObject = NetUtils.update(type,"000");
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					if(jsonObject.getString("status").equals("1")){
						if(data.getString("update").equals("1052")){
							downUrl = data.getString("url");
							if(handler != null){
								Message msg = handler.obtainMessage();
								msg.what = NEEDUPDATE;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(handler != null){
						Message msg = handler.obtainMessage();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
					}
				}
			};
		}.start();
		
	}
	
	protected void showJ064Dialog() {
		new AlertDialog.Builder(this)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!isShow){
							Intent intent = new Intent(ChoseDeviceActivity.this,MainFragmentActivity.class);
							startActivity(intent);
						}
						finish();
					}
				}).setTitle(getResources().getString(R.string.reminder)).setMessage(getString(R.string.j064_tixing)).setCancelable(false).create().show();
	}

	@Override
	public void finish() {
		super.finish();
		Tools.isChoice = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		Tools.isChoice = false;
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(mDfuUpdateReceiver);
		// Background threads that finish after this point see a null handler and skip posting.
		handler = null;
	}

	/**
	 * Replaces the shared progressDialog, so later status changes go to this new instance.
	 */
	private void startConntDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.show();
	}
	
	/**
	 * Downloads the firmware into ImageUtils.UPDATEPATH on a worker thread and posts UPDATEPRED
	 * once the file is ready, or TIMEOUT on any failure.
	 */
	private void downUpdateFile(final String headUrl){
		downDialog = new ProgressDialog(this);
		downDialog.setTitle(getResources().getString(R.string.Downloading_the_new_firmware));
		downDialog.show();
		new Thread(){
			public void run() {
			// The local file name is the last URL segment; ".../fw.zip" gives "fw.zip".
			String[] filePaths = headUrl.split("/");
			String filePath = filePaths[filePaths.length-1];
			int len;
			try {
				URL url = new URL(headUrl);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(20000);
				InputStream in = con.getInputStream();
				int fileLength = con.getContentLength();
				byte[] bs = new byte[1024];
				File sf = new File(ImageUtils.UPDATEPATH);
				if (!sf.exists()) {
					sf.mkdirs();
				}
				File head = new File(ImageUtils.UPDATEPATH+filePath);
				// A file that is already there is reused only when its size equals the server's
				// content length; otherwise it is deleted and downloaded again.
				if (head.exists()) {
					if(head.length() == fileLength){
						in.close();
						spUtils.setSpString("updatePath",filePath);
						if(handler != null){
						Message msg = handler.obtainMessage();
						msg.what = UPDATEPRED;
						handler.sendMessage(msg);
						}
						return;
					}else{
						head.delete();
						head.createNewFile();
					}
				}else{
					head.createNewFile();
				}
				// Copies the stream in 1024-byte chunks until read returns -1.
				OutputStream os = new FileOutputStream(head.getAbsolutePath());
				while ((len = in.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				os.close();
				in.close();
				spUtils.setSpString("updatePath",filePath);
				if(handler != null){
				Message msg = handler.obtainMessage();
				msg.what = UPDATEPRED;
				handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(handler != null){
				Message msg = handler.obtainMessage();
				msg.what = TIMEOUT;
				handler.sendMessage(msg);
				}
			}
			};
		}.start();
	}
	
	/**
	 * The band answers this with the 0x27 version reply, which goes to resolveUpdate.
	 */
	private void checkUpdate() {
		sendValue(SendData.checkNeedUpdate());
	}
	/**
	 * Drops the last length characters, so "175cm" with 2 gives "175"; a non-null input no longer
	 * than length gives null, and so does null.
	 */
	private String getUserInt(String input,int length){
		if(input != null)
			if(input.length() > length)
				input = input.substring(0, input.length()-length);
		else return null;
		return input;
	}
	/**
	 * Defaults are 175 cm, 60 kg and age 20; a stored birth string of at least five characters is
	 * split on '-', and its first part goes to DateUtil.getBetweenYear.
	 */
	private void setUserinfo() {
		boolean male = spUtils.getSpBoolean(spGender);
		String ageS = spUtils.getSpString(spAge);
		String heightS = spUtils.getSpString(spHeight);
		String weightS = spUtils.getSpString(spWeight);
		if(TextUtils.isEmpty(heightS)){
			heightS = "175cm";
		}
		if(TextUtils.isEmpty(weightS)){
			weightS = "60kg";
		}
		int age = 20;
		if(!TextUtils.isEmpty(ageS)){
			if(ageS.length() >= 5){
				String timedata[] = ageS.split("-");
				age = DateUtil.getBetweenYear(timedata[0]);
			}
		}
		int height = Integer.valueOf(getUserInt(heightS,2));
		int weight = Integer.valueOf(getUserInt(weightS,2));
		// Step value from height: 175 cm gives (175 - 155.911) / 0.262, about 72.9; short heights
		// such as 160 give about 15.6 and are raised to 40.
		float step = (height-155.911f)/0.262f;
		if(step < 40){
			step = 40;
		}
		byte[] setPersonalInformation = SendData.setPersonalInformation(male, age, height, weight, step);
		sendValue(setPersonalInformation);
	}
	
	/**
	 * Sends a fixed 16-byte command and keeps a progress dialog open; the band then disconnects,
	 * and the disconnect branch starts the scan for its update-mode name.
	 */
	private void sendUptate() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.Start_firmware_update));
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
		byte[] values = new byte[16];
		values[0] = 0x47;
		values[1] = 0x55;
		values[2] = (byte) 0xaa;
		values[3] = 0x5a;
		values[4] = (byte) 0xa5;
		for(int i=5;i<15;i++){
			values[i] = 0;
		}
		int s=0;
		// The last byte is the low byte of the sum of the first fifteen bytes, counted as signed
		// values.
		for (int i=0;i<15;i++) {
			s = s+values[i];
		}
		values[15] = (byte) s;
		sendValue(values);
	}

	/**
	 * Writes only through HomeActivity.mDevice, and only when the type is not J087 and the link is
	 * connected; in every other case the command is dropped without notice.
	 */
	private void sendValue(byte[] value) {
		if(deviceType != DEVICE_J087 && HomeActivity.mDevice != null){
			if(HomeActivity.mDevice.isConnected()){
				HomeActivity.mDevice.sendData(value);
			}
		}
	}

	/**
	 * Retries with the fixed name "DfuTarg" and the current bondAddress; the dialog cannot be
	 * dismissed without retrying.
	 */
	protected void showReUpdateDialog() {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Click_to_upgrade)).setTitle(getResources().getString(R.string.Firmware_update_fail))
				.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startUpdate("DfuTarg", bondAddress);
					}
				}).create().show();
	}

	
	/**
	 * The title's right button leaves the same way as the J064 reminder: it opens the main screen
	 * unless isShow was passed.
	 */
	@Override
	public void rightOnclick() {
		if(!isShow){
			Intent intent = new Intent(ChoseDeviceActivity.this,MainFragmentActivity.class);
			startActivity(intent);
		}
		this.finish();
	}
}
