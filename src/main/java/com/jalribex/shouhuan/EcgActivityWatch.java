/*
 * Runs a live ECG measurement screen for a wrist device. Raw packets of up to 14 bytes arrive as
 * broadcasts. Each packet is appended unchanged to a timestamped .ecg file, decoded, and fed one
 * sample at a time into the EcgNative algorithm. The algorithm's 500-sample outputs go into a ring
 * buffer that is scrolled onto EcgGraphicView one second at a time. Longer packets starting with
 * byte -108 carry a value shown as up to three digits, and the first nonzero one starts a
 * two-minute countdown that stops capture and opens ReportActivity with the file path.
 * storedOffset and getOffset are the write and read positions of that ring, and both are used only
 * on the main thread; a separate looper thread can write one-second A/B save buffers to
 * mSavedFileName while savedData is set.
 */
package com.jalribex.shouhuan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.EcgAdapter;
import com.jalribex.shouhuan.customview.EcgGraphicView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.fragment.EcgHomeFrangment;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Listens for clicks on the result dialog's back and replay buttons; the full wake lock is held
 * only between onResume and onPause.
 */
@SuppressLint("SimpleDateFormat")
public class EcgActivityWatch extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_SELECT_DEVICE = 1;
	// 算法每次输出的采样点数
	private final int DEAULT_ALGO_SIZE = 500;
	// 定义读写文件
	private File file;
	/**
	 * Opened by createEcgFile on a background thread; raw packet bytes are appended here before
	 * decoding, so the file holds the bytes as the device sent them.
	 */
	private FileOutputStream fos1;
	// 采样率
	private final int fs = 250;

	// 用来表示ADC的最大值
	private final float adcMax = 256f;
	private final boolean jalribex = false;

	// 波形显示的y轴比例
	public static float ecg_yscale = 1;
	// 波形显示的x轴比例
	public static float ecg_xscale = 1;
	// 每秒采样点数
	private final short datasPerSec = fs;
	// 同时显示的采样点数

	private int displayLength = fs * 12;

	// 有效采样点数
	private final int bufferSize = displayLength + fs * 3;

	// 存储采样点的缓存区
	public short ecgBuffer[];

	// 显示的采样点的缓存区
	private short displayDataBuff[];

	// 存储缓存区的起始位置
	public int storedOffset = 0;
	// 绘图缓存区的起始位置
	public int getOffset = 0;
	public int dispOffset = 0;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	public TextView tv;
	private TextView tv_2, tv_3;
	/**
	 * Default labels, replaced in onCreate by the ecgproblem string array; index i must line up
	 * with analyze[i] and with the six dialog text fields.
	 */
	String[] Analyzes = { "心律不齐", "心动过速", "心动过缓", "停搏情况", "漏搏情况", "房性早搏" };

	private TextView ecg_1, ecg_2, ecg_3, ecg_4, ecg_5, ecg_6, ecg_bpm;
	/**
	 * One flag per entry of Analyzes, in the same order; nonzero means that finding is present.
	 */
	int[] analyze = new int[6];

	/**
	 * Assigned inside LooperThread.run, so it stays null until that thread has prepared its
	 * looper; message 0 saves buffer A, 1 saves buffer B, and 3 resends the start command.
	 */
	public Handler mLoopHandler;
	/**
	 * One-second (savedBufferLen-sample) double buffers; the receiver fills the one chosen by
	 * abFlag and skips the write while that buffer is null.
	 */
	public short[] savedBufA;
	public short[] savedBufB;
	private TipsDialog ecg_dialDialog;

	/**
	 * Upper length of a raw ECG packet; command frames are TransferSize + 2 = 16 bytes.
	 */
	private static final int TransferSize = 14;

	static {
		try
		{
			// A load failure is only logged, so the later EcgNative calls have no native code to
			// bind to.
			System.loadLibrary("ecgalgo");

		}catch (Exception e)
		{
			Log.e("test", "error");
		}
		catch (Throwable e) {
			Log.e("test", "err");
		}
	}

	public static final String SETTING = "useraccount";
	public static final String USERINFO = "userinfo";
	public static final String TEST_USER = "resUtset";

	private SharedPreferences settings;
	private String mUsername;
	private CountDownTimer downTimer;
	private TextView tv_chronometer;
	private DbDao ecgDB;
	private ArrayList<String> ecgs;
	private ListView lv;
	private Button btnConnectDisconnect;
	private Intent intent1;
	TextView mRemoteRssiVal;

	/**
	 * Second output array of EcgProcessData, filled together with tempBuf.
	 */
	public short[] hearrate;

	/**
	 * Receives DEAULT_ALGO_SIZE processed samples from EcgProcessData whenever it returns 1.
	 */
	public short[] tempBuf;
	public short winOffset = 0;
	// 每个保存缓存区的长度，1秒的数据
	private final int savedBufferLen = fs;

	public LooperThread savedThread;
	private Typeface typeFace;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			// 设置页面为心电图页面
			setContentView(R.layout.btmain);
			ecgDB = new DbDao(this);

		ecgGraphic = (EcgGraphicView) findViewById(R.id.ecg_graphic_View1);
		// 设置心跳
		tv = (TextView) this.findViewById(R.id.text_ecg_val_1);
		tv_2 = (TextView) this.findViewById(R.id.text_ecg_val_2);
		tv_3 = (TextView) this.findViewById(R.id.text_ecg_val_3);
		Analyzes = getResources().getStringArray(R.array.ecgproblem);
		tv_chronometer = (TextView) this.findViewById(R.id.chronometer1);
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// acquire in onResume and release in onPause must stay paired, since a reference-counted
		// wake lock throws when released more often than acquired.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		MyTitleView myTitleView = (MyTitleView) findViewById(R.id.myTitleView_ecg_watch);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.back_white);
		myTitleView.setTitleLeftDrawable(leftDrawable);
		// Screen height in pixels; updateGraphic draws the baseline at a quarter of it.
		mHeight = ScreenUtils.getScreenHeight(this);
		mHeartRate = 0;
		
		typeFace = Typeface
				.createFromAsset(EcgActivityWatch.this.getAssets(), "fangzheng.ttf" );
		setTextTypeface(tv);
		setTextTypeface(tv_2);
		setTextTypeface(tv_3);
		
		// displayLength + 1 = 3001 entries; only the first 3000 are shifted and drawn.
		displayDataBuff = new short[displayLength + 1];

			savedBufA = null;
			savedBufB = null;
			// Ring of 3000 + 750 = 3750 used slots (15 s at 250 Hz); offsets wrap after index
			// 3749, so the last element is not reached.
			ecgBuffer = new short[bufferSize+1];
			tempBuf = new short[DEAULT_ALGO_SIZE+1];
			hearrate = new short[2];
			// Must be started before any save message is sent, because mLoopHandler only exists
			// once its run method has begun.
			savedThread = new LooperThread("SaveHandle");
			savedThread.start();

		// Initialises the native algorithm before any sample reaches EcgInserData in the receiver.
		EcgNative.EcgIni(50);
		// Until this thread finishes, fos1 is null and incoming packets are not written; the
		// receiver shows a toast instead.
		new Thread() {
			public void run() {
				createEcgFile();

			}
		}.start();

			mState = UART_PROFILE_CONNECTED;
			registerFilter();

		// The receiver is registered first, so packets answering the start command are caught.
		startCapture();

	}
 
    private void setTextTypeface(TextView tv) {
    	tv.setTypeface(typeFace);
	}

	private static final String TAG = "ECG";
    
	// 创建心电图文件，文件名为当前时间戳
	private void createEcgFile() {
		try {
			// Named by the current milliseconds value plus .ecg, inside the directory returned by
			// getSDPath.
			file = new File(getSDPath(), getformatTime() + ".ecg");

			if (!file.exists()) file.createNewFile();

			// A new FileOutputStream truncates the file and replaces fos1.
			fos1 = new FileOutputStream(file);
			save_ecg_data = true;
		} catch (Exception e) {
			// On failure fos1 keeps its previous value, which is null on the first call.
			e.printStackTrace();
		}
	}

	private String getDownTime(long millisUntilFinished) {
		// Treats the remaining milliseconds as a Date and prints only its minute and second
		// fields.
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		return sdf.format(new Date(millisUntilFinished));
	}

	private void startDownTime() {
		// The disconnect and replay paths set downTimer to null, which lets a later nonzero value
		// start a fresh countdown; repeated values do not restart a running one.
		if (downTimer == null) {
			downTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					tv_chronometer.setText(getDownTime(millisUntilFinished));

				}

				@Override
				public void onFinish() {

					// The stop command is sent and the buffers are cleared before ReportActivity
					// opens.
					stopCapture();
					tv_chronometer.setText("00:00");
					toReport();

				}
			};
			this.downTimer.start();
		}
	}

	protected void toReport() {
		Intent intent = new Intent(this, ReportActivity.class);
		// ReportActivity locates the recording through this extra.
		intent.putExtra("filepath", file.getAbsolutePath());
		startActivity(intent);
		// finish also deletes the file if nothing was written to it.
		finish();

	}

	/**
	 * Builds the result dialog once and reuses it; the findings list is filled from Analyzes only
	 * when res is 2, otherwise a toast asks for a new measurement and the list stays empty.
	 */
	private void showReslutDialog() {
		int res = 5;
		String result = "";
		ecgs = new ArrayList<>();
		if (res == 2) {
			for (int i = 0; i < analyze.length; i++) {
				if (analyze[i] != 0) ecgs.add(Analyzes[i]);
			}
		} else {
			result = "测量数据质量太差，请重新测量";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

		}
		if (result.equals("")) {
		}
		// Views are looked up only when the dialog is first created; later calls reuse the cached
		// fields.
		if (ecg_dialDialog == null) {
			ecg_dialDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_ecg);

			lv = (ListView) ecg_dialDialog.findViewById(R.id.listView_ecg);
			ecg_1 = (TextView) ecg_dialDialog.findViewById(R.id.textView_xinlv);
			ecg_2 = (TextView) ecg_dialDialog.findViewById(R.id.textView_guosu);
			ecg_3 = (TextView) ecg_dialDialog.findViewById(R.id.textView_guohuan);
			ecg_4 = (TextView) ecg_dialDialog.findViewById(R.id.textView_tingbo);
			ecg_5 = (TextView) ecg_dialDialog.findViewById(R.id.textView_loubo);
			ecg_6 = (TextView) ecg_dialDialog.findViewById(R.id.textView_zaobo);
			ecg_bpm = (TextView) ecg_dialDialog.findViewById(R.id.textView_ecg_bpm);
			ecg_dialDialog.findViewById(R.id.button_ecg_back).setOnClickListener(this);
			ecg_dialDialog.findViewById(R.id.button_ecg_replay).setOnClickListener(this);

		}
		ecg_bpm.setText(tv.getText().toString() + "bpm");
		// Each finding flag is shown as 有 (present) or 无 (absent).
		if (analyze[0] != 0)
			ecg_1.setText("有");
		else
			ecg_1.setText("无");
		if (analyze[1] != 0)
			ecg_2.setText("有");
		else
			ecg_2.setText("无");
		if (analyze[2] != 0)
			ecg_3.setText("有");
		else
			ecg_3.setText("无");
		if (analyze[3] != 0)
			ecg_4.setText("有");
		else
			ecg_4.setText("无");
		if (analyze[4] != 0)
			ecg_5.setText("有");
		else
			ecg_5.setText("无");
		if (analyze[5] != 0)
			ecg_6.setText("有");
		else
			ecg_6.setText("无");
		EcgAdapter adapter = new EcgAdapter(this, ecgs);
		lv.setAdapter(adapter);

		ecg_dialDialog.show();

	}

	/**
	 * onReceive acts only on the disconnect and data actions among these.
	 */
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("onDescriptorWrite");
		registerReceiver(UARTStatusChangeReceiver, filter);

	}

	private String getSDPath() {
		String ecgPath = ImageUtils.ecgPath;
		File dir = new File(ecgPath);
		if (!dir.exists()) dir.mkdirs();
		return dir.toString();
	}

	public String getformatTime() {
		return System.currentTimeMillis() + "";
	}

	// 转化操作
	public static byte[] shortToByteArray(short s)
	{
		// Big-endian split: index 0 shifts by 8 and index 1 by 0, so 0x1234 becomes {0x12, 0x34}.
		byte[] targets = new byte[2];
		for (int i = 0; i < targets.length; i++)
		{
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >>> offset) & 0xff);
		}
		return targets;
	}

	public static short[] IntToShort(int res)
	{
		// Low 16 bits go to index 0 and the high 16 bits (sign kept by >>) to index 1, so
		// 0x00012345 gives {0x2345, 0x0001}.
		short[] targets = new short[2];
		targets[0] = (short) (res & 0xffff);
		targets[1] = (short) (res >> 16);
		return targets;
	}

	public static short byte2Short(byte[] b, int offset) 
	{
		// Inverse of shortToByteArray: {0x12, 0x34} at offset gives 0x1234; masking each byte with
		// 0xFF stops sign extension.
		return (short) (((b[offset + 0] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Quitting the looper ends the saver thread, and messages still queued are dropped.
		if (savedThread != null) {
			savedThread.exit();
			savedThread = null;
		}
		if(downTimer !=null) 
		{
			downTimer.cancel();
			
		}		
		// stopCapture sends the stop frame and resets the buffers only if the device is still
		// connected.
		stopCapture();
		if (fos1 != null) {
			try {
				fos1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Buffers are dropped only after stopCapture, which clears displayDataBuff and so still
		// needs it.
		displayDataBuff = null;
		ecgBuffer = null;
		tempBuf = null;
		ecgGraphic.x = null;
		ecgGraphic.y = null;
		savedBufB = null;
		savedBufA = null;

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(UARTStatusChangeReceiver);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Skips the default back handling; finish still removes an empty recording.
		finish();
	}

	private static final int REQUEST_ENABLE_BT = 2;
	private static final int UART_PROFILE_CONNECTED = 20;
	private static final int UART_PROFILE_DISCONNECTED = 21;
	private static final int ITEM1 = 2;
	private static final int ITEM2 = 3;
	private static final int ITEM3 = 4;
	private static final int ITEM4 = 5;
	private static final int ITEM5 = 6;
	private static final int ITEM6 = 7;
	private static final int ITEM7 = 8;
	private int mState = UART_PROFILE_DISCONNECTED;
	private EcgGraphicView ecgGraphic;
	private BluetoothDevice mDevice = null;
	private BluetoothAdapter mBtAdapter = null;

	/**
	 * Background thread with its own looper; the handler it publishes in mLoopHandler runs file
	 * writes off the main thread.
	 */
	@SuppressLint("HandlerLeak")
	class LooperThread extends Thread {

		private Looper mLooper;

		public LooperThread(String name) {
			super(name);

		}

		@Override
		public void run() {
			// prepare must precede the Handler, because a Handler built without a Looper argument
			// binds to the current thread's looper.
			Looper.prepare();
			mLooper = Looper.myLooper();

			mLoopHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						saveEcgData(false, false);
						break;
					case 1:
						saveEcgData(true, false);
						break;
					case 3:
						startCapture();
						break;
					}
				}
			};
			// Blocks here, handling messages until exit quits the looper.
			Looper.loop();
		}

		public void exit() {
			if (mLooper != null) {
				// Does nothing if run has not yet stored its looper.
				mLooper.quit();
				mLooper = null;
			}
		}
	}

	private boolean save_ecg_data = false;
	public short mHeartRate;

	private int mHeight;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshUI();
				break;
			}
		}
	};
	public boolean firstLoad = true;

	/**
	 * Scrolls the window by one second: entries 250..2999 move to 0..2749, then slots 2750..2999
	 * are filled from ecgBuffer at getOffset, which wraps from 3749 to 0 like storedOffset.
	 */
	public void forwardData() {
		for (int i = savedBufferLen; i < displayLength; i++)
			displayDataBuff[i - savedBufferLen] = displayDataBuff[i];
		for (int i = displayLength - savedBufferLen; i < displayLength; i++) {
			displayDataBuff[i] = ecgBuffer[getOffset];
			if (getOffset >= bufferSize - 1)
				getOffset = 0;
			else
				getOffset++;
		}
	}

	public void refreshUI() {
		forwardData();
		updateGraphic();
		// postInvalidate only schedules a redraw, so the x and y arrays must be complete before
		// it.
		ecgGraphic.postInvalidate();
	}

	private void sendAmessage(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public String mSavedFileName = "";

	// 往文件中写数据
	private void writeData(String value) {
		try {
			File dPath = new File(mSavedFileName);
			// Each call opens mSavedFileName in append mode, writes one value and closes the file,
			// so the file grows across saves.
			OutputStream os1 = new FileOutputStream(dPath, true);
			DataOutputStream dos = new DataOutputStream(os1);
			dos.write(value.getBytes());
			dos.close();
			os1.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 往文件中写数据
	private void writeData(short value)
	{
		try {
			File dPath = new File(mSavedFileName);
			OutputStream os1 = new FileOutputStream(dPath, true);
			DataOutputStream dos = new DataOutputStream(os1);
			// writeShort stores two bytes, high byte first.
			dos.writeShort(value);
			dos.close();
			os1.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 在保存缓存区中提取数据，然后往文件里面写数据
	private synchronized void saveEcgData(boolean storeArea, boolean writestr) {
		

		// storeArea true selects buffer B (message 1) and false selects buffer A (message 0);
		// synchronized keeps two saves from interleaving their bytes.
		if (storeArea) {

			Log.i(TAG, "save B");
		} else {

			Log.i(TAG, "save A");
		}
		short[] displayBuf;
		if (storeArea)
			displayBuf = savedBufB;
		else
			displayBuf = savedBufA;
		for (int i = 0; i < savedBufferLen; i++) {
			short ecgVal = displayBuf[i];
			// Text mode writes a sample of 120 as "120,"; binary mode writes the same sample as
			// two bytes.
			if (writestr) {
				String value = Integer.toString(ecgVal);
				value += ",";
				writeData(value);
			} else {
				writeData(ecgVal);
			}
		}
	}

	// 开始采集心电图
	private void startCapture() {

		// 设备已连接时才发送开启命令
		
		
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected())
		{
			// Frame is 0x99, fourteen zero bytes, then 0x99, which equals the byte sum of the
			// first fifteen bytes.
			byte[] cmd = new byte[TransferSize+2];
			cmd[0] = (byte) 0x99;

			for (int i = 1; i < TransferSize + 1; i++)
			{
				cmd[i] = (byte) 0x00;
			}

			Log.i(TAG, "startCapture");

			// 最后一位为校验位
			cmd[TransferSize + 1] = (byte) 0x99;

			HomeActivity.mDevice.sendData(cmd);

		}

	}

	// 停止采集心电图
	private void stopCapture()
	{
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			byte[] cmd = new byte[TransferSize+2];
			for (int i = 0; i < TransferSize + 2; i++) {
				cmd[i] = (byte) 0x00;

			}
			Log.i(TAG, "stopCapture");

			cmd[0] = (byte) 0x98;
			// 最后一位为校验位
			for (int i = 0; i < TransferSize + 1; i++) {
				// Check byte is the byte sum of bytes 0..14; with only 0x98 set it comes to 0x98.
				cmd[TransferSize + 1] += cmd[i];

			}
			HomeActivity.mDevice.sendData(cmd);
			// Offsets and display are reset only when the stop command was sent; the disconnect
			// broadcast handles the same reset for a lost link.
			storedOffset = 0;
			getOffset = 0;
			for (int i = 0; i < displayLength; i++)
				displayDataBuff[i] = 0;

		}
	}

	private void savedata_base(String path) {
		
	}

	/**
	 * Holds the decoded bytes of the latest raw packet for the UI runnable; only packets of at
	 * most TransferSize bytes are copied, so they fit.
	 */
	public byte[] dataBuffer = new byte[TransferSize];
	public short icount = 0;

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and its runOnUiThread
	 * blocks execute immediately, in order.
	 */
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// 蓝牙完成链接
			if (action.equals("com.jstylelife.ble.service.ACTION_GATT_CONNECTED")) {
			}

			if (action.equals("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED"))
			{

				// 在界面上显示断开蓝牙
				runOnUiThread(new Runnable() {
					// Cancels the countdown, resets the ring and display, and keeps the recording
					// only if it holds data.
					public void run() {

						DateFormat.getTimeInstance().format(new Date());
						Toast.makeText(EcgActivityWatch.this, "蓝牙已经断开",
								Toast.LENGTH_SHORT).show();

						if (downTimer != null) {
							downTimer.cancel();
							downTimer = null;
						}
						storedOffset = 0;
						getOffset = 0;
						for (int i = 0; i < displayLength; i++)
							displayDataBuff[i] = 0;
						mState = UART_PROFILE_DISCONNECTED;
						// Length is 0 when no packet was written, for example a disconnect just
						// after the file was opened.
						if (file.exists() && file.length() <= 0)
							file.delete();
						else {
							savedata_base(file.getPath());
							// 关闭流
							try {
								fos1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}
				});
			}

			// 有数据显示出来
			if (action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")) {

				final byte[] txValue = intent
						.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");

				// 长度不超过TransferSize的数据包是心电原始数据
				// 其他数据包是特殊处理的数据包
				// 比如，心率数据等
				if (txValue.length <= TransferSize) {

					// 首先我们先把原始心电图数据保存在本地
					if (fos1 != null) {
						try {
							// Written before decode_raw rewrites txValue in place, so the file
							// keeps the undecoded bytes.
							fos1.write(txValue, 0, txValue.length);

						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getApplicationContext(), "\u4e0d\u80fd\u5199\u6587\ufffd?",
								Toast.LENGTH_LONG).show();
					}
					// 先对数据进行解码操作
					for (int i = 0; i < txValue.length; i++) {
						txValue[i] = EcgNative.decode_raw(txValue[i]);
					}
					for (int i = 0; i < txValue.length; i++) {
						dataBuffer[i] = txValue[i];
					}

					runOnUiThread(new Runnable() {
						// Fields of the runnable, reused for every sample of this packet.
						short ecgVal = 0, dataMagic = 0;

						public void run() {
							// k walks dataBuffer in step with i, one sample per byte.
							int i = 0, k = 0;
							for (i = 0; i < txValue.length; i++) {

								// 最主要的采样点数据是保存在ecgVal的short类型的变量里面的
								ecgVal = (short) ((((int) dataBuffer[k++]) & 0xff) << 3);//放大了8倍
								// 缓冲区中的数据经过发送之后，就可以被保存起来，若正在使用缓冲区A就往缓冲区B里面写数据，否则，若正在使用缓冲区B就往缓冲区A里面写数据
								// 当要保存的缓冲区没有写满的时候，继续往缓冲区里面写数据
								if (abFlag == false && savedOffsetA < savedBufferLen && savedBufA != null)
								{
									// Offsets go back to 0 only when a save message is sent under
									// savedData; otherwise a full buffer takes no more samples.
									savedBufA[savedOffsetA++] = ecgVal;
								}

								if (abFlag == true && savedOffsetB < savedBufferLen && savedBufB != null)
								{
									savedBufB[savedOffsetB++] = ecgVal;
								}

								// 当缓冲区写满的时候，切换到另外一个缓冲区继续保存数据
								if (savedOffsetA >= savedBufferLen)
									abFlag = true;
								// These checks follow the writes, so the sample that fills A is
								// A's last and the next sample goes to B.
								if (savedOffsetB >= savedBufferLen)
									abFlag = false;
								// 保存数据，把一定量的数据保存在保存缓冲区中，消息机制
								// 当数据发送满之后，使用消息机制，开启缓存区写入数据
								if (savedData) {
									Message msg = null;
									// 缓冲区写满时才发送保存消息
									if (savedOffsetB == savedBufferLen) {
										// B is checked first; resetting the offset as the message
										// is sent makes the receiver refill that buffer from index
										// 0.
										msg = mLoopHandler.obtainMessage();
										msg.what = 1;
										savedOffsetB = 0;
									} else if (savedOffsetA == savedBufferLen) {
										msg = mLoopHandler.obtainMessage();
										msg.what = 0;
										savedOffsetA = 0;
									}
									if (msg != null)
									{
										mLoopHandler.sendMessage(msg);
									}
								}

								//算法输入，把该点的ecgVal传入到算法中

								if (EcgNative.EcgInserData(ecgVal)==0) {
									// A return of 0 is only logged; the sample still goes on to
									// EcgProcessData.
									Log.d("", "time 异常");
								}
								// Polled after every sample; a return of 1 means tempBuf holds a
								// new block of DEAULT_ALGO_SIZE samples.
								int res =  EcgNative.EcgProcessData(tempBuf,hearrate);

																//判断是否有这么多数据，有这么多数据包，我们就去取回来
								if(res==1)
								{
									for(int j=0;j<DEAULT_ALGO_SIZE;j++)
									{
										// Output is divided by 64 before storage, so 6400 is
										// stored as 100.
										ecgBuffer[storedOffset] = (short) (tempBuf[j]/64);
										if (storedOffset >= bufferSize-1) {
											storedOffset = 0;
										} else
											storedOffset++;
									
										// Checked after each increment, so one 500-sample block
										// triggers two refreshes; 3750 is a multiple of 250, so
										// the cadence survives the wrap and getOffset stays one
										// second behind.
										int mOffset=storedOffset%fs;
										if (mOffset == 0) refreshUI();
									}
									
								}								 
								
							}
						}
					});
				} else {
					// -108 is 0x94 read as a signed byte; the value from byte 1 is split into
					// digits across the three views, so 72 shows as "", "7", "2" and 105 as "1",
					// "0", "5".
					if (txValue[0] == -108) {
						String value = String
								.valueOf(ResolveData.getLowValue(txValue[1]));
						// Only a nonzero value starts the countdown.
						if (ResolveData.getLowValue(txValue[1]) != 0) {
							// 开启倒计时
							startDownTime();
						}
						if (value.length() <= 1) {
							tv.setText("");
							tv_2.setText("");
							tv_3.setText(value);
						} else if (value.length() > 1 && value.length() <= 2) {
							tv.setText("");
							tv_2.setText(value.substring(0, 1));
							tv_3.setText(value.substring(1));
						} else {
							tv.setText(value.substring(0, 1));
							tv_2.setText(value.substring(1, 2));
							tv_3.setText(value.substring(2));
						}

					}
				}

			}

		}
	};

	private void updateGraphic() {
		for (int i = 0; i < displayLength; i++) {
			float y = displayDataBuff[i];
			// 1920 / 256 / 4 / 2 = 0.9375, so a stored sample of 64 at ecg_yscale 1 becomes 60 dp,
			// drawn 60 dp above the baseline.
			y = 1920 * y * ecg_yscale / adcMax / 4 / 2;
			ecgGraphic.y[i] = mHeight / 4 - ScreenUtils.dip2px(this, y);
			// 4 * 8 * 5 / 200 = 0.8, so point i sits at 0.8 * i * ecg_xscale and the 3000 points
			// span about 2399 units at scale 1; ecgGraphic.x and y must each hold at least
			// displayLength entries.
			ecgGraphic.x[i] = i * 4 * 8 * 5 * ecg_xscale / 200;
		}
	}
	/**
	 * false routes samples to buffer A, true to buffer B.
	 */
	public boolean abFlag = false;

	// 计算当前心电图缓存区A保存的数据量，默认是250条，
	public int savedOffsetA = 0;

	// 计算当前心电图缓存区B保存的数据量，默认是250条
	public int savedOffsetB = 0;

	public boolean firstSave = true;

	public Runnable saveDataTask;
	/**
	 * Gates the save messages in the receiver; while false, nothing is sent to mLoopHandler.
	 */
	public boolean savedData = false;

	public Runnable startCapture;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ecg_back:
			ecg_dialDialog.dismiss();
			Intent intent = new Intent();
			boolean result = true;
			// result stays true only when no analyze flag is set; the caller reads it as the
			// boolean extra ecg.
			for (int i = 0; i < analyze.length; i++) {
				if (analyze[i] != 0) result = false;
			}
			intent.putExtra("ecg", result);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.button_ecg_replay:
			ecg_dialDialog.dismiss();
			// Replay opens a new timestamped file and clears the countdown before resending start,
			// so the next nonzero value begins a fresh two minutes.
			createEcgFile();
			if (downTimer != null) {
				downTimer.cancel();
				downTimer = null;
			}
			startCapture();
			break;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish on every path that calls finish, such as back, the report and
		// the result dialog.
		if (file != null && file.length() == 0) file.delete();
	}

}
