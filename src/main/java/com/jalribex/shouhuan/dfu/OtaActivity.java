/*
 * Shows the device-info screen as a fragment and runs the firmware update of a connected bracelet.
 * checkUpdate asks the device for its version, and mUpdateReceiver parses the reply by the stored
 * device type, queries the server on a worker thread and, through handler, marks the OTA button
 * when an update is offered. Tapping the button downloads the image; startUpdate then either
 * starts DddService directly or sends a command frame, and after the device disconnects a scan for
 * a device named DfuTarg lets sendHex start the service on it. mDfuUpdateReceiver turns service
 * broadcasts into progress text, a retry dialog or onTransferCompleted, while worker threads touch
 * no views and only post message codes to handler.
 */
package com.jalribex.shouhuan.dfu;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AdviceActivity;
import com.jalribex.shouhuan.HelpActivity;
import com.jalribex.shouhuan.HelpDeviceActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class OtaActivity extends Fragment implements View.OnClickListener{
	/**
	 * Request code kept with the fragment; no method here starts an activity for a result with it.
	 */
	static final int REQUEST_ENABLE_BT = 2;
	private BluetoothAdapter mAdapter;
	protected String version;
	protected String sendType;
	protected boolean isRest;
	private Uri mFileStreamUri;
	private int mFileType;
	private static final int SELECT_FILE_REQ = 1;
	private static final String EXTRA_URI = "uri";
	private TipsDialog phoneDialog;
	private MyTitleView titleView;
	private ProgressDialog dialog;
	private Button  bt_ota;
	/**
	 * Message codes for handler; the four values 15, 14, 13 and 12 are distinct so each branch in
	 * handleMessage is picked by exactly one sender.
	 */
	private int NEEDUPDATE=15;
	private int UPDATEPRED=14;
	private int TIMEOUT=13;
	private int UPDATE_FAILED=12;
	private ProgressDialog downDialog;
	private SharePrefenceUtils spUtils;
	private TextView bt_version;
	private String downUrl;
	private String new_version;
	/**
	 * Codes compared with the integer stored under DEVICE_TYPE; they choose how the version reply
	 * is decoded and which sendType string goes to the server.
	 */
	private int DEVICE_J064=0;
	private int DEVICE_J055=1;
	private int DEVICE_B005=2;
	private int DEVICE_J080=3;
	private int DEVICE_J087=4;
	private int DEVICE_B018=5;
	/**
	 * Refreshed from preferences by checkUpdate just before each version request, so the reply is
	 * parsed for the current device.
	 */
	private  int deviceType;
	private String  DEVICE_TYPE="device_type";
	private ProgressBar mProgressBar;
	private TextView mTextPercentage;
	private BraceletDevice device;
	private URL  url;
	/**
	 * Passed unchanged as the file-type extra to DddService by sendHex.
	 */
	private int mFileTypeTmp=4;
	/**
	 * Set by startUpdate; sendHex and the retry dialog reuse it, so a DFU start needs startUpdate
	 * to have run first.
	 */
	private String mFilePath;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment;
	 * downloads and server queries post codes here instead of touching views from their worker
	 * threads.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==NEEDUPDATE){
				bt_ota.setText(getResources().getString(R.string.New_Version_Found));
				bt_ota.setTextColor(Color.parseColor("#f53535"));
			}else if(msg.what==UPDATEPRED){
				// Download finished or the file was already present, so the update begins right
				// away.
				downDialog.dismiss();
				startUpdate();
			}else if(msg.what==TIMEOUT){
				downDialog.dismiss();
				Toast.makeText(getActivity(), getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
			}else if(msg.what==UPDATE_FAILED){
				showReUpdateDialog();
			}
		}
	};
	
	/**
	 * Preference file shared with the rest of the app; it holds device_type, device_name and the
	 * downloaded file name under updatePath.
	 */
	private String spName="jstyle_userinfo";
	/**
	 * Registered with the Context in onCreateView; handles version replies from the BLE service
	 * and restarts scanning when the link drops.
	 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] data = intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
				// Only replies whose first byte is 0x27 are version answers; other data frames
				// pass through untouched.
				if(data!=null && data[0]==(byte)0x27){
					version="";
					sendType="";
					if(deviceType==DEVICE_B005){
						sendType="b005";
						for(int i=1;i<4;i++){
							// Bytes 1 to 3 are read as characters, so the bytes '1','0','5' give
							// version "105" and the label "V105".
							version+=String.format("%c", data[i]);
						}
						bt_version.setText("V"+version);
					}else if(deviceType==DEVICE_J055){
						sendType="j055";
						for(int i=1;i<4;i++){
							version+=String.format("%c", data[i]);
						}
						bt_version.setText("V"+version);

					}else if(deviceType==DEVICE_J080){
						sendType="j080";
						String device_name=spUtils.getSpString("device_name");
						// This model reports its version as four raw bytes shown in hex, e.g. 0x01
						// 0x0a 0x02 0x03 gives "1a23"; it returns before the server query, so no
						// update check runs for it.
						if(device_name.equals("J-Style GOGO+")){
							for(int i=1;i<5;i++){
								version+=ByteToHexString(data[i]);
							}
							bt_version.setText("V"+version);
							return;
						}
						for(int i=1;i<4;i++){
							version+=ResolveData.getLowValue(data[i]);
						}
						bt_version.setText("V"+version);	
					}else if(deviceType==DEVICE_B018){
						sendType="b018";
						String device_name=spUtils.getSpString("device_name");
						if(device_name.equals("Jstyle heart+")){
							for(int i=1;i<5;i++){
								version+=ByteToHexString(data[i]);
							}
							bt_version.setText("V"+version);
							return;
						}
						// Reads the characters at the odd indexes 1, 3 and 5 only, skipping the
						// bytes between them.
						for(int i=1;i<6;i+=2){
							version+=String.format("%c", data[i]);
						}
						bt_version.setText("V"+version);
					}
					// The network request runs off the main thread; its result reaches the UI only
					// through the NEEDUPDATE message.
					new Thread(){
						public void run() {
							JSONObject jsonObject = NetUtils.update(sendType, version);
							try {
								JSONObject  data = jsonObject.getJSONObject("data");
								// A null response or missing key throws inside the try and is
								// dropped, leaving the button text as it was.
								if(jsonObject.getString("status").equals("1") && data.getString("update").equals("1052")){
									// Stored for startDfuOrNot, which downloads from this URL, and
									// for onTransferCompleted, which shows new_version.
									downUrl=data.getString("url");
									new_version=data.getString("version");
									Message msg=handler.obtainMessage();
									msg.what=NEEDUPDATE;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
							}
						};
					}.start();
				}
			}else if("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED".equals(action)){
				// Scanning only while the fragment is visible; after startUpdate sends its frame,
				// this disconnect is what leads to the scan for the DFU target.
				if(isHidden()){
					return;
				}
				startScan(true);
			}
		}
	};
	
	/**
	 * Registered through LocalBroadcastManager, because the DFU service reports progress and
	 * errors as local broadcasts.
	 */
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				// Defaults of 1 part of 1 keep a single-image transfer valid when the service
				// omits the part extras.
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				Toast.makeText(getActivity(), getResources().getString(R.string.Firmware_update_fail), Toast.LENGTH_SHORT).show();
				dialog.cancel();
				// The error code goes through the same switch; a code matching no negative case
				// lands in default, where error=true skips updating the percentage.
				updateProgressBar(error, 0, 0, true);
				Message msg=handler.obtainMessage();
				msg.what=UPDATE_FAILED;
				handler.sendMessage(msg);
				// Removes the service's notification 200 ms later instead of at once.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				}, 200);
				
			}
		}
	};
	
	
	/**
	 * Watches advertisements for a device named DfuTarg; the first match stops the scan and hands
	 * its address to sendHex.
	 */
	private BluetoothAdapter.LeScanCallback callback=new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(final BluetoothDevice arg0, final int arg1,final byte[] arg2) {
			// Scan results can arrive off the main thread, so the work moves to the UI thread
			// before calling startScan and sendHex.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String deviceMav=arg0.getAddress();
					String devicename=Tools.decodeDeviceName(arg2);
					if(devicename!=null && devicename.equals("DfuTarg")){
						startScan(false);
						sendHex(devicename, deviceMav);
					}
				}
			});
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.ota, null);
		BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter=bluetoothManager.getAdapter();
		// One filter serves both receivers; each ignores the actions it does not handle, and
		// neither reacts to ACTION_GATT_SERVICES_DISCOVERED.
		IntentFilter filter = new IntentFilter();
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
		LocalBroadcastManager lm_manager = LocalBroadcastManager.getInstance(getActivity());
		lm_manager.registerReceiver(mDfuUpdateReceiver, filter);
		getActivity().registerReceiver(mUpdateReceiver, filter);
		// Must exist before initView, because initView calls checkUpdate, which reads the device
		// type from it.
		spUtils = new SharePrefenceUtils(getActivity(),spName);
		initView(view);
		return view;
	}
	
	/**
	 * Shown after a DFU error; the non-cancelable dialog retries with the address of the device
	 * kept by startUpdate and the file path it set.
	 */
	protected void showReUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setMessage("点击重新升级").setTitle(getResources().getString(R.string.Firmware_update_fail))  
		       .setIconAttribute(android.R.attr.alertDialogIcon)  
		       .setCancelable(false)  
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialogInterface, int i) {  
		        	   sendHex("DfuTarg", device.deviceMac);
		           }  
		       }).create().show();
	}
	
	private void initView(View view) {
		TextView bt_app_version = (TextView) view.findViewById(R.id.button_app_version);
		
		// Shows the app's own versionName next to the firmware version.
		PackageManager manager = getActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			String version = info.versionName;
			bt_app_version.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
				
		titleView=(MyTitleView) view.findViewById(R.id.myTitleView_ota);
		// Wait dialog shown by startUpdate; it is closed when the DFU service reports that it is
		// connecting, or after 30 seconds.
		dialog=new ProgressDialog(getActivity());
		dialog.setTitle("Please wait.....");
		dialog.setCanceledOnTouchOutside(false);
		mTextPercentage = (TextView) view.findViewById(R.id.textviewProgress);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_file);
		bt_ota = (Button) view.findViewById(R.id.button_ota);
		bt_ota.setOnClickListener(this);
		bt_version = (TextView) view.findViewById(R.id.button_version);
		// Sends the version request; the answer arrives later in mUpdateReceiver.
		checkUpdate();
		Drawable drawable = getResources().getDrawable(R.drawable.menu_left_black);
		titleView.setTitleLeftDrawable(drawable);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			@Override
			public void leftOnclick() {
				SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				slidingMenu.toggle();
			}
		});
		view.findViewById(R.id.bt_about_help).setOnClickListener(this);
		view.findViewById(R.id.bt_about_problem).setOnClickListener(this);
		view.findViewById(R.id.bt_about_advice).setOnClickListener(this);
		view.findViewById(R.id.bt_about_phone).setOnClickListener(this);
		view.findViewById(R.id.bt_about_restart).setOnClickListener(this);
		view.findViewById(R.id.bt_about_resetFactory).setOnClickListener(this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lm_manager = LocalBroadcastManager.getInstance(getActivity());
		lm_manager.unregisterReceiver(mDfuUpdateReceiver);
		getActivity().unregisterReceiver(mUpdateReceiver);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			checkUpdate();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Does nothing when no device is connected, so the version label and button keep their last
	 * state.
	 */
	private void checkUpdate() {
		deviceType=spUtils.getSpInteger(DEVICE_TYPE);
		if(HomeActivity.mDevice!=null &&HomeActivity.mDevice.isConnected()){
			HomeActivity.mDevice.sendData(SendData.checkNeedUpdate());
		}
	}

	/**
	 * Needs a connected device and the file named under updatePath inside ImageUtils.UPDATEPATH;
	 * otherwise it shows a toast or returns silently.
	 */
	private void startUpdate() {
		device = HomeActivity.mDevice;
		if(device!=null && device.isConnected()){
			mFilePath=ImageUtils.UPDATEPATH+spUtils.getSpString("updatePath");
			File file = new File(mFilePath);
			if(!file.exists()){
				Toast.makeText(getActivity(), "未找到升级文件", Toast.LENGTH_SHORT).show();
				return;
			}
			// A device already advertising as DfuTarg is started directly; any other name gets the
			// command frame, and the transfer then begins through the disconnect, scan and
			// callback path.
			String devicemName = mAdapter.getRemoteDevice(device.deviceMac).getName();
			if(devicemName!=null && devicemName.equals("DfuTarg")){
				sendHex(device.deviceName, device.deviceMac);
			}else{
				// command frame: header bytes, zero padding, checksum of the first 15 bytes in the last byte
				byte[] temps=new byte[16];
				temps[0]=(byte) 0x47;
				temps[1]=(byte) 0x55;
				temps[2]=(byte) 0xaa;
				temps[3]=(byte) 0x5a;
				temps[4]=(byte) 0xa5;
				for(int i=5;i<15;i++){
					temps[i]=0x00;
				}
				// With this header the signed sum is 71+85-86+90-91 = 69, so the last byte is
				// 0x45, the same as 581 mod 256 from the unsigned bytes.
				int temp=0;
				for(int i=0;i<15;i++){
					temp +=temps[i];
				}
				temps[15]=(byte) temp;
				device.sendData(temps);
			}
			dialog.show();
			// Closes the wait dialog after 30 seconds even if the DFU service never reports
			// progress.
			handler.postDelayed(new Runnable() {
				public void run() {
					dialog.cancel();
				}
			}, 30*1000);
			dialog.show();
		}
	}
	
	
	/**
	 * Byte.intValue sign-extends, so 0x0a gives "a" with no leading zero and 0x9a gives
	 * "ffffff9a".
	 */
	private static String ByteToHexString(byte b) {  
		return  Integer.toHexString(new Byte(b).intValue());  
	} 
	
	/**
	 * Negative progress values are status codes from the DFU service that pick a status text; zero
	 * and above are percentages shown on the bar.
	 */
	private void updateProgressBar(final int progress, final int part, final int totalparts,final boolean error) {
		switch (progress) {
		case -1:
			// Connecting is the first status of a transfer, so the wait dialog gives way to the
			// progress bar here.
			dialog.cancel();
			mProgressBar.setVisibility(View.VISIBLE);
			mTextPercentage.setVisibility(View.VISIBLE);
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_connecting);
			break;
		case -2:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_starting);
			break;
		case -4:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_validating);
			break;
		case -5:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_disconnecting);
			break;
		case -6:
			mTextPercentage.setText(R.string.dfu_status_completed);
			// After 200 ms, resets the UI for completion and removes the service's notification.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					onTransferCompleted();
	        	    final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	        	    manager.cancel(283);
				}
			}, 200);
			break;
		case -7:
			mTextPercentage.setText(R.string.dfu_status_aborted);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(283);
				}
			}, 200);
			break;
		default:
			mProgressBar.setIndeterminate(false);
			// Error codes also reach this branch, so the bar only stops spinning and the text is
			// left alone.
			if (!error) {
				mProgressBar.setProgress(progress);
				mTextPercentage.setText(getString(R.string.progress, progress));
			}
			break;
		}
	}
	/**
	 * Resetting the button text matters, because onClick treats the button as offering an update
	 * only while its text equals New_Version_Found.
	 */
	protected void onTransferCompleted() {
		mProgressBar.setVisibility(View.INVISIBLE);
        mTextPercentage.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), getResources().getString(R.string.dfu_status_completed), Toast.LENGTH_SHORT).show();
        bt_ota.setText(getResources().getString(R.string.Latest_Version_Already));
        bt_ota.setTextColor(Color.parseColor("#646464"));
        bt_version.setText("V"+new_version);
	}
	/**
	 * Builds the DddService start intent from the address and the file path in mFilePath; an empty
	 * name falls back to DfuTarg.
	 */
	private void sendHex(String name,String address) {
		 String deviceName = TextUtils.isEmpty(name) ? "DfuTarg" : name;
		 final Intent service = new Intent(getActivity(), DddService.class);
		 service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
		 service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
		 String updateName = spUtils.getSpString("updatePath");
		 // The last three characters of the stored file name pick the MIME type: "fw.zip" sends
		 // application/zip, anything else application/octet-stream.
		 if(updateName.substring(updateName.length()-3).equals("zip")){
			 service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
		 }else{
			 service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
		 }
		 service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileTypeTmp);
         service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
		 getActivity().startService(service);
	}
	
	/**
	 * Each start queues a stop 30 seconds later, so a scan that never finds DfuTarg still ends.
	 */
	protected void startScan(boolean enable) {
		if(enable){
			handler.postDelayed(new Runnable() {
				public void run() {
					mAdapter.stopLeScan(callback);
				}
			}, 30*1000);
			mAdapter.startLeScan(callback);
		}else{
			mAdapter.stopLeScan(callback);
		}
	}
	
	/**
	 * Runs the download on a worker thread and reports by message: UPDATEPRED on success or reuse,
	 * TIMEOUT on any exception.
	 */
	private void downUpdateFile(final String headUrl) {
		downDialog=new ProgressDialog(getActivity());
		downDialog.setTitle(getResources().getString(R.string.Downloading_the_new_firmware));
		downDialog.show();
		new Thread(){
			public void run() {
				// The file name is the last path segment of the URL, e.g. "a/b/fw.zip" gives
				// "fw.zip".
				String[] filePaths = headUrl.split("/");
				String filePath = filePaths[filePaths.length-1];
				try {
					URL url=new URL(headUrl);
					URLConnection con=url.openConnection();
					con.setConnectTimeout(5*1000);
					InputStream in = con.getInputStream();
					int fileLength = con.getContentLength();
					byte[] bs=new byte[1024];
					int len;
					File sf=new File(ImageUtils.UPDATEPATH);
			        if(!sf.exists()){
			            sf.mkdirs();
			        }
			        File head=new File(ImageUtils.UPDATEPATH+filePath);
			        if(head.exists()){
			        	// A local file whose length equals the reported content length is reused
			        	// without downloading; an unknown length is reported as -1, which no file
			        	// length matches.
			        	if(head.length()==fileLength){
			        		in.close();
			        		spUtils.setSpString("updatePath",filePath);
			        		Message msg=handler.obtainMessage();
			        		msg.what=UPDATEPRED;
			        		handler.sendMessage(msg);
			        		return;
			        	}else{
			        		head.delete();
			        		head.createNewFile();
			        	}
			        }else{
			        	head.createNewFile();
			        }
			        OutputStream os=new FileOutputStream(head.getAbsolutePath());
					while((len=in.read(bs))!=-1){
						os.write(bs, 0, len);
					}
					os.close();
					in.close();
					// The name is saved only after the stream is fully written, since startUpdate
					// builds the file path from it.
					spUtils.setSpString("updatePath",filePath);
	        		Message msg=handler.obtainMessage();
	        		msg.what=UPDATEPRED;
	        		handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=handler.obtainMessage();
					msg.what=TIMEOUT;
	        		handler.sendMessage(msg);
				}
			};
		}.start();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_more_cancel:
			phoneDialog.dismiss();
			break;
		case R.id.button_more_confim:
			phoneDialog.dismiss();
			toPhone();
			break;
		case R.id.button_ota:
			// The button text doubles as the update flag: NEEDUPDATE sets it to New_Version_Found
			// and onTransferCompleted replaces it.
			if(bt_ota.getText().toString().equals(getResources().getString(R.string.New_Version_Found))){
				startDfuOrNot();
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.Firmware_version_is_thelastest), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_about_help:
			Intent helpdevice=new Intent(getActivity(),HelpDeviceActivity.class);
			startActivity(helpdevice);
			break;
		case R.id.bt_about_problem:
			Intent help=new Intent(getActivity(),HelpActivity.class);
			startActivity(help);
			break;
		case R.id.bt_about_advice:
			Intent advice=new Intent(getActivity(),AdviceActivity.class);
			startActivity(advice);
			break;
		case R.id.bt_about_phone:
			showPhoneDialog();
			break;
		case R.id.bt_about_restart:
			if(HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()){
				// isRest is set only when the command is actually sent to a connected device.
				isRest=true;
				HomeActivity.mDevice.sendData(SendData.reStart());
			}
			break;
		case R.id.bt_about_resetFactory:
			showRestDialog();
			break;
		default:
			break;
		}
	}
	
	
	private void showRestDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		// The reset command goes out only on OK and only while a device is connected.
		builder.setMessage("恢复出厂设置后连接将断开并且设备数据会清空,并且需要充电重启手环").setTitle("恢复出厂设置")  
		       .setIconAttribute(android.R.attr.alertDialogIcon)  
		       .setCancelable(true)  
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialogInterface, int i) {  
		        	   if(HomeActivity.mDevice!=null && HomeActivity.mDevice.isConnected()){
		        		   isRest=true;
		        		   HomeActivity.mDevice.sendData(SendData.resetFactoryMode());
		        	   }
		           }  
		       })  
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int whichButton) {  
		           }  
		       })  
		       .create()
		       .show();
	}
	private void showPhoneDialog() {
		// Creates a new dialog on each tap; its two buttons route back to onClick through
		// button_more_cancel and button_more_confim.
		phoneDialog = TipsDialog.creatTipsDialog(getActivity(), R.layout.dialog_phone);
		phoneDialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		phoneDialog.findViewById(R.id.button_more_confim).setOnClickListener(this);
		phoneDialog.show();
	}
	
	private void toPhone() {
		Uri uri=Uri.parse("tel:555-0100");
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent=new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}
	/**
	 * Confirming downloads from downUrl, which the server query filled in before the button text
	 * could change.
	 */
	private void startDfuOrNot() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setMessage(getResources().getString(R.string.Find_New_firmware_version)).setTitle(getResources().getString(R.string.Firmware_Update))  
		       .setIconAttribute(android.R.attr.alertDialogIcon)  
		       .setCancelable(true)  
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialogInterface, int i) {  
		        	   downUpdateFile(downUrl);
		           }  
		       })  
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int id) {  
		           }  
		       })  
		       .create()
		       .show();

	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
}
