/*
 * Holds scan results for the device list. The caller's devices list keeps each device once, in the
 * order first seen, while two maps keyed by address keep its latest name and signal. addDevice
 * updates the maps on every sighting but appends only unknown addresses. getView looks up the
 * row's address in the maps and shows the rssi with a "dBm" suffix.
 */
package com.jalribex.shouhuan.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;

/**
 * 扫描到的设备列表：每个设备一行（名称和信号强度），同一设备再次扫描到时只更新它的名称和信号。
 */
public class ScanDeviceAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> devices;
	private HashMap<String, String> names = new HashMap<String, String>();
	private HashMap<String, Integer> rssis = new HashMap<String, Integer>();
	private LayoutInflater inflater;

	public ScanDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		// The list is shared with the caller, and addDevice and clear change it in place.
		this.devices = devices;
		inflater = LayoutInflater.from(context);
	}

	public void addDevice(BluetoothDevice device, int rssi, String name) {
		String address = device.getAddress();
		// The names map decides whether an address is new, so devices and names must always change
		// together; this is why clear empties all three.
		if (!names.containsKey(address)) {
			devices.add(device);
		}
		names.put(address, name);
		rssis.put(address, rssi);
		notifyDataSetChanged();
	}

	/**
	 * Returns null for a device never passed to addDevice.
	 */
	public String getName(BluetoothDevice device) {
		return names.get(device.getAddress());
	}

	public void clear() {
		devices.clear();
		names.clear();
		rssis.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_scandevice, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_scandevice_name);
			holder.tv_rssi = (TextView) convertView.findViewById(R.id.tv_item_scandevice_rssi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String address = devices.get(position).getAddress();
		holder.tv_name.setText(names.get(address));
		holder.tv_rssi.setText(rssis.get(address) + "dBm");
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_rssi;
	}
}
