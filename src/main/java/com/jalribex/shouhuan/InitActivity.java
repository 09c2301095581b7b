/*
 * Splash screen that waits 1.5 seconds and then opens the next screen based on launch extras and
 * values stored in the "jstyle_userinfo" preferences. When both "accesstoken" and "openid" extras
 * are present, it stores them with the QQ flag. It then opens either SetUserInfoActivity or
 * MainFragmentActivity, depending on the "isFirstNew" flag. Without those extras, a false
 * "isFirstNew" leads to the guide pages, a stored login type of 1, 2 or 3 leads to the main
 * screen, and anything else leads to login. onDestroy drops the pending callback, so leaving
 * during the wait opens nothing.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class InitActivity extends BaseActivity {
	private Handler handler = new Handler();
	private SharePrefenceUtils spUtils;
	private String spName = "jstyle_userinfo";
	private String isFirst = "isFirstNew";
	private String loginType = "login_type";
	/**
	 * Login type read from preferences; LoginActivity writes 1 for account login and 2 for
	 * third-party login, and LoadingActivity writes 3 when the guide is skipped without logging
	 * in.
	 */
	private int type;
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String qq = "QQ";
	String token;
	String openID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID", false);
		Bundle bundle = getIntent().getExtras();
		spUtils = new SharePrefenceUtils(this, spName);
		// Read once here, before the delay, so a value written during the 1500 ms wait is not seen
		// by the routing below.
		type = spUtils.getSpInteger(loginType);
		// Without extras, token and openID stay null and the delayed routine takes the no-token
		// branch.
		if (bundle != null) {
			token = bundle.getString("accesstoken");
			openID = bundle.getString("openid");
		}
		 handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Both values are required; if only one is present, nothing is stored and
					// routing falls to the preference-based branch.
					if(token!=null&&openID!=null){
						spUtils.setSpString(TOKEN, token);
						spUtils.setSpString(OPENID, openID);
						spUtils.setSpBoolean(qq, true);
						if (!spUtils.getSpBoolean(isFirst)) {
							Intent intent = new Intent(InitActivity.this,SetUserInfoActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(InitActivity.this,MainFragmentActivity.class);
							// Static flag set before the activity starts, so the main screen can
							// read it on creation.
							HomeActivity.isQQ = true;
							startActivity(intent);
						}
						finish();
					}else{
						if (!spUtils.getSpBoolean(isFirst)) {
							Intent intent = new Intent(InitActivity.this,LoadingActivity.class);
							startActivity(intent);
							finish();
							// The return is needed because otherwise the code below would start a
							// second activity as well.
							return;
						}
						if (type ==1||type==2||type==3) {
							Intent intent = new Intent(InitActivity.this,MainFragmentActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(InitActivity.this,LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}
				}
			}, 1500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.init, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left during the splash: the next screen is not opened.
		handler.removeCallbacksAndMessages(null);
	}
}
