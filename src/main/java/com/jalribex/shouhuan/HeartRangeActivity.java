/*
 * Shows and edits the resting heart rate, the maximum heart rate and five rising heart-rate zone
 * values, keeping them in shared preferences and in step with a Bluetooth device. On start it
 * fills the screen from preferences, then sends a read request. Each reply that reaches the
 * broadcast receiver triggers the next request (resting, then max, then zones), and the zone reply
 * saves the shown values. Picking resting or max changes only the text views; the reset button
 * leads the user through five wheel dialogs, and ResetRange then starts a chain that sends
 * resting, max and zones. The text views hold the working state that sending and saving read back.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.WheelDialog;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import java.util.ArrayList;

/**
 * 心率范围设置界面 set heart range
 */
public class HeartRangeActivity extends BaseActivity implements View.OnClickListener,WheelDialog.WheelConfimListener {
	/** TextView用于设置静息心率*/
	private TextView tv_jingtai;
	/** TextView用于设置心率上限*/
	private TextView tv_max;
	/** 热身区域 Warm up*/
	private TextView tv_ranzhi;
	/** 燃烧脂肪 Fat Burn*/
	private TextView tv_youyang;
	/** 有氧运动  Aerobic Exercise*/
	private TextView tv_wending;
	/** 无氧运动 Anaerobic Exercise*/
	private TextView tv_wuyang;
	/** 极限 extreme*/
	private TextView tv_jilie;
	
	/** 静息心率 */
	private Integer jingtai;
	/** 最大心率*/
	private Integer max;
	/** 心率范围 */
	private int[]range;
	/** 选择器*/
	private WheelDialog wheelDialog;
	/**选择器数据*/
	private ArrayList<String> wheelList = new ArrayList<String>();
	/** 选择器类型*/
	private int wheelType ;
	
	/**
	 * Selectors that make initData pick which SendData builder creates the packet; the selector
	 * itself is not what gets sent.
	 */
	private final int GETJINGTAI = 0x00;// get jingtai heart
	private final int SETJINGTAI = 0x01;// set jingtai heart
	private final int GETMAX = 0x02;// get max heart
	private final int SETMAX = 0x03;// set max heart
	private final int GETRANGE = 0x04;// get range
	private final int SETRANGE = 0x05;// set range
	
