/*
 * Lists five alarms kept in the local database, reads each alarm back from the connected band, and
 * pushes edits to it. Reading works as a chain: getClock asks for the alarm numbered clockId, and
 * the broadcast receiver passes each reply that starts with 0x24 to resloveValue, which updates
 * the list and asks for the next number until five replies have arrived. Tapping a row opens
 * ClockSettingActivity; when that returns RESULT_OK, the list is reloaded and, if the time or days
 * changed, the alarm is sent to every connected band holder. finish writes the first five list
 * rows back to the database.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.ClockAdapter;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.fragment.EcgHomeFrangment;
import com.jalribex.shouhuan.fragment.Frangmentb018;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;

import java.util.ArrayList;

public class ClockActivity extends BaseActivity {
	private WeekDao weekDao;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyRecevier receiver;
	private ArrayList<Clock> datas;
	private ListView listView;
	private ClockAdapter clockAdapter;
	private MyTitleView titleView;
	private String[] weeks;
	/**
	 * Number of the next alarm to request from the band; it counts from 0 to 4 and then resets to
	 * 0.
	 */
	private int clockId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		weekDao = new WeekDao(this);
		registerFilter();
		initView();
		initData();
		
	}
	private void initData() {
		getClock(clockId);
		
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.myTitleView_clock);
		listView = (ListView) findViewById(R.id.listView_clock);
		datas = weekDao.findAllClocks();
		clockAdapter = new ClockAdapter(this,datas);
		listView.setAdapter(clockAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent  = new Intent(ClockActivity.this,ClockSettingActivity.class);
				// Kept so that onActivityResult can compare the edited alarm with its state before
				// editing.
				sendclock = clockAdapter.getItem(position);
				sendPostion = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("clock", sendclock);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		
	}
	private int sendPostion;
	private Clock sendclock;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			datas= weekDao.findAllClocks();
			// Takes the same row from the reloaded list, so this depends on findAllClocks
			// returning rows in the same order.
			Clock newClock = datas.get(sendPostion);
			clockAdapter.updateClock(datas);
			if(!newClock.getTime().equals(sendclock.getTime()) || !newClock.getDay().equals(sendclock.getDay())){
				if(HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()){
					HomeActivity.mDevice.sendData(SendData.clockData(newClock,newClock.getFlag()==1?true:false));
				}
				if(EcgHomeFrangment.mDevice != null && EcgHomeFrangment.mDevice.isConnected()){
					EcgHomeFrangment.mDevice.sendData(SendData.clockData(newClock,newClock.getFlag()==1?true:false));
				}
				if(Frangmentb018.mDevice != null && Frangmentb018.mDevice.isConnected()){
					Frangmentb018.mDevice.sendData(SendData.clockData(newClock,newClock.getFlag()==1?true:false));
				}
			}
		}
		// Runs whatever the result, restarting the read chain at the current clockId.
		initData();
	}
	
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new MyRecevier();
		registerReceiver(receiver, filter );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	class MyRecevier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] value = intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
				// 0x24 equals the 36 that getClock writes as the first request byte.
				if(value[0]==(byte)0x24){
					resloveValue(value);
				}
			}
		}
	}
	
	/**
	 * 解析闹钟数据
	 */
	public void resloveValue(byte[]value){
		Clock clock =  new Clock();
		clock.setId(clockId);
		int flag = 0;
		if(value[2]==(byte)0x00){
			flag = 0;
		}else{
			flag = 1;
		}
		String hour = ResolveData.ByteToHexString(value[3]);
		String min = ResolveData.ByteToHexString(value[4]);
		String time = hour+":"+min;
		clock.setFlag(flag);
		clock.setTime(time);
		String day = "";
		// Bytes 5 to 11 hold the seven days, and each one set to 1 adds its index; for example,
		// only bytes 6 and 8 set gives "13".
		for (int i = 5; i <=11;i++) {
			if(value[i]==1){
				day = day+(i-5);
			}
		}
		clock.setDay(day);
		clockId++;
		clockAdapter.update(clock);
		// After the fifth reply the counter wraps to 0 and no further request is sent.
		if(clockId>=5){
			clockId=0;
		}else{
			getClock(clockId);
		}
	}
	/**
	 * 获取闹钟信息
	 */
	public void getClock(int id){
		// Request layout: byte 0 is 36, byte 1 is the alarm number and byte 15 is their sum, e.g.
		// alarm 2 gives 38; all other bytes stay 0.
		byte[] value =  new byte[16];
		value[0] = 36;
		value[1] = (byte) id;
		value[15] = (byte)(value[0]+value[1]);
		// Sends to one holder only, the first non-null one, without checking whether it is
		// connected.
		if(Frangmentb018.mDevice != null){
			Frangmentb018.mDevice.sendData(value);
		}else if(HomeActivity.mDevice != null){
			HomeActivity.mDevice.sendData(value);
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Expects the adapter to hold at least five rows.
		for (int i = 0; i < 5; i++) {
			weekDao.updateClock(clockAdapter.getItem(i));
		}
	}
}
