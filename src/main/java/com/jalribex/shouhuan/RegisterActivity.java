/*
 * Collects phone, email and two password entries, checks them locally and sends the registration
 * request on a worker thread. The server's status string comes back through a main-thread Handler
 * and is turned into a toast, and success returns the phone number to the calling screen. A
 * separate button requests an SMS code for the entered phone and then locks itself behind a
 * 60-second countdown. Focus on each input highlights the row around it.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.EditTextWithDelete;
import com.jalribex.shouhuan.utils.NetUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		EditTextWithDelete.onMyFocusChangeListener {
	private EditTextWithDelete et_registe_phone, et_registe_email,
			et_registe_pwd, et_registe_confimpwd;
	private Button bt_getSmsCode;
	private ProgressDialog progressDialog;
	private RelativeLayout relativeLayout_account, relativeLayout_smsCode,
			relativeLayout_pwd, relativeLayout_confimPwd;
	private String phone;
	private CountDownTimer downTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Signing));
		et_registe_confimpwd = (EditTextWithDelete) findViewById(R.id.editText_register_confimpwd);
		et_registe_email = (EditTextWithDelete) findViewById(R.id.editText_register_email);
		et_registe_phone = (EditTextWithDelete) findViewById(R.id.editText_register_phone);
		et_registe_pwd = (EditTextWithDelete) findViewById(R.id.editText_register_pwd);
		findViewById(R.id.button_toregister).setOnClickListener(this);
		findViewById(R.id.tv_returnlogin).setOnClickListener(this);
		bt_getSmsCode = (Button) findViewById(R.id.button_to_getSmsCode);
		bt_getSmsCode.setOnClickListener(this);
		relativeLayout_account = (RelativeLayout) findViewById(R.id.rl_register_ed_account);
		relativeLayout_smsCode = (RelativeLayout) findViewById(R.id.rl_register_ed_smscode);
		relativeLayout_pwd = (RelativeLayout) findViewById(R.id.rl_register_ed_pwd);
		relativeLayout_confimPwd = (RelativeLayout) findViewById(R.id.rl_register_ed_confim_pwd);
		et_registe_confimpwd.setFocusChangeListener(this);
		et_registe_email.setFocusChangeListener(this);
		et_registe_phone.setFocusChangeListener(this);
		et_registe_pwd.setFocusChangeListener(this);
	}

	private void register() {
		// Stored in a field, so showResult can later return the same number in the result intent.
		phone = et_registe_phone.getText().toString().trim();
		final String email = et_registe_email.getText().toString().trim();
		final String pwd = et_registe_pwd.getText().toString().trim();
		String confimPwd = et_registe_confimpwd.getText().toString().trim();
		// Checks run in order (all filled, password format, both passwords equal) and only the
		// first failing one is reported.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(email)
				|| TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confimPwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.fill_all_info), 0).show();
		} else if (!pwdFormat(pwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.psd_format_wrong), 0)
					.show();
		} else if (!pwd.equals(confimPwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.sure_psd_same), 0).show();
		} else {
			progressDialog.show();
			// The network call runs off the main thread; its outcome is always posted to handler,
			// either as the returned status or as "error" when there is no response or no status
			// field.
			new Thread() {
				public void run() {
					JSONObject object = NetUtils.registerBySmsCode(phone, pwd,
							email);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					try {
						if (null != object) {
							String result = object.getString("status");
							msg.obj = result;
						} else {
							msg.obj = "error";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = "error";
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage can dismiss
	 * the dialog and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			progressDialog.dismiss();
			showResult(result);
		};
	};

	protected void showResult(String result) {
		String msg = "";
		// Status "1" is success: the phone number goes back as the "account" extra with RESULT_OK
		// and this screen closes. Each other known code or "error" picks its own message, and
		// codes not listed keep the empty message.
		if (result.equals("1")) {
			msg = getResources().getString(R.string.sign_up_complete);
			Toast.makeText(this, msg, 0).show();
			Intent intent = new Intent();
			intent.putExtra("account", phone);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (result.equals("2")) {
				msg = getResources().getString(R.string.sign_up_fail);
			} else if (result.equals("1369")) {
				msg = getResources().getString(
						R.string.Authentication_code_expired);
			} else if (result.equals("1015")) {
				msg = getResources().getString(R.string.phone_exists);
			} else if (result.equals("error")) {
				msg = getResources().getString(R.string.connection_timeout);
			} else if (result.equals("1368")) {
				msg = getResources().getString(R.string.wrong_verification_code);
			}
			Toast.makeText(this, msg, 0).show();
		}
	}

	/**
	 * emial格式验证
	 */
	private boolean emailFormat(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 手机号格式验证
	 */
	private boolean isMobileNO(String mobiles) {
		// Requires 11 digits starting with 13, 15 or 18, some third digits excluded, then 8 more
		// digits; "13812345678" matches.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 密码格式验证
	 */
	private boolean pwdFormat(String mobiles) {
		// Needs one letter or digit, then 5 to 16 letters, digits or underscores, so 6 to 17
		// characters in all: "abc123" matches, "_abc12" fails on its first character.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]\\w{5,16}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_toregister:
			register();
			break;
		case R.id.button_to_getSmsCode:
			getSmsCode();
			break;
		case R.id.tv_returnlogin:
			finish();
			break;

		default:
			break;
		}
	}

	private void getSmsCode() {
		// Not trimmed here, unlike in register, so surrounding spaces are sent with the number.
		final String phone = et_registe_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(
					this,
					this.getResources().getString(R.string.Fill_in_the_phone_number),
					0).show();
		} else {
			// The countdown starts before the request is made and runs whatever the request's
			// outcome.
			startDownTimer();
			new Thread() {
				public void run() {
					NetUtils.getSmsCode(phone, "zc");
				}
			}.start();

		}
	}

	protected void startDownTimer() {
		// While a countdown is running the field is non-null, so further taps do not start a
		// second one; onFinish clears it to allow the next request.
		if (null == downTimer) {
			downTimer = new CountDownTimer(60000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Shows whole seconds left, e.g. 45000 ms remaining shows 45 followed by the
					// seconds label.
					bt_getSmsCode.setText(millisUntilFinished / 1000 + RegisterActivity.this.getResources().getString(R.string.second));
				}

				@Override
				public void onFinish() {
					bt_getSmsCode.setText(RegisterActivity.this.getResources().getString(R.string.Get_verification_code));
					bt_getSmsCode.setEnabled(true);
					downTimer = null;
				}
			};
			bt_getSmsCode.setEnabled(false);
			downTimer.start();
		}
	}

	private void setFocusBackGround(RelativeLayout relativeLayout,
			boolean hasFocus) {
		if (hasFocus) {
			relativeLayout.setBackgroundResource(R.drawable.menu_selector);
		} else {
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onFocusChange(boolean hasFocus, View view) {
		switch (view.getId()) {
		case R.id.editText_register_phone:
			setFocusBackGround(relativeLayout_account, hasFocus);
			break;
		case R.id.editText_register_email:
			// The email field highlights the row held in relativeLayout_smsCode.
			setFocusBackGround(relativeLayout_smsCode, hasFocus);
			break;
		case R.id.editText_register_pwd:
			setFocusBackGround(relativeLayout_pwd, hasFocus);
			break;
		case R.id.editText_register_confimpwd:
			setFocusBackGround(relativeLayout_confimPwd, hasFocus);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running countdown would go on updating this closed screen.
		if (downTimer != null) {
			downTimer.cancel();
		}
	}

}
