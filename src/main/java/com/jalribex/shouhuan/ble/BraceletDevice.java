/*
 * Bracelet device that can connect to a MAC after construction and sends raw bytes on the data
 * characteristic.
 */
package com.jalribex.shouhuan.ble;

import android.content.Context;

public class BraceletDevice extends Bledevice{

	public BraceletDevice(Context cc, String mac) {
		super(cc, mac);
	}

	public BraceletDevice(Context cc) {
		super(cc);
	}

	public void connected(String mac){
		deviceMac = mac;
		if (bleService != null) {
			bleService.initBluetoothDevice(deviceMac, context);
		}else{
			initServiceIntent();
		}
	}

	public void sendData(byte[] pack){
		// Drops the packet unless services were discovered and notifications were set up.
		if(shujuCharateristic != null && isConnected() ){
			shujuCharateristic.setValue(pack);
			writeValue(shujuCharateristic);
		}
	}
}
