/*
 * Edits the wearer's profile (gender, birthday, height, weight, name and avatar) stored in the
 * "jstyle_userinfo" preferences. initData reads the stored values into the current* fields,
 * initView seeds the widgets from them, and widget listeners write changes back into the same
 * fields. The avatar is picked from the camera or gallery, cropped, then reloaded by setHead. The
 * title's right button either sends the profile bytes to the connected device and closes, or opens
 * ChoseDeviceActivity. The overridden finish() writes the fields back to preferences, so both
 * right-button paths persist the profile.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.DecimalScaleRulerView;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.customview.WheelDialog;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

/**
 * 用户信息设置
 */
public class SetUserInfoActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.TitleRightOnclikListener {
	/**
	 * Keys in the same preferences file; a stored login type of 2 makes the name field unfocusable
	 * and blocks the avatar dialog.
	 */
	private String loginType = "login_type";
	private String DEVICE_TYPE = "device_type";

	private String spName = "jstyle_userinfo";

	private String isFirst = "isFirst";// 是否第一次使用的标志

	private String spAge = "userinfo_age";

	private String spGender = "userinfo_bgender";

	private String spHeight = "userinfo_height";

	private String spWeight = "userinfo_weight";

	private String spStep = "userinfo_step";

	private String spUserName = "userinfo_name";

	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;

	private Uri headUri;
	/**
	 * Target Uri handed to the camera app; onSaveInstanceState keeps it so the 5001 result can
	 * still find the photo.
	 */
	private Uri caremaUri;

	private ImageView iv_head;

	private TextView bt_age;
	private Button bt_next;

	private Button gender_men;
	private Button gender_women;

	private EditText et_userinfo_name;

	private SharePrefenceUtils spUtils;

	/**
	 * Read from the "isShow" intent extra, defaulting to false.
	 */
	private boolean isShow; // 为true时右侧按钮为保存，否则为下一步

	private TipsDialog headDialog;
	private TipsDialog dateDialog;
	private DatePicker datePicker;

	/**
	 * Holds the birthday as "yyyy-MM-dd", not a number; showMyDialog parses it and setUserInfo
	 * derives the age from its year.
	 */
	private String currentAge;
	private int currentStep;
	private int currentWeight;
	private int currentHeight;
	private boolean currentGender;// true:male false:female

	private MyCicleView cicleView;
	private Bitmap bm;

	private int logintype;
	private String username;

	private int deviceType;

	private int dialogType;// 弹出的dialog的类型

	private int current = 0;

	private DecimalScaleRulerView heightScaleRulerView;

	private WheelDialog heightDialog;
	private WheelDialog ageDialog;
	private WheelDialog weightDialog;
	private TipsDialog genderDialog;

	private CheckBox checkBoxGender;

