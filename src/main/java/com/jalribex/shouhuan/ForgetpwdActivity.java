/*
 * Runs a password-reset screen with four fields: an account, an email field, and two password
 * fields. The screen can request an SMS code for the account and submit the reset. findPwd
 * validates the input on the UI thread, calls NetUtils on a background thread, and sends the
 * server's status string to the handler. The handler dismisses the progress dialog, and showResult
 * turns the status into a toast. getSmsCode and startDownTimer share downTimer, which keeps the
 * code button disabled for sixty seconds, and onDestroy cancels it.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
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

public class ForgetpwdActivity extends BaseActivity implements View.OnClickListener,
		EditTextWithDelete.onMyFocusChangeListener {

	private EditTextWithDelete et_account;
	private EditTextWithDelete et_email;
	private EditTextWithDelete et_newPwd;
	private EditTextWithDelete et_oldPwd;
	private ProgressDialog progressDialog;
	private Button bt_getSmsCode;

	private CountDownTimer downTimer;
	private RelativeLayout relativeLayout_account;
	private RelativeLayout relativeLayout_smsCode;
	private RelativeLayout relativeLayout_pwd;
	private RelativeLayout relativeLayout_confimPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initView();
	}

	/**
	 * Created on the UI thread with that thread's looper, so handleMessage runs there even though
	 * findPwd's worker thread sends the message. msg.obj is always a String: either the server
	 * status or "error".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			String result = (String) msg.obj;
			showResult(result);
		};
	};

	private void initView() {
		progressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled while the request runs; only the handler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Find_Passwording));
		et_account = (EditTextWithDelete) findViewById(R.id.editText_findpwd_phone);
		et_email = (EditTextWithDelete) findViewById(R.id.editText_findpwd_email);
		et_newPwd = (EditTextWithDelete) findViewById(R.id.editText_findpwd_newpwd);
		et_oldPwd = (EditTextWithDelete) findViewById(R.id.editText_findpwd_oldpwd);

		findViewById(R.id.button_findpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPwd();
			}
		});

		bt_getSmsCode = (Button) findViewById(R.id.button_to_getSmsCode);
		bt_getSmsCode.setOnClickListener(this);

		relativeLayout_account = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_account);
		relativeLayout_smsCode = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_smscode);
		relativeLayout_pwd = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_pwd);
		relativeLayout_confimPwd = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_confimpwd);

		et_newPwd.setFocusChangeListener(this);
		et_email.setFocusChangeListener(this);
		et_account.setFocusChangeListener(this);
		et_oldPwd.setFocusChangeListener(this);
	}

	// 密码验证
	private boolean pwdFormat(String mobiles) {
		// One letter or digit followed by 5 to 16 word characters (letters, digits, underscore),
		// so lengths 6 to 17 pass: "a_1234" matches, "_abcde" fails on its first character, and
		// "abc12" is too short.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]\\w{5,16}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	protected void findPwd() {
		final String account = et_account.getText().toString().trim();
		final String email = et_email.getText().toString().trim();
		final String oldPwd = et_oldPwd.getText().toString();
		final String newPwd = et_newPwd.getText().toString();
		// Account and email are trimmed before the empty check, but the password fields are not,
		// so spaces count as password characters.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(email) || TextUtils.isEmpty(oldPwd)
				|| TextUtils.isEmpty(newPwd)) {
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
			return;
		}

		if (pwdFormat(oldPwd) == false) {
			Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
			return;
		}

		// Both password fields must be identical; only newPwd is sent, and it meets the format
		// rule because it equals oldPwd.
		if (!oldPwd.equals(newPwd)) {
			Toast.makeText(this, getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT).show();
			return;
		}
		// The request runs off the UI thread; the dialog shown below stays up until the handler
		// receives the message.
		new Thread() {
			public void run() {
				JSONObject object = NetUtils.forgetPwdBySmsCode(account, newPwd, email);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				if (object != null) {
					try {
						// A reply without a "status" key throws JSONException and is reported the
						// same way as no reply, as "error".
						String result = object.getString("status");
						msg.obj = result;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = "error";
					}
				} else {
					msg.obj = "error";
				}
				handler.sendMessage(msg);
			}
		}.start();
		progressDialog.show();
	}

	protected void showResult(String result) {
		String msg = "";
		// Only status "1" closes the screen. Each other listed code shows its own message, and an
		// unlisted code shows a toast with empty text.
		if (result.equals("1")) {
			msg = getResources().getString(R.string.find_pwd_successful);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (result.equals("2")) {
				msg = getResources().getString(R.string.find_pwd_failed);
				
			} else if (result.equals("1369")) {
				msg = getResources().getString(R.string.Authentication_code_expired);

			} else if (result.equals("1012")) {
				msg = getResources().getString(R.string.user_does_not_exist);
				
			} else if (result.equals("error")) {
				msg = getResources().getString(R.string.connection_timeout);
				
			} else if (result.equals("1368")) {
				msg = getResources().getString(R.string.wrong_verification_code);
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_to_getSmsCode:
			getSmsCode();
			break;

		default:
			break;
		}

	}

	private void getSmsCode() {
		final String phone = et_account.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before the request is sent and runs whatever happens, since the
		// result of NetUtils.getSmsCode is not read.
		startDownTimer();
		new Thread() {
			public void run() {
				NetUtils.getSmsCode(phone, "zh");
			};
		}.start();
	}

	protected void startDownTimer() {
		// A timer that is still running is left alone, so a second call within the sixty seconds
		// does not restart the countdown.
		if (downTimer == null) {
			downTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Shows whole seconds left, truncated: 59400 ms gives 59.
					bt_getSmsCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
				}

				@Override
				public void onFinish() {
					bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
					bt_getSmsCode.setEnabled(true);
					// Clearing the field lets the next startDownTimer call build a fresh timer.
					downTimer = null;
				}
			};
			bt_getSmsCode.setEnabled(false);
			downTimer.start();
		}
	}

	@Override
	public void onFocusChange(boolean hasFocus, View view) {
		// Each field highlights its own row while focused; the email field maps to the smsCode
		// row.
		switch (view.getId()) {
		case R.id.editText_findpwd_phone:
			setFocusBackGround(relativeLayout_account, hasFocus);
			break;
		case R.id.editText_findpwd_email:
			setFocusBackGround(relativeLayout_smsCode, hasFocus);
			break;
		case R.id.editText_findpwd_oldpwd:
			setFocusBackGround(relativeLayout_pwd, hasFocus);
			break;
		case R.id.editText_findpwd_newpwd:
			setFocusBackGround(relativeLayout_confimPwd, hasFocus);
			break;

		default:
			break;
		}
	}

	private void setFocusBackGround(RelativeLayout relativeLayout, boolean hasFocus) {
		if (hasFocus) {
			// The menu_selector drawable marks the row with focus, and losing focus makes the row
			// transparent again.
			relativeLayout.setBackgroundResource(R.drawable.menu_selector);

		} else {
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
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