	/**
	 * Store named by SPNAME, keyed by the seven constants below; initView reads a stored 0 as
	 * unset and uses a default instead.
	 */
	private SharePrefenceUtils sharePrefenceUtils;
	private String SPNAME = "jstyle_userinfo";
    private String JINGTAI="JINGTAI";
    private String MAX = "MAX";
    private String RANZHI ="RANZHI";
    private String YOUYANG="YOUYANG";
    private String WENDING="WENDING";
    private String WUYANG="WUYANG";
    private String JILIE="JILIE";
    /**
	 * 蓝牙数据的接收
	 */
    private BroastRecevice receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_range);
		// Registers the receiver before initView sends the first request, so the reply has a
		// listener.
		registerFilter();
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * 注册蓝牙数据通讯过滤器
	 */
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new BroastRecevice();
		this.registerReceiver(receiver, filter);
	}
	
	/**
	 * 重新设置心率范围
	 */
	public void ResetRange(){
		// Copies the shown values into the fields that initData reads for the set commands, then
		// sends only the resting value. Max and zones go out later from the receiver: max on a
		// 0x6c reply, and the zones on a 0x68 reply whose max byte is zero.
		jingtai = Integer.valueOf(tv_jingtai.getText().toString());// 设置当前静息心率
		max = Integer.valueOf(tv_max.getText().toString());// 设置当前最大心率
		range = new int[5];
		range[0] = Integer.valueOf(tv_ranzhi.getText().toString());
		range[1] = Integer.valueOf(tv_youyang.getText().toString());
		range[2] = Integer.valueOf(tv_wending.getText().toString());
		range[3] = Integer.valueOf(tv_wuyang.getText().toString());
		range[4] = Integer.valueOf(tv_jilie.getText().toString());
		initData(SETJINGTAI);
	}
	/**
	 * 保存心率数据到本地
	 */
	public void saveHeartRangeData(){
		// Reads back whatever the text views show, whether the value came from the device or from
		// the user, and writes all seven values under their keys.
		jingtai = Integer.valueOf(tv_jingtai.getText().toString());// 设置当前静息心率
		max = Integer.valueOf(tv_max.getText().toString());// 设置当前最大心率
		range = new int[5];
		range[0] = Integer.valueOf(tv_ranzhi.getText().toString());
		range[1] = Integer.valueOf(tv_youyang.getText().toString());
		range[2] = Integer.valueOf(tv_wending.getText().toString());
		range[3] = Integer.valueOf(tv_wuyang.getText().toString());
		range[4] = Integer.valueOf(tv_jilie.getText().toString());
		sharePrefenceUtils.setSpInteger(JINGTAI, jingtai);
		sharePrefenceUtils.setSpInteger(MAX, max);
		sharePrefenceUtils.setSpInteger(RANZHI,range[0]);
		sharePrefenceUtils.setSpInteger(YOUYANG, range[1]);
		sharePrefenceUtils.setSpInteger(WENDING, range[2]);
		sharePrefenceUtils.setSpInteger(WUYANG, range[3]);
		sharePrefenceUtils.setSpInteger(JILIE, range[4]);
	}

	private void initView() {

		findViewById(R.id.ll_reshen).setOnClickListener(this);
		findViewById(R.id.ll_ranzhi).setOnClickListener(this);
		findViewById(R.id.ll_youyang).setOnClickListener(this);
		findViewById(R.id.ll_wuyang).setOnClickListener(this);
		findViewById(R.id.ll_jilie).setOnClickListener(this);
		findViewById(R.id.heart_range_iv_off).setOnClickListener(this);
		findViewById(R.id.button_heart_range_reset).setOnClickListener(this);//手动设置心率区间
		sharePrefenceUtils = new SharePrefenceUtils(this, SPNAME);
		// A stored 0 means nothing was saved, so each value falls back to a default: resting 70,
		// max 180 and zones 50, 60, 70, 80, 90. These locals shadow the fields of the same name,
		// so the keys are read through this.
		int jingtai = sharePrefenceUtils.getSpInteger(this.JINGTAI);
		if(jingtai ==0){
			jingtai =70;
		}
		int max = sharePrefenceUtils.getSpInteger(this.MAX);
		if(max==0){
			max=180;
		}
		int ranzhi = sharePrefenceUtils.getSpInteger(this.RANZHI);
		if(ranzhi ==0){
			ranzhi = 50;
		}
		int youyang = sharePrefenceUtils.getSpInteger(this.YOUYANG);
		if(youyang==0){
			youyang = 60;
		}
		int wending = sharePrefenceUtils.getSpInteger(this.WENDING);
		if(wending==0){
			wending = 70;
		}
		int wuyang = sharePrefenceUtils.getSpInteger(this.WUYANG);
		if(wuyang==0){
			wuyang=80;
		}
		int jilie = sharePrefenceUtils.getSpInteger(this.JILIE);
		if(jilie==0){
			jilie=90;
		}
		tv_jingtai = (TextView) findViewById(R.id.textView_jingtai);
		tv_jingtai.setOnClickListener(this);
		tv_jingtai.setText(jingtai+"");
		
		tv_max = (TextView) findViewById(R.id.textView_MAX);
		tv_max.setOnClickListener(this);
		tv_max.setText(max+"");
		
		tv_ranzhi =(TextView)findViewById(R.id.editText_heart2_right);
		tv_ranzhi.setText(ranzhi+"");
		
		tv_youyang =(TextView)findViewById(R.id.editText_heart3_right);
		tv_youyang.setText(youyang+"");
		
		tv_wending =(TextView)findViewById(R.id.editText_heart4_right);
		tv_wending.setText(wending+"");
		
		tv_wuyang =(TextView)findViewById(R.id.editText_heart5_right);
		tv_wuyang.setText(wuyang+"");
		
		tv_jilie = (TextView)findViewById(R.id.editText_heart6_right);
		tv_jilie.setText(jilie+"");
		// Starts the read chain; the receiver continues it as each reply arrives.
		initData(GETJINGTAI);
	}

	/**
	 * 初始化数据与发送蓝牙指令
	 */
	private void initData(int type) {
		// For an unknown type, this empty 16-byte buffer is what gets sent.
		byte data[]=new byte[16];
		switch (type) {
		case GETJINGTAI:
			data = SendData.getJingTaiHeart();
			break;
		case SETJINGTAI:
			data = SendData.setJingTaiHeart(jingtai);
			break;
		case GETMAX:
			data = SendData.getMaxHeart();
			break;
		case SETMAX:
			data = SendData.setMaxHeart(max);
			break;
		case GETRANGE:
			data = SendData.getHeartRange();
			break;
		case SETRANGE:
			data = SendData.setHeartRange(range);
			break;
		default:
			break;
		}
		// With no device nothing is sent, so no reply arrives and the receiver never continues the
		// chain.
		if(HomeActivity.mDevice!=null){
			HomeActivity.mDevice.sendData(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.heart_range_iv_off:
			finish();
			break;
		case R.id.textView_jingtai:
			// wheelType tells showWheelDialog, getTitleString and setUserData which value is being
			// picked: 0 is resting, 1 is max, and 2 to 6 are the five zones in order.
			wheelType = 0;
			showWheelDialog();
			break;
		case R.id.textView_MAX:
			wheelType =1;
			showWheelDialog();
			break;
		case R.id.button_heart_range_reset:// 手动设置
			// Starts the five-step zone sequence at the first zone; setUserData advances wheelType
			// after each pick.
			wheelType = 2;
			showResetDialog();
			break;
		default:
			break;
		}
	}
	
	/** 选区的位置 */
	private int[]heartRange = new int[5];
	/** 区间心率的最小心率*/
	private int minBpm = 19;
	/**
	 * 显示重置心率区间对话框
	 */
	private void showResetDialog(){
		wheelList = new ArrayList<String>();
		// Each zone's list starts one above the value chosen for the previous zone, so the five
		// zones always rise, and stops early enough to leave a value for each later zone. For
		// example, if warm up is set to 100, fat burn offers 101..217. The first list uses minBpm
		// 19, so it offers 20..216.
		for(int i = minBpm+1;i<221-(6-wheelType);i++){
			wheelList.add(i+"");
		}
		// Item 0 opens the wheel on the lowest allowed value.
		show(getTitleString(), 0, "bpm");
	}
	private String getTitleString(){
		// A wheelType outside 0 to 6 gives an empty title.
		String title="";
		switch (wheelType) {
		case 0:
			title = getResources().getString(R.string.Static_HR);
			break;
		case 1:
			title = getResources().getString(R.string.Max_HR);
			break;
		case 2:
			title = getResources().getString(R.string.Warm_Up);
			break;
		case 3:
			title = getResources().getString(R.string.Fat_Burn);
			break;
		case 4:
			title = getResources().getString(R.string.Aerobic);
			break;
		case 5:
			title = getResources().getString(R.string.Anaerobic);
			break;
		case 6:
			title = getResources().getString(R.string.Hard);
			break;
		default:
			break;
		}
		return title;
	}
	/**
	 * 显示选择器诶对话框 show wheel Dialog
	 */
	private void showWheelDialog() {
		int ranzhi = Integer.valueOf(tv_ranzhi.getText().toString());
		int youyang = Integer.valueOf(tv_youyang.getText().toString());
		int jingtai = Integer.valueOf(tv_jingtai.getText().toString());
		int wending = Integer.valueOf(tv_wending.getText().toString());
		int wuyang = Integer.valueOf(tv_wuyang.getText().toString());
		int max = Integer.valueOf(tv_max.getText().toString());
		int jilie = Integer.valueOf(tv_jilie.getText().toString());
		wheelList = new ArrayList<String>();
		String title = getTitleString();
		switch (wheelType) {
		case 0:
			// Keeps resting below max. The list runs from 20 to max-1, and index jingtai-20 opens
			// on the current value: resting 70 with max 180 gives 20..179, opened at index 50.
			for(int i = 20;i<max;i++){
				wheelList.add(i+"");
			}
			show(title,jingtai-20,"bpm");
			break;
		case 1:
			// Keeps max above resting. With resting 70 and max 180 the list is 71..220, and index
			// 180-70-1=109 opens on 180.
			for(int i = jingtai+1;i<221;i++){
				wheelList.add(i+"");
			}
			show(title,max-jingtai-1,"bpm");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示选择器
	 */
	private void show(String title,int item,String label){
		// A new dialog is built each time over the current wheelList, which setUserData later
		// indexes with the chosen item.
		wheelDialog = new WheelDialog(this, wheelList, label, item);
		wheelDialog.setOnWheelListener(this);
		wheelDialog.show(title);
	}
	
	/**
	 * 改变选择器对应的数据
	 * 
	 * @param item
	 */
	private void changeWheelDialogData(int item) {
		// Only the text changes; nothing is sent until ResetRange runs.
		String currentItemText = wheelList.get(item);
		if (wheelType == 0) {
			tv_jingtai.setText(currentItemText);
		} else if(wheelType==1){
			tv_max.setText(currentItemText);
		}
	}

	/**
	 * 选择器确认回调
	 * 
	 * @param label
	 * @param item
	 */
	@Override
	public void setUserData(String label, int item) {
		// Resting and max picks only update the screen; every other type belongs to the reset
		// sequence.
		if(wheelType==0||wheelType==1){
			changeWheelDialogData(item);
		}else{
			 // Stores the pick and moves on. After the pick for type 6, wheelType becomes 7 and
			 // the sequence ends; otherwise the next list begins one above this pick.
			 heartRange[wheelType-2] = Integer.valueOf(wheelList.get(item));
			 wheelType ++;
			 if(wheelType <=6){
				minBpm = Integer.valueOf(wheelList.get(item));
				showResetDialog();
			 }else{
				 // Restores the first-list start so the next reset begins at 20 again, then shows
				 // the five picks and sends them through ResetRange.
				 minBpm = 19;
				 displayRange();
				 ResetRange();
			 }
		}
	}
	/**
	 * 显示重置好的心率区间
	 */
	private void displayRange(){
		tv_ranzhi.setText(heartRange[0]+"");
		tv_youyang.setText(heartRange[1]+"");
		tv_wending.setText(heartRange[2]+"");
		tv_wuyang.setText(heartRange[3]+"");
		tv_jilie.setText(heartRange[4]+"");
	}
	@Override
	public void cancel() {
		// Cancelling partway drops the chain of picks. wheelType is left as it is, but the reset
		// button sets it back to 2.
		minBpm = 19;
	}
	
	class BroastRecevice extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first byte names the reply type; later bytes carry values converted with
			// ResolveData.getLowValue.
			byte[] value = intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
			if (action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")) {
				// A 0x6c reply comes after the resting value is sent, so the max set goes out
				// next.
				if(value[0] == 0x6c){
					initData(SETMAX);
				}else if(value[0] == 0x6d){
					tv_jingtai.setText(""+ResolveData.getLowValue(value[1]));//静息心率
					initData(GETMAX);
				}else if(value[0]== 0x68){//获取最大心率
					// A nonzero max byte is shown and the zones are requested. A zero byte instead
					// sends the zone values currently shown.
					int max = ResolveData.getLowValue(value[2]);
					if(max != 0){
						tv_max.setText(""+max);
						initData(GETRANGE);
					}else{
						range = new int[]{Integer.valueOf(tv_ranzhi.getText().toString()),
								Integer.valueOf(tv_youyang.getText().toString()),
								Integer.valueOf(tv_wending.getText().toString()),
								Integer.valueOf(tv_wuyang.getText().toString()),
								Integer.valueOf(tv_jilie.getText().toString())};
						initData(SETRANGE);
					}
				}else if(value[0]==0x64){//范围心率
					// A nonzero first zone byte means read data, shown in the five zone views.
					// Zero gets the success toast. In both cases the shown values are then saved.
					int value1 = ResolveData.getLowValue(value[2]);
					
					if(value1 !=0){
						int value2 = ResolveData.getLowValue(value[3]);
						int value3 = ResolveData.getLowValue(value[4]);
						int value4 = ResolveData.getLowValue(value[5]);
						int value5 = ResolveData.getLowValue(value[6]);
						tv_ranzhi.setText(value1+"");
						tv_youyang.setText(value2+"");
						tv_wending.setText(value3+"");
						tv_wuyang.setText(value4+"");
						tv_jilie.setText(value5+"");
					}else{
						Toast.makeText(HeartRangeActivity.this, getResources().getString(R.string.Set_success), Toast.LENGTH_SHORT).show();
					}
					//将设置好的值保存到本地
					saveHeartRangeData();
				}
			}
		}
		
	}
}
