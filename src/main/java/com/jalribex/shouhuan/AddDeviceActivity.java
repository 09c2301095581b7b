/*
 * Shows the bound band on the add-device button, opens the device chooser when that button is
 * tapped, and decides where the title's right button leads. The saved address and device type are
 * read from the "jstyle_userinfo" preferences in onResume, so the button is refreshed each time
 * the screen comes back to the front, for example after the chooser closes. changeDisplayButton
 * stores the address in a field that rightOnclick later reads to tell a bound band from none. The
 * "isShow" extra decides whether leaving opens the main screen or only closes this one.
 */
package com.jalribex.shouhuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

/**
 * 选择设备界面
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener,
		MyTitleView.TitleRightOnclikListener {
	private Button bt_add_device;// 添加设备按钮
	private SharePrefenceUtils spUtils;
	/**
	 * Preference key for the bound band's address; a null value here means no band has been bound.
	 */
	private String DEVICE_MAC = "address";
	private String address;
	private String spName = "jstyle_userinfo";
	private int deviceType;
	/**
	 * Codes stored under DEVICE_TYPE; each one picks a label and a picture in changeDisplayButton,
	 * e.g. 3 shows "GOGO".
	 */
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_B005 = 2;
	private int DEVICE_J080  = 3;
	private int DEVICE_J087  = 4;
	private int DEVICE_B018  = 5;
	private String DEVICE_TYPE = "device_type";
	/**
	 * Set from the "isShow" extra; when false, the title's right button only closes this screen.
	 */
	private boolean isShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_device_pro);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Done here rather than in onCreate so that a band chosen on another screen appears as
		// soon as this one resumes.
		changeDisplayButton();
	}
	
	private void initData() {
		isShow = getIntent().getBooleanExtra("isShow", false);
		// Must exist before onResume, which reads the preferences through it.
		spUtils = new SharePrefenceUtils(this, spName);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		bt_add_device = (Button) findViewById(R.id.button_add_device);
		bt_add_device.setOnClickListener(this);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
		titleView.setRightListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_device:// 添加设备
			toChoiceDevice();
			break;

		}
	}

	/**
	 * 跳转到选择activity
	 */
	private void toChoiceDevice() {
		Intent intent = new Intent(AddDeviceActivity.this,
				ChoseDeviceActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示是否添加过手环，若添加过显示图片和文字
	 */
	@SuppressWarnings("deprecation")
	private void changeDisplayButton() {
		address = spUtils.getSpString(DEVICE_MAC);
		deviceType = spUtils.getSpInteger(DEVICE_TYPE);
		Drawable drawable = null;
		String deviceName = "";
		// With no saved address, the generic add label and picture are shown whatever the saved
		// type is.
		if (address == null) {
			deviceName = "添加设备";
			drawable = getResources().getDrawable(R.drawable.choice_device_add);
		} else {
			if (deviceType == DEVICE_J064) {
				deviceName = "RUNNER1";
				drawable = getResources()
						.getDrawable(R.drawable.runner1_add);
			} else if (deviceType == DEVICE_J055) {
				deviceName = "RUNNER2";
				drawable = getResources()
						.getDrawable(R.drawable.runner2_add);
			} else if (deviceType == DEVICE_J080) {
				deviceName = "GOGO";
				drawable = getResources()
						.getDrawable(R.drawable.gogo_add_j080);
			}else if (deviceType == DEVICE_J087) {
				deviceName = "J087";
				drawable = getResources()
						.getDrawable(R.drawable.fun_add_j087);
			}else if (deviceType == DEVICE_B005) {
				deviceName = "CARE";
				drawable = getResources()
						.getDrawable(R.drawable.care_add_b055);
			}else if (deviceType == DEVICE_B018) {
				deviceName = "HEALTH";
				drawable = getResources()
						.getDrawable(R.drawable.care_add_b018);
			}
		}
		// setCompoundDrawables draws nothing without bounds, so the picture's own minimum size is
		// used.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		bt_add_device.setCompoundDrawables(null, drawable, null, null);
		bt_add_device.setText(deviceName);

	}

	@Override
	public void rightOnclick() {
		// Relies on address having been read in onResume. With no band, ask whether to bind one;
		// with a band, open the main screen and close this one.
		if (isShow) {
			if (address == null) {
				showPassDialog();
			} else {
				Intent intent = new Intent(AddDeviceActivity.this,MainFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			finish();
		}
	}

	private void showPassDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder
				.setMessage(
						getResources().getString(R.string.whether_bind_device))
				.setTitle(
						getResources().getString(R.string.No_binding_bracelet))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// OK opens the chooser but keeps this screen open, so onResume
							// refreshes the button when the user comes back.
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(AddDeviceActivity.this,
										ChoseDeviceActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Cancel skips binding, opens the main screen and closes this one.
								Intent intent = new Intent(AddDeviceActivity.this,
										MainFragmentActivity.class);
								startActivity(intent);
								finish();
							}
						}).create();
		dialog.show();
	}
}
