/*
 * First-run guide of two swipeable image pages, with a radio-button indicator and button colour
 * that follow the current page. The enter button opens the main screen and sets "isFirstNew" to
 * true, so InitActivity stops routing here. It also stores login type 3 when the stored type is 0.
 * The login and register buttons are hidden for login types 1 and 2; when shown, each opens its
 * screen and closes the guide.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.LoadingAdapter;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {
	private SharePrefenceUtils spUtils;
	private String isFirst = "isFirstNew";
	private String spName = "jstyle_userinfo";
	private String loginType = "login_type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		spUtils = new SharePrefenceUtils(this, spName);
		initView();
	}

	private void initView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_loaging);
		final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup1);
		final Button bt = (Button) findViewById(R.id.button_loading);
		Button toLogin = (Button) findViewById(R.id.bt_loading_toLogin);
		Button toSignup = (Button) findViewById(R.id.bt_loading_toRegister);
		toSignup.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		// Final because the click listener captures it; the value is read once, when the views are
		// built.
		final int login = spUtils.getSpInteger(loginType);
		// Type 3 (guide skipped earlier) still shows both buttons, so that user can log in or
		// register.
		if (login==1||login==2) {
			toLogin.setVisibility(View.GONE);
			toSignup.setVisibility(View.GONE);
			bt.setText("立即体验");
		}
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadingActivity.this,MainFragmentActivity.class);
				startActivity(intent);
				// Marking first run as done is what makes InitActivity and LoginActivity skip the
				// guide and SetUserInfoActivity later.
				spUtils.setSpBoolean(isFirst, true);
				// Only 0 is overwritten, so an existing type of 1, 2 or 3 is kept; for example, a
				// QQ user (type 2) stays type 2.
				if (login ==0) {
					spUtils.setSpInteger(loginType, 3);
				}
				finish();
			}
		});
		// Page count 2 passed to the adapter, this array and the two radio buttons must stay in
		// step; adding a page means changing all three.
		int[] res = new int[] { R.drawable.loading1, R.drawable.loading2 };
		LoadingAdapter loagingAdapter = new LoadingAdapter(
				getSupportFragmentManager(), 2, res);
		viewPager.setAdapter(loagingAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

				// Positions other than 0 and 1 leave the indicator and button colour unchanged.
				switch (position) {
				case 0:
					group.check(R.id.radio0);
					bt.setTextColor(Color.parseColor("#f07a5d"));
					break;
				case 1:
					group.check(R.id.radio1);
					bt.setTextColor(Color.parseColor("#484491"));
					break;
				default:
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing the guide means Back from login or register does not return here.
		case R.id.bt_loading_toLogin:
			Intent login = new Intent(this,LoginActivity.class);
			startActivity(login);
			finish();
			break;
		case R.id.bt_loading_toRegister:
			Intent register = new Intent(this,RegisterActivity.class);
			startActivity(register);
			finish();
			break;
		default:
			break;
		}
	}

}
