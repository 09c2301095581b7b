/*
 * A fragment for the user's settings page. It shows the device binding label, the head image and
 * login status in the title, and switches for QQ binding and the sit reminder. Its state is kept
 * in the same preference file as UserIconActivity: the switches are read in onCreateView, and the
 * device address and login type are read again on each onResume. The sit switch stores its state
 * and schedules or cancels an hourly alarm broadcast. The QQ switch either stores its state or,
 * when there is no token, asks the user to log in through ShareTools. Buttons open other screens
 * with a push transition, and the title's right button logs out to LoginActivity.
 */
package com.jalribex.shouhuan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.ShareTools;
import com.jalribex.shouhuan.utils.Tools;

public class UserinfoActivity extends Fragment implements View.OnClickListener, ShareTools.ShareListener, MyTitleView.TitleRightOnclikListener{

	private Button bt_toRemind;
	private Button bt_bondDevice;
	private MyTitleView titleView;
	private SharePrefenceUtils spUtils;
	private ShSwitchView qqSwitch;
	private ShSwitchView sitSwitch;
	private ShareTools shareTools;
	private ShSwitchView wechatSwitch;
	/**
	 * Every key below indexes this one preference file.
	 */
	private String spName = "jstyle_userinfo";
	private String DEVICE_NAME = "device_name";
	private String qq="QQ";
	private String DEVICE_MAC="address";
	private String deviceAddress;
	private String TOKEN="token";
	private String OPENID="openid";
	private String sit="sit";
	private String loginType="login_type";
	private AlarmManager alarmManager;
	private String DEVICE_TYPE="device_type";
	private int DeviceType;
	private int DEVICE_B018=5;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with a null parent, so the root's layout params are not resolved
		// against the container.
		View view=inflater.inflate(R.layout.activity_userinfo, null);
		spUtils=new SharePrefenceUtils(getActivity(), spName);
		shareTools=new ShareTools(getActivity());
		shareTools.setShareListener(this);
		// alarmManager is set here so it exists before any sit switch change reaches setAlarm.
		alarmManager=(AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		initView(view);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// These values are reread on every resume, so changes made while another screen was on top
		// show up when this page returns.
		deviceAddress=spUtils.getSpString(DEVICE_MAC);
		DeviceType=spUtils.getSpInteger(DEVICE_TYPE);
		// A missing or empty address picks the second label, and any stored address picks the
		// first.
		if(!TextUtils.isEmpty(deviceAddress)){
			bt_bondDevice.setText("\u5df2\u7ed1\u5b9a");
		}else {
			bt_bondDevice.setText("\u672a\u7ed1\u5b9a");
		}
		bt_toRemind.setVisibility(View.VISIBLE);
		changeTitleViewDisplay();
	}
	