	private DecimalScaleRulerView weightScaleRulerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settinguserinfo);
		// Created first because initData reads every stored value through it.
		spUtils = new SharePrefenceUtils(this, spName);

		isShow = getIntent().getBooleanExtra("isShow", false);
		// The camera may outlive this screen; its photo Uri comes back with the saved state.
		if (savedInstanceState != null) {
			caremaUri = savedInstanceState.getParcelable("caremaUri");
		}
		// initData must run before initView, since initView seeds the checkbox, rulers, birthday
		// text and name field from the fields initData fills.
		initData();
		initView();

	}

	// 加载数据
	private void initData() {

		currentGender = spUtils.getSpBoolean(spGender);
		String age = spUtils.getSpString(spAge);
		String height = spUtils.getSpString(spHeight);
		String weight = spUtils.getSpString(spWeight);
		String step = spUtils.getSpString(spStep);
		logintype = spUtils.getSpInteger(loginType);
		username = spUtils.getSpString(spUserName);

		// Defaults carry a two-character unit so getUserInt can strip it, e.g. "50KG" becomes 50.
		if (TextUtils.isEmpty(weight)) {
			weight = "50KG";
		}
		if (TextUtils.isEmpty(height)) {
			height = "170CM";
		}
		if (TextUtils.isEmpty(age)) {
			age = "1991-01-01";
		}
		if (TextUtils.isEmpty(step)) {
		}
		currentAge = age;
		// A stored "175cm" loses its last two characters and gives 175.
		currentHeight = getUserInt(height, 2);
		currentWeight = getUserInt(weight, 2);
	}

	// 初始化view
	private void initView() {
		checkBoxGender = (CheckBox) findViewById(R.id.checkbox_gender);

		checkBoxGender.setChecked(currentGender);
		checkBoxGender
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						currentGender = isChecked;
					}
				});

		weightScaleRulerView = (DecimalScaleRulerView) findViewById(R.id.weight_scale);
		weightScaleRulerView.setParam(ScreenUtils.dip2px(this, 10),
				ScreenUtils.dip2px(this, 32), ScreenUtils.dip2px(this, 24),
				ScreenUtils.dip2px(this, 14), ScreenUtils.dip2px(this, 9),
				ScreenUtils.dip2px(this, 12));

		weightScaleRulerView.initViewParam(currentWeight, 3, 220, 1);
		weightScaleRulerView
				.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
					@Override
					public void onValueChange(float value) {
						// The cast truncates, so a ruler value of 65.9 is kept as 65.
						currentWeight = (int) value;
					}
				});

		heightScaleRulerView = (DecimalScaleRulerView) findViewById(R.id.height_scale);
		heightScaleRulerView.setParam(ScreenUtils.dip2px(this, 10),
				ScreenUtils.dip2px(this, 32), ScreenUtils.dip2px(this, 24),
				ScreenUtils.dip2px(this, 14), ScreenUtils.dip2px(this, 9),
				ScreenUtils.dip2px(this, 12));
		heightScaleRulerView.initViewParam(currentHeight, 30, 300, 1);
		heightScaleRulerView
				.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
					@Override
					public void onValueChange(float value) {
						currentHeight = (int) value;
					}
				});

		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_setuserinfo);
		titleView.setRightListener(this);

		// The label matches the branch rightOnclick takes: Save sends and closes, Next Step opens
		// device selection.
		if (isShow) {
			titleView.setRightText(getResources().getString(R.string.Save));
		} else {
			titleView.setRightText(getResources()
					.getString(R.string.Next_Step));
		}

		iv_head = (ImageView) findViewById(R.id.imageView_userinfo_head);
		iv_head.setOnClickListener(this);

		bt_age = (TextView) findViewById(R.id.tv_userinfo_birthday);
		bt_age.setText(currentAge + "");
		bt_age.setOnClickListener(this);

		et_userinfo_name = (EditText) findViewById(R.id.editText_userinfo_name);
		et_userinfo_name.setText(username);

		// Only blocks typing; the stored name is still saved by finish().
		if (logintype == 2) {// 不让用户修改姓名
			et_userinfo_name.setFocusable(false);
		}

		setHead();
	}

	// 去掉末尾的单位字符后转为整数
	private int getUserInt(String height, int i) {
		int result = 0;

		if (height != null && height.length() > i) {
			String substring = height.substring(0, height.length() - i);
			result = Integer.valueOf(substring);
		}
		return result;

	}

	/**
	 * 设置用户头像
	 */
	private void setHead() {
		// Runs at start-up and again after a crop result, so a newly cropped avatar replaces the
		// drawable; falls back to the bundled image when none is found.
		bm = ImageUtils.findHeadBitmap(this);

		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.jstyle_head);// 使用默认头像
		}
		cicleView = new MyCicleView(bm);
		iv_head.setImageDrawable(cicleView);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("caremaUri", caremaUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 调用返回RESURT_OK
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照返回
			case 5001:
				// Camera and gallery results are both cropped into ImageUtils.tempUri at twice the
				// avatar view's size, e.g. an 80×80 view asks for 160×160.
				ImageUtils.cropImage(SetUserInfoActivity.this,
						iv_head.getWidth() * 2, iv_head.getHeight() * 2,
						caremaUri, ImageUtils.tempUri);
				break;
			// 相册返回
			case 5002:
				ImageUtils.cropImage(SetUserInfoActivity.this,
						iv_head.getWidth() * 2, iv_head.getHeight() * 2,
						data.getData(), ImageUtils.tempUri);
				break;
			// 裁剪返回
			case 5003:
				setHead();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks up the MediaStore DATA column for the Uri and returns the first row's value, or null
	 * when the query returns no rows.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);

		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	@Override
	public void onClick(View v) {
		// One listener serves the avatar, the birthday text and the buttons inside both dialogs,
		// dispatched by view id.
		switch (v.getId()) {
		case R.id.tv_userinfo_birthday:// 设置生日
			showMyDialog();
			break;
		case R.id.imageView_userinfo_head:// 选择头像
			if (logintype != 2) {
				dialogType = 4;
				// The dialog is built once and reused, so its button listeners are attached only
				// on first use.
				if (headDialog == null) {
					headDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_headicon);
					headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
					headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
					headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
				}
				headDialog.show();
			}
			break;
		case R.id.button_dialog_1:// 打开相册
			ImageUtils.openLocalImage(SetUserInfoActivity.this);
			headDialog.dismiss();
			break;
		case R.id.button_dialog_2:// 打开照相机
			// A fresh Uri is created for each shot and kept in the field so the 5001 result can
			// crop it.
			caremaUri = ImageUtils.createImagePathUri(this);
			ImageUtils.openCameraImage(SetUserInfoActivity.this, caremaUri);
			headDialog.dismiss();
			break;
		case R.id.button_dialog_3:// 取消
			headDialog.dismiss();
			break;
		case R.id.button_userinfo_cancel:
			dateDialog.dismiss();
			break;
		case R.id.button_userinfo_confim:
			dateDialog.dismiss();
			displayBirthday();
			break;

		default:
			break;
		}

	}

	/**
	 * Must only run after showMyDialog has created datePicker.
	 */
	private void displayBirthday() {
		int year = datePicker.getYear();
		// DatePicker months count from 0, so 1 is added to get the calendar month.
		int month = datePicker.getMonth() + 1;
		int day = datePicker.getDayOfMonth();
		String format = new StringBuilder().append(year).append("-")
				.append(DateUtil.getFormateTime(month)).append("-")
				.append(DateUtil.getFormateTime(day)).toString();
		boolean afterDay = DateUtil.isAfterDay(format);

		// When DateUtil.isAfterDay returns true the pick is dropped and the previous birthday
		// stays.
		if (!afterDay) {
			currentAge = format;
			bt_age.setText(currentAge);
		}
	}

	/**
	 * 发送用户信息到设备
	 */
	private void setUserInfo() {

		deviceType = spUtils.getSpInteger(DEVICE_TYPE);

		boolean male;
		int age;
		int height;
		int weight;
		float step;

		male = currentGender;
		// Age falls back to 20 when no birthday is set; otherwise DateUtil.getBetweenYear computes
		// it from the year part.
		age = (TextUtils.isEmpty(currentAge)) ? 20 : DateUtil
				.getBetweenYear(currentAge.split("-")[0]);
		height = currentHeight;
		weight = currentWeight;

		// Step is derived from height and floored at 40: 170 cm gives 14.089 / 0.262 ≈ 53.8, while
		// 160 cm gives about 15.6 and becomes 40.
		step = (height - 155.911F) / 0.262F;

		if (step < 40) {
			step = 40;
		}
		byte[] data = SendData.setPersonalInformation(male, age, height,
				weight, step);
		// When no device is connected nothing is sent and no error is shown; finish() still saves
		// locally.
		if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
			HomeActivity.mDevice.sendData(data);
		}

	}

	private void showMyDialog() {
		if (dateDialog == null) {
			dateDialog = TipsDialog.creatDateDialog(this,
					R.layout.dialog_userinfo_birthday);
			datePicker = (DatePicker) dateDialog
					.findViewById(R.id.datepicker_userinfo);
			dateDialog.findViewById(R.id.button_userinfo_cancel)
					.setOnClickListener(this);
			dateDialog.findViewById(R.id.button_userinfo_confim)
					.setOnClickListener(this);
		}
		// Presets the picker from the stored birthday, e.g. "1991-01-01" calls updateDate(1991, 0,
		// 1) because picker months start at 0.
		if (currentAge.length() > 8) {
			String arrs[] = currentAge.split("-");
			datePicker.updateDate(Integer.valueOf(arrs[0]),
					Integer.valueOf(arrs[1]) - 1, Integer.valueOf(arrs[2]));
		}
		dateDialog.show();

	}

	private void setDrawable(Button button, Drawable drawable) {
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size first; the image goes above the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		button.setCompoundDrawables(null, drawable, null, null);

	}

	/**
	 * 下一步 跳转到ChoseDeviceActivity，用户选项在finish()中保存
	 */
	private void saveUserInfo() {

		// The next screen is started before finishing, and the finish() override does the saving.
		Intent intent = new Intent(this, ChoseDeviceActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();

		// Height and weight are stored with a two-letter unit so getUserInt reads them back, e.g.
		// 175 becomes "175cm" and then 175 again.
		spUtils.setSpBoolean(spGender, currentGender);
		spUtils.setSpString(spAge, currentAge);
		spUtils.setSpString(spHeight, currentHeight + "cm");
		spUtils.setSpString(spWeight, currentWeight + "kg");
		// An empty name field does not overwrite the stored name.
		if (!TextUtils.isEmpty(et_userinfo_name.getText().toString())) {
			spUtils.setSpString(spUserName, et_userinfo_name.getText().toString());
		}
	}

	/**
	 * 点击右侧按钮：保存模式下发送用户信息并关闭界面，否则进入下一步
	 */
	@Override
	public void rightOnclick() {
		if (isShow) {
			// Sending happens before finish() so the bytes carry the values still held in the
			// fields.
			setUserInfo();
			finish();
		} else {

			saveUserInfo();
		}
	}
}
