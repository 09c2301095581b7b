/*
 * Client-side wrapper that binds to BleService, listens for its broadcasts and keeps the
 * characteristics of one device MAC. Binding happens in the constructor, and when the service
 * connects with a MAC already known, the service starts a direct connection. When
 * ACTION_GATT_SERVICES_DISCOVERED arrives for the matching address, the receiver stores the fff6
 * and fff7 characteristics, enables notifications on fff7 and marks the device connected;
 * ACTION_GATT_DISCONNECTED clears that flag. exitAll undoes the setup by unregistering the
 * receiver, disconnecting and unbinding.
 */
package com.jalribex.shouhuan.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalribex.shouhuan.utils.MyLog;

import java.util.List;

public abstract class Bledevice {
	protected Context context = null;
	public String deviceName = null;
	public String deviceMac = null;
	protected BleService bleService = null;
	public BluetoothDevice device = null;
	private MyBroadcastReceiver gattUpdateRecevice;
	/**
	 * Set from the characteristic whose UUID contains fff7; notifications are enabled on it.
	 */
	public BluetoothGattCharacteristic shishiCharateristic;
	/**
	 * Set from the characteristic whose UUID contains fff6; BraceletDevice writes outgoing data to
	 * it.
	 */
	public BluetoothGattCharacteristic shujuCharateristic;
	/**
	 * Set true only once the fff7 characteristic is found and its notification requested; false
	 * after a disconnect.
	 */
	private boolean isConncted;
	private boolean isAuto;
	public int bleDeviceType;


	/**
	 * Registers the receiver before binding so the broadcasts caused by the connect reach it; the
	 * serviceIntent check makes the bind happen once per instance.
	 */
	public Bledevice(Context cc) {
		super();
		this.context = cc;
		MyLog.i("init device");
		registerReceiver();
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, BleService.class);
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public Bledevice(Context cc, String mac) {
		this.deviceMac = mac;
		this.context = cc;
		registerReceiver();
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, BleService.class);
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Binds only if no bind has been started yet; used when no service is available at connect
	 * time.
	 */
	public void initServiceIntent(){
		if (serviceIntent == null) {
            serviceIntent = new Intent(context, BleService.class);
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
	}

	public boolean isConnected() {
		return isConncted;
	}

	public void reConnected() {
		if (bleService != null) {
			bleService.ReccnnectBluetoothDevice(deviceMac, context);
		}
	}

	// 读取数据
	public void readValue(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			MyLog.e("readValue characteristic is null");
		} else {
			bleService.readValue(device, characteristic);
		}
	}

	// 写数据
	public void writeValue(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			MyLog.e("writeValue characteristic is null");
		} else {
			if(bleService !=null){
				bleService.writeValue(device, characteristic);
			}
			
		}
	}

	// 打开特征值监听
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (characteristic == null) {
			MyLog.e("Notification characteristic is null");
		} else {
			MyLog.i("set Notification ");

			bleService.setCharacteristicNotification(device, characteristic,
					enabled);
		}
	}

	// 从服务器里获得想要的特征值
	protected void discoverCharacteristicsFromService() {
		
		
	}

	/**
	 * Clears isConncted at once instead of waiting for the disconnect broadcast; nothing happens
	 * while the service is unbound.
	 */
	public void disconnectedDevice() {
		if (bleService != null) {
			bleService.disconnect();
			isConncted = false;
		}
	}

	public void exitAll() {
		ungisterReceiver();
		// Disconnects, also a link still being set up, then unbinds.
		if (bleService != null) {
			bleService.disconnect();
		}

		if (serviceConnection != null)
			context.unbindService(serviceConnection);
	}
	

	public void disconnect(){
		
	}

	/*************************
	 * service
	 **************************/
	Intent serviceIntent;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is the service's own LocalBinder, so this cast holds for the in-process
			// BleService.
			bleService = ((BleService.LocalBinder) service)
					.getService();
			// A MAC known before binding is connected as soon as the service becomes available.
			if (deviceMac != null) {
				bleService.initBluetoothDevice(deviceMac, context);
			}

		}
	};

	/**
	 * Subscribes to every status action, although onReceive acts only on services discovered and
	 * disconnected.
	 */
	protected IntentFilter bleIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(BleService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
		
		intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
		
		intentFilter.addAction(BleService.ACTION_GAT_RSSI);
		intentFilter.addAction(BleService.ACTION_GATT_CONNECTING);
		return intentFilter;
	}

	public void registerReceiver() {
		gattUpdateRecevice = new MyBroadcastReceiver();
		context.registerReceiver(gattUpdateRecevice, bleIntentFilter());
	}

	public void ungisterReceiver() {
		context.unregisterReceiver(gattUpdateRecevice);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent
					.getAction())) {
				//获取到服务
				if(bleService !=null){
					String deviceAddress = bleService.getDeviceAddress();
					
					//判断是哪个mac的连接
					if(deviceAddress!=null&&deviceAddress.equals(deviceMac)){
						//获取特征值
						List<BluetoothGattService> listGattServices = bleService.getSupportedGattServices();
						// The list is null without a connection; every characteristic of every
						// service is checked, so a later match replaces an earlier one.
						if(listGattServices != null && listGattServices.size()>0){
							for(BluetoothGattService gattService :listGattServices){
								for(BluetoothGattCharacteristic gattCharacteristic:gattService.getCharacteristics()){
									// Matching looks for a substring of the full UUID text, so any
									// UUID containing fff6 or fff7 counts.
									if(gattCharacteristic.getUuid().toString().contains("fff6")){
										//将特征值 赋值
										shujuCharateristic = gattCharacteristic;
									}else if(gattCharacteristic.getUuid().toString().contains("fff7")){
										//将特征值 赋值
										shishiCharateristic = gattCharacteristic;
										setCharacteristicNotification( shishiCharateristic,true);
										// Connected is set as soon as the notification request is
										// issued, before onDescriptorWrite confirms it.
										isConncted = true;
									}
								}
							}
						}
					}
				}
				
			}else if(BleService.ACTION_GATT_DISCONNECTED.equals(intent.getAction())){
				isConncted = false;
			}
		}
	}

}
