/*
 * Shows the reminder settings screen: four ShSwitchView toggles are loaded from and saved to the
 * "jstyle_userinfo" preferences through SharePrefenceUtils, and two buttons open other activities.
 * onCreate must create spUtils before initView, because initView reads the saved states. Turning
 * on the qq or wechart switch checks whether this package is an enabled notification listener. If
 * it is not, showConfirmDialog offers to open the system settings page, and cancelling turns that
 * switch back off. noteType is the shared state that tells the dialog which switch to revert.
 */
package com.jalribex.shouhuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

//提醒
public class RemindActivity extends BaseActivity implements View.OnClickListener {
	
	private MyTitleView titleView;
	private Button sport_remind;
	private Button clock;
	private ShSwitchView switchView_qq;
	private ShSwitchView switchView_wechart;
	private ShSwitchView switchView_sms;
	private ShSwitchView switchView_phone;
	
	/**
	 * Preference file name; every SP_ constant below is a key inside this file.
	 */
	private String spName = "jstyle_userinfo";
	private String SP_PHONE = "jstyle_phone";
	private String SP_SMS = "jstyle_sms";
	private String SP_QQ = "jstyle_qq";
	private String SP_WECHART = "jstyle_wechart";
	
	private String SP_HOUR = "jstyle_hour";
	private String SP_MIN = "jstyle_min";
	
	private SharePrefenceUtils spUtils;
	
	private TimePicker timePicker;
	private Dialog timeDialog;
	private Button bt_cancle;
	private Button bt_confim;
	private int saveHour;
	private int saveMin;
	
	private int noteType;
	/**
	 * Action of the system notification-listener settings screen, started by
	 * openNotificationAccess.
	 */
	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
	         "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
	/**
	 * Secure settings key whose value lists the enabled notification listeners, read by isEnabled.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		// Must exist before initView, which reads the saved switch states through it.
		spUtils = new SharePrefenceUtils(this, spName);
		initView();
	}
	
	private void initView(){
		titleView = (MyTitleView) findViewById(R.id.myTitleView_remind);
		sport_remind = (Button) findViewById(R.id.button_remind_sport);
		sport_remind.setOnClickListener(this);
		
		boolean qqState = spUtils.getSpBoolean(SP_QQ);
		boolean wechartState = spUtils.getSpBoolean(SP_WECHART);
		boolean smsState = spUtils.getSpBoolean(SP_SMS);
		boolean phoneState = spUtils.getSpBoolean(SP_PHONE);
		
		switchView_phone = (ShSwitchView) findViewById(R.id.shSwitchView_phone);
		// Saved states are applied before any listener is attached further down.
		switchView_phone.setOn(phoneState);
		switchView_sms = (ShSwitchView) findViewById(R.id.shSwitchView_sms);
		switchView_sms.setOn(smsState);
		switchView_qq = (ShSwitchView) findViewById(R.id.shSwitchView_remind_qq);
		switchView_qq.setOn(qqState);
		switchView_wechart = (ShSwitchView) findViewById(R.id.shSwitchView_remind_wechart);
		switchView_wechart.setOn(wechartState);
		
		switchView_phone.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				spUtils.setSpBoolean(SP_PHONE, isOn);
			}
		});
		switchView_sms.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				spUtils.setSpBoolean(SP_SMS, isOn);
			}
		});
		switchView_qq.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				// The new state is saved before the permission check, so pressing OK in the dialog
				// leaves the switch on whether or not access is then granted.
				spUtils.setSpBoolean(SP_QQ, isOn);
				// Records which switch raised the dialog so its cancel handler reverts this one;
				// the wechart listener sets 2 instead.
				noteType = 1;
				if(isOn) {
					 if(!isEnabled()) {
						 showConfirmDialog();
					 }
				}
			}
		});
		switchView_wechart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				spUtils.setSpBoolean(SP_WECHART, isOn);
				noteType = 2;
				if(isOn) {
					 if(!isEnabled()) {
						 showConfirmDialog();
					 }
				}
			}
		});
		clock = (Button) findViewById(R.id.button_remind_set);
		clock.setOnClickListener(this);
	}
	
	private void openNotificationAccess() {
	    startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	 }
	
	/**
	 * The positive button only opens the settings screen; access is not checked again afterwards.
	 */
	private void showConfirmDialog() {
	    new AlertDialog.Builder(this).setMessage("打开读取通知权限")
	            .setTitle("读取通知")
	            .setIconAttribute(android.R.attr.alertDialogIcon)
	            .setCancelable(true)
	            .setPositiveButton(android.R.string.ok,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            openNotificationAccess();
	                        }
	                    })
	            .setNegativeButton(android.R.string.cancel,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {// 取消按钮事件
	                    		// Reverts both the saved value and the visible switch for
	                    		// whichever toggle opened the dialog, chosen by noteType.
	                    		if(noteType == 1) {
	                    			spUtils.setSpBoolean(SP_QQ, false);
	                    			switchView_qq.setOn(false);
	                    		} else if(noteType == 2) {
	                    			spUtils.setSpBoolean(SP_WECHART, false);
	                    			switchView_wechart.setOn(false);
	                    		}
	                        }
	                    }).create().show();
	}
	/**
	 * The setting holds colon-separated flattened component names, such as "a.b/.X:c.d/.Y". The
	 * method returns true at the first entry that parses and belongs to this app's package.
	 * Entries that fail to parse are skipped, and a null or empty value gives false.
	 */
	private boolean isEnabled() {
	    String pkgName = getPackageName();
	 
	    final String flat = Settings.Secure.getString(getContentResolver(),
	            ENABLED_NOTIFICATION_LISTENERS);
	 
	    if (!TextUtils.isEmpty(flat)) {
	        final String[] names = flat.split(":");
	        for (int i = 0; i < names.length; i++) {
	            final ComponentName cn = ComponentName.unflattenFromString(names[i]);
	            if (cn != null) {
	                if (TextUtils.equals(pkgName, cn.getPackageName())) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}

	@Override
	public void onClick(View v) {
		// Each button opens its own settings activity and leaves this screen on the back stack.
		switch (v.getId()) {
		case R.id.button_remind_sport:
			Intent plan = new Intent(this,ActivityTimeAlarmActivity.class);
			startActivity(plan);
			break;
		case R.id.button_remind_set:
			Intent intent = new Intent(this,ClockActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void showAcitvityDialog(){
		TipsDialog dialog = TipsDialog.creatTipsDialog(this, R.layout.activity_activitytime);
		dialog.show();
		
	}
}