	/**
	 * 改变titleView的按钮显示
	 */
	private void changeTitleViewDisplay(){
		// The stored login type is passed to the title unchanged. rightOnclick writes 0 here on
		// logout.
		int login=spUtils.getSpInteger(loginType);
		titleView.showLoginStatus(login);
	}
	

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initView(View view) {
		view.findViewById(R.id.button_usersetting_device_info).setOnClickListener(this);
		view.findViewById(R.id.button_userinfo_set).setOnClickListener(this);
		bt_toRemind=(Button) view.findViewById(R.id.button_userinfo_sport);
		bt_toRemind.setOnClickListener(this);
		titleView=(MyTitleView) view.findViewById(R.id.myTitleView_usersetting);
		//设置背景图片
		titleView.setbackground(R.drawable.userinfo_title);
		// This is the same view whose listener was set above. The reference is kept so onResume
		// can change its text.
		bt_bondDevice=(Button) view.findViewById(R.id.button_usersetting_device_info);
		//设置左边的按钮
		Drawable drawable=getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		//设置右边按钮的点击
		titleView.setRightListener(this);
		//设置左边按钮的点击，
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			@Override
			public void leftOnclick() {
				// The host activity's layout must contain a SlidingMenu with this id.
				SlidingMenu slidingMenu=(SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				slidingMenu.toggle();
			}
		});
		//显示头像
		titleView.setHeadViewVisable();
		Bitmap bm=ImageUtils.findHeadBitmap(getActivity());
		if(bm==null){
			bm=BitmapFactory.decodeResource(getResources(), R.drawable.jstyle_head);
		}
		MyCicleView cicleView=new MyCicleView(bm);
		titleView.setHeadView(cicleView);
		boolean qqState=spUtils.getSpBoolean(qq);
		// sitState is read only once, to set the switch's starting position. Later changes go
		// straight to preferences in the listener.
		final boolean sitState=spUtils.getSpBoolean(sit);
		//开启、关闭QQ绑定
		qqSwitch=(ShSwitchView) view.findViewById(R.id.shSwitchView_qq);
		qqSwitch.setOn(qqState);
		qqSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				// Only a null token opens the QQ prompt; with a token present, including an empty
				// one, the switch state is stored directly. It is read on each change, so a login
				// made from the prompt is seen.
				String token=spUtils.getSpString(TOKEN);
				if(token==null){
					toLoginByQQ();
				}else {
					spUtils.setSpBoolean(qq, isOn);
				}
			}
		});
		//开启、关闭久坐提醒
		sitSwitch=(ShSwitchView) view.findViewById(R.id.shSwitchView_sit);
		sitSwitch.setOn(sitState);
		sitSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				spUtils.setSpBoolean(sit, isOn);
				// Storage and the alarm are both updated on each change, so the saved state and
				// the scheduled alarm match.
				setAlarm(isOn);
			}
		});
		//按住sitSwitch时标记Tools.NeedMove，松开时清除
		sitSwitch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					Tools.NeedMove=true;
					break;
			
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Tools.NeedMove=false;
					break;
				}

				// Returning false leaves the event unconsumed, so the switch still handles the
				// touch itself.
				return false;
			}
		});
	}


	protected void toLoginByQQ() {
		new AlertDialog.Builder(getActivity())
		.setMessage("\u662f\u5426\u767b\u5f55QQ")    
		.setTitle("\u6682\u672a\u7ed1\u5b9aQQ")    
		.setIconAttribute(android.R.attr.alertDialogIcon)    
		.setCancelable(true)    
		.setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener(){    
		               public void onClick(DialogInterface dialog, int id) {    
		                	// The login result comes back through the ShareListener that this
		                	// fragment registered in onCreateView.
		                	shareTools.qqLogin();
		                   }    
		                 }).setNegativeButton("\u8df3\u8fc7", new DialogInterface.OnClickListener() {    
		                               public void onClick(DialogInterface dialog, int id) {    
		                                   // The negative button turns the switch back off, so it
		                                   // does not stay on without a login.
		                                   qqSwitch.setOn(false);
		                                   }    
		                 }).create().show();
		
	}


	/**
	 * 设置闹钟
	 * @param isOn
	 */
	protected void setAlarm(boolean isOn) {
		Intent i = new Intent("android.intent.action.ALARM_RECEIVER");
		i.addCategory("android.intent.category.jstylelife");
		// Request code 0 with the same action and category gives an equal PendingIntent on every
		// call. That is why cancel removes the alarm an earlier call set.
		PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, i, 0);
		if(isOn){
			// The first alarm time comes from DateUtil.getAlarmTime. It then repeats every
			// 1000*60*60 = 3,600,000 ms, which is one hour.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, DateUtil.getAlarmTime(getActivity()), 1000*60*60, pi);
		}else {
			alarmManager.cancel(pi);
		}
	}


	
	/**
	 * 改变头像
	 */
	public void changeHeadView() {
		// This repeats initView's lookup and fallback, so the title head can be refreshed from
		// outside this fragment after the image changes.
		Bitmap bm=ImageUtils.findHeadBitmap(getActivity());
		if(bm==null){
			bm=BitmapFactory.decodeResource(getResources(), R.drawable.jstyle_head);
		}
		MyCicleView cicleView=new MyCicleView(bm);
		titleView.setHeadView(cicleView);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_usersetting_device_info:
			//绑定或者修改设备
			Intent device=new Intent(getActivity(), AddDeviceActivity.class);
			// isShow is passed as true to both setting screens. RemindActivity gets no extra.
			device.putExtra("isShow", true);
			startActivity(device);
			break;
		case R.id.button_userinfo_set:
			//设置个人信息
			Intent intent1=new Intent(getActivity(), SetUserInfoActivity.class);
			intent1.putExtra("isShow", true);
			startActivity(intent1);
			break;
		case R.id.button_userinfo_sport:
			//跳转到提醒界面
			Intent sport=new Intent(getActivity(), RemindActivity.class);
			startActivity(sport);
			break;
		}
	}
	
	@Override
	public void ShareSuccess(String userName, String headUrl) {
		
	}
	@Override
	public void ShareFailed() {
			
	}
	
	
	@Override
	public void rightOnclick() {
		// Login type 0 is stored before leaving, so changeTitleViewDisplay reads 0 the next time
		// it runs.
		spUtils.setSpInteger(loginType, 0);
		((MainFragmentActivity)getActivity()).removeFrangment();
		Intent intent=new Intent(getActivity(), LoginActivity.class);
		// This call goes through the activity rather than this fragment's startActivity below, so
		// the push transition is not added here.
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start made through this fragment, including the three in onClick, gets the
		// push_right_in and push_left_out animations.
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	
	
}
