/*
 * Bound service that holds one GATT connection to a single device address, reached either by a
 * direct connect or by scanning for that address, and turns GATT callbacks into broadcasts.
 * Callers bind through LocalBinder, then call initBluetoothDevice or ReccnnectBluetoothDevice. The
 * callback discovers services on connect, after which clients enable notifications and read or
 * write characteristics on the shared mgatt. Values longer than 16 bytes are split into two
 * packets, and the second is written only after the next notification arrives. NeedReconnect
 * decides whether a disconnect restarts the scan: a successful descriptor write sets it, while
 * disconnect() and a write whose first byte is 0x47 clear it.
 */
package com.jalribex.shouhuan.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalribex.shouhuan.utils.MyLog;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class BleService extends Service{
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mgatt;
	public HashMap<BluetoothDevice, BluetoothGatt> hasp = new HashMap<BluetoothDevice, BluetoothGatt>();
	
	protected List<BluetoothGattService> services;
	public static final String ACTION_GAT_RSSI = "com.jstylelife.ble.service.RSSI";
	public static final String ACTION_GATT_CONNECTED = "com.jstylelife.ble.service.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_CONNECTING = "com.jstylelife.ble.service.ACTION_GATT_CONNECTING";
	public static final String ACTION_GATT_DISCONNECTED = "com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.jstylelife.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.jstylelife.ble.service.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.jstylelife.ble.service.EXTRA_DATA";
	public static final String RFSTAR_CHARACTERISTIC_ID = "com.jstylelife.ble.service.characteristic";

	/**
	 * Client characteristic configuration descriptor; setCharacteristicNotification writes the
	 * enable or disable value to it so the device starts or stops sending notifications.
	 */
	private static final UUID NOTIY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder kBinder = new LocalBinder();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();// 蓝牙适配器

	private HashMap<String, BluetoothGatt> gattHash = new HashMap<String, BluetoothGatt>();

	/**
	 * Created with the service; scan start and stop and scan-triggered connects are posted to it,
	 * so they run on its looper thread instead of inside the caller or the scan callback.
	 */
	private Handler handler = new Handler();

	/**
	 * Target MAC set by both connect paths; the scan callback ignores every other device, and
	 * Bledevice compares this value with its own MAC before taking characteristics.
	 */
	private String address;

	private BluetoothGattCharacteristic writebBluetoothGattCharacteristic;

	/**
	 * Pending halves of a long write built by writeByPacket; NeedPacket stays true until the
	 * second half is written from onCharacteristicChanged.
	 */
	private byte[] firstPacket;
	private byte[] secondPacket;
	private boolean NeedPacket;
	private boolean NeedReconnect;
	private Context mContext;
	public static BluetoothGattCharacteristic colorCharacteristic;
	/**
	 * Counts failed service discoveries in a row; reset to zero on success.
	 */
	private int discoverCount;
	private boolean isScaning;
	private long time;

	private Object ob = new Object();

	/**
	 * Static list that disconnect(String) closes and prunes by address.
	 */
	private static ArrayList<BluetoothGatt> arrayGatts = new ArrayList<BluetoothGatt>();


	public boolean getNeedReconnect() {
		return NeedReconnect;
	}


	public void setNeedReconnect(boolean need) {
		NeedReconnect = need;
	}

	/**
	 * Reconnect scan callback: connects to the first advertisement from the target address that
	 * passes the filters below.
	 */
	private LeScanCallback mLeScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if(!device.getAddress().equals(address)){
				return;
			}
			// Drops weak signals: an rssi of -95 gives 95 and is ignored, while -70 gives 70 and
			// is accepted.
			if(Math.abs(rssi)>=90){
				return;
			}
			String name = Tools.decodeDeviceName(scanRecord);

			// A device advertising the name DfuTarg is skipped.
			if (!TextUtils.isEmpty(name)&&name.equals("DfuTarg")) {
				return;
			}

			// Results that arrive once mgatt is set are ignored; the scan itself is stopped in
			// onConnectionStateChange when the link comes up.
			if(mgatt != null){
				return;
			}
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					// autoConnect false makes a direct connect attempt; the outcome arrives in
					// bleGattCallback.
					mgatt = mBluetoothAdapter.getRemoteDevice(device.getAddress())
							.connectGatt(mContext, false, bleGattCallback);

					if (mgatt == null) {
						System.out.println("gatt is null ");
					}
					
				}
			});
			
			
		}
	};



	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The adapter is resolved on bind, so the connect and scan methods need a bound client
		// before use.
		initAdapter();
		return kBinder;
	}

	/**
	 * Connects directly without scanning, closes the previous connection and replaces mgatt with
	 * the new one; context is passed straight through and not stored in mContext.
	 */
	public void initBluetoothDevice(String address, Context context) {
		MyLog.i("开始连接");
		this.address = address;
		
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (mgatt != null) {
			mgatt.close();
		}
		mgatt = device.connectGatt(context, false, bleGattCallback);

		if (mgatt == null) {
			System.out.println(device.getAddress() + "gatt is null");
		}
	}
	
	/**
	 * Reconnects by scanning: the scan callback connects once the target address is seen with a
	 * strong enough signal.
	 */
	public void ReccnnectBluetoothDevice(String address,Context context){
		MyLog.i("开始连接");
		this.address = address;
		this.mContext = context;
		startScan(true);
	}
	
	public String getDeviceAddress(){
		return address;
	}
	
	/**
	 * Acts only when the adapter is on and the requested state differs from isScaning, so repeated
	 * start or stop calls do nothing; the flag changes at once while the real start or stop runs
	 * later on the handler.
	 */
	private void startScan(final boolean enable){
		if(mBluetoothAdapter.isEnabled()){
			if(isScaning !=enable){
				isScaning = enable;
				
				if(isScaning){
					handler.post(new Runnable() {
						@Override
						public void run() {
							mBluetoothAdapter.startLeScan(mLeScanCallback);
						}
					});
				}else{
					handler.post(new Runnable() {
						@Override
						public void run() {
							mBluetoothAdapter.stopLeScan(mLeScanCallback);		
						}
					});
					System.out.println("停止扫描");
				}
				
			}
		}
	}
	



	private void initAdapter() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return;
			}
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/**
	 * Stops any reconnect scan and clears NeedReconnect before disconnecting, so the resulting
	 * STATE_DISCONNECTED callback closes the connection without scanning again.
	 */
	public void disconnect() {
		if(isScaning){
			startScan(false);
		}
		
		NeedReconnect = false;
		
		
		if(mgatt != null){
			mgatt.disconnect();	
		}
		
	}

	public void disconnect(String address) {
		// Matches are gathered in temp and removed after the loop, because removing from
		// arrayGatts while iterating it would throw ConcurrentModificationException.
		ArrayList<BluetoothGatt> temp = new ArrayList<BluetoothGatt>();
		for (BluetoothGatt gatt : arrayGatts) {
			if (gatt == null) {
				continue;
			}
			if (gatt.getDevice().getAddress().equals(address)) {
				temp.add(gatt);
				gatt.close();
			}
		}

		arrayGatts.removeAll(temp);
	}

	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		try {
			BluetoothGatt localBluetoothGatt = gatt;
			// getMethod finds only a public no-argument refresh method; when there is none it
			// throws, and the method returns false, as it does for any failure during the call.
			Method localMethod = localBluetoothGatt.getClass().getMethod(
					"refresh",
					new Class[0]);
			if (localMethod != null) {
				boolean bool = ((Boolean) localMethod.invoke(
						localBluetoothGatt, new Object[0])).booleanValue();
				return bool;
			}
		} catch (Exception localException) {
			Log.e("s",
					"An exception occured while refreshing device");
		}
		return false;
	}

	// 自定义广播
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	protected void broadcastUpdate(final String action,
								   final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();

		if (data != null && data.length > 0) {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid()
					.toString());
		}
		sendBroadcast(intent);
	}


	private void broadcastUpdate(final String action,
								   final BluetoothGattCharacteristic characteristic,String mac) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		
		// Always 14 bytes: a 20-byte value starting with 0xA9 yields its bytes 1 to 14, while a
		// 5-byte one yields bytes 1 to 4 followed by ten zeros.
		byte[] text = new byte[14];
		
		if(data != null && data.length > 0 && data[0] ==(byte)0xA9){
			// 0xA9: drop the leading byte and pass the next 14 bytes
			int count = Math.min(text.length, data.length - 1);
			for(int i=0;i<count;i++){
				text[i] = data[i+1];
			}
			
			
			intent.putExtra(EXTRA_DATA, text);
		}else{
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
		}
		
		// Unlike the two-argument overload, the UUID and the sender's MAC are attached even when
		// the value is empty.
		intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid()
				.toString());
		intent.putExtra("BT-MAC", mac);
		sendBroadcast(intent);
	}

	/**
	 * Works on the single mgatt whatever device is passed; the 15 ms sleep blocks the calling
	 * thread before the read, and the value comes back through onCharacteristicRead.
	 */
	public void readValue(final BluetoothDevice device,
			final BluetoothGattCharacteristic characteristic) {
		if (mgatt == null) {
			MyLog.i("BluetoothGatt 没有初始化，所以不能读取数据");
		} else {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mgatt.readCharacteristic(characteristic);

		}
	}

	public void writeValue(final BluetoothDevice device,
			final BluetoothGattCharacteristic characteristic) {
		if (mgatt == null) {
			MyLog.e("BluetoothGatt 没有初始化，所以不能写入数据");
		} else {
			byte[] data = characteristic.getValue();
			// A value whose first byte is 0x47 clears NeedReconnect, so a later disconnect does
			// not restart the scan.
			if(data != null && data.length > 0 && data[0] == 0x47){
				NeedReconnect = false;
			}
			MyLog.i("write" +Tools.byte2Hex(data));
			if (data == null) {
				MyLog.e("特征值为0 不能写入数据");
			} else if (data.length > 16) {
				writeByPacket(characteristic);
			} else {
				mgatt.writeCharacteristic(characteristic);
			}
		}
	}

	// splits a value longer than 16 bytes into two 16-byte packets; the second is sent after the next notification
	private void writeByPacket(BluetoothGattCharacteristic characteristic) {
		writebBluetoothGattCharacteristic = characteristic;
		NeedPacket = true;
		byte[] data = characteristic.getValue();
		firstPacket = new byte[16];
		firstPacket[0] = data[0];

		secondPacket = new byte[16];
		secondPacket[0] = data[0];

		// Byte 1 selects the pair of packet numbers: 0 to 3 give a first packet numbered 0 to 3
		// and a second numbered 16 to 19.
		if (data[1] == 0) {
			firstPacket[1] = 0;
			secondPacket[1] = 16;
		} else if (data[1] == 1) {
			firstPacket[1] = 1;
			secondPacket[1] = 17;
		}else if (data[1] == 2) {
			firstPacket[1] = 2;
			secondPacket[1] = 18;
		}else if (data[1] == 3) {
			firstPacket[1] = 3;
			secondPacket[1] = 19;
		}
		// Byte 2 of both packets holds the payload length after the two header bytes, capped at
		// 24; for example a 20-byte value gives 18 and a 30-byte value gives 24.
		firstPacket[2] = (byte) (data.length - 2 > 24 ? 24 : data.length - 2);
		// The first packet carries data[2..13] at positions 3 to 14, leaving byte 15 for the CRC
		// that SendData.getCrcValue computes over the packet.
		System.arraycopy(data, 2, firstPacket, 3, 12);
		firstPacket[15] = SendData.getCrcValue(firstPacket);

		secondPacket[2] = (byte) (data.length - 2 > 24 ? 24 : data.length - 2);
		// The second packet carries at most 12 bytes starting at data[14]: a 20-byte value gives 6
		// bytes at positions 3 to 8, with zeros after them up to the CRC.
		System.arraycopy(data, 14, secondPacket, 3, data.length > 26 ? 12
				: data.length - 14);
		secondPacket[15] = SendData.getCrcValue(secondPacket);

		characteristic.setValue(firstPacket);

		// Only the first packet is written here; the characteristic is kept in
		// writebBluetoothGattCharacteristic so onCharacteristicChanged can reuse it for
		// secondPacket.
		mgatt.writeCharacteristic(characteristic);
	}

	/**
	 * Turns on local notification delivery, waits 20 ms, then writes the configuration descriptor;
	 * success comes back in onDescriptorWrite, which arms reconnect and broadcasts
	 * onDescriptorWrite.
	 */
	public void setCharacteristicNotification(final BluetoothDevice device,
				 BluetoothGattCharacteristic characteristic,
			final boolean enabled) {
		if (mgatt == null) {
			MyLog.e("setCharacteristicNotification  BluetoothGatt=null，所以不能发送使能数据");
			return;
		}
		mgatt.setCharacteristicNotification(characteristic, enabled);

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(NOTIY);

		if (descriptor == null) {
			MyLog.e("setCharacteristicNotification  descriptor=null，所以不能发送使能数据");
			return;
		}

		descriptor
				.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		
		if(mgatt != null){
			mgatt.writeDescriptor(descriptor);	
		}

	}

	/**
	 * Returns null when there is no connection; the list is filled by service discovery, so
	 * callers wait for ACTION_GATT_SERVICES_DISCOVERED.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mgatt == null) {
			MyLog.e("getServices, gatt is null ");
			return null;
		}
		return mgatt.getServices();
	}



	private BluetoothGatt getBluetoothGatt(BluetoothDevice device) {
		return mgatt;
	}

	public void readRssi(BluetoothDevice device) {
		mgatt.readRemoteRssi();
	}



	private BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Any connected state stops a running reconnect scan first.
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				System.out.println("连接,开始搜索服务 " + status);
				startScan(false);
				// A status of 133 closes and drops the connection instead of discovering services,
				// and no broadcast is sent for it.
				if(status ==133){
					mgatt.close();
					mgatt = null;
				}else{
					try {
						gatt.discoverServices();
						MyLog.i("连接,开始搜索服务");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The local named address holds the broadcast action, not a MAC.
				String address = ACTION_GATT_DISCONNECTED;
				// Closing and nulling mgatt lets the scan callback connect again, since it skips
				// while mgatt is set.
				if(mgatt != null){
					mgatt.close();
					mgatt = null;
					MyLog.i("close");
				}
			
				broadcastUpdate(address);
				MyLog.i("断开");
				
				
				// Scanning resumes only when NeedReconnect is true, which means notifications were
				// enabled and neither disconnect() nor a 0x47 write has cleared it since.
				if(NeedReconnect){
					startScan(true);
				}
			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String address = gatt.getDevice().getAddress();
				String name = mBluetoothAdapter.getRemoteDevice(address).getName();
				
				// For a device named DfuTarg it broadcasts onDescriptorWrite instead of
				// ACTION_GATT_SERVICES_DISCOVERED, so Bledevice does not pick characteristics for
				// it.
				if (!TextUtils.isEmpty(name)&&name.equals("DfuTarg")) {
					
					broadcastUpdate("onDescriptorWrite");
				
				}else{
					broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				}
				System.out.println("discover services " + status);
				discoverCount = 0;
			} else {
				// A failed discovery is retried while discoverCount is 0, 1 or 2, so at most three
				// retries in a row until a success resets the count.
				if (discoverCount++ < 3) {
					gatt.discoverServices();
				}
				Log.w("servieDiscovered", "onServicesDiscovered received: "
						+ status);

			}
			
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic,gatt.getDevice().getAddress());
				MyLog.i("onCharacteristicRead received: " + status + Tools.byte2Hex(characteristic.getValue()));
			} else {
				Log.i("onCharacteristicRead", "onCharacteristicRead false "
						+ status + characteristic.toString());
			}
		}
		


		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				MyLog.i("onDescriptorWrite");
				// A confirmed descriptor write marks the link as fully set up, which enables the
				// automatic rescan after a later disconnect.
				NeedReconnect = true;
				broadcastUpdate("onDescriptorWrite");
			}
			
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications that arrive after mgatt has been closed are dropped.
			if(mgatt == null){
				return;
			}
			MyLog.i("notify " + gatt.getDevice().getAddress() +"  "+ Tools.byte2Hex(characteristic.getValue()));
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic,gatt.getDevice().getAddress());
            // A pending long write sends its second packet on the first notification after the
            // first packet; clearing NeedPacket keeps it from going out twice.
            if (NeedPacket) {
               writebBluetoothGattCharacteristic.setValue(secondPacket);
               mgatt.writeCharacteristic(writebBluetoothGattCharacteristic);
              NeedPacket = false;
            }
			
		}
		

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if(status!=BluetoothGatt.GATT_SUCCESS){
				MyLog.i("status"+status);
			}
			
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();
		MyLog.i("servicer destory");
	}

}
