/*
 * Login screen for account-and-password login and for QQ, Weibo and WeChat login through
 * ShareTools. Account login runs NetUtils.login on a worker thread and posts the server "status"
 * string to a main-thread handler with what set to 1. showResult then maps that string to a toast
 * or, on "1", saves the entered fields and moves on. Third-party success arrives in ShareSuccess,
 * which stores the user name, downloads the avatar and records login type 2. The register screen
 * is opened for a result, and its returned account fills the account field.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.EditTextWithDelete;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.ShareTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,ShareTools.ShareListener {
	private CheckBox checkBox;
	private EditTextWithDelete et_login_account;
	private EditTextWithDelete et_login_pwd;
	private SharePrefenceUtils spUtils;
	private String spName = "jstyle_userinfo";
	private String Password = "password";
	private String Account = "account";
	private TipsDialog thirdLoginDialog;
	private ProgressDialog progressDialog;
	private EditText et_registe_confimpwd, et_registe_email, et_registe_phone,
					et_registe_pwd;
	private ShareTools shareTools;
	private String userId = "user_id";
	private String remindPwd = "remindPwd";
	private String isFirst = "isFirstNew";
	private String loginType = "login_type";
	/**
	 * Built during field initialisation on the main thread, so handleMessage can touch views;
	 * msg.what is passed to showResult as the type, where 0 means register texts and anything else
	 * means login texts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			int type = msg.what;
			// The dialog may already be closed by the 12 second timeout in login; dismissing it
			// again is harmless.
			progressDialog.dismiss();
			showResult(result, type);
		}
	};
	private String spUserName = "userinfo_name";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		spUtils = new SharePrefenceUtils(this, spName);
		shareTools = new ShareTools(this);
		shareTools.setShareListener(this);
		initView();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so only a reply or the timeout closes the spinner.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.logining));
		String account = spUtils.getSpString(Account);
		String pwd = spUtils.getSpString(Password);
		boolean isRemind = spUtils.getSpBoolean(remindPwd);
		et_registe_confimpwd = (EditText) findViewById(R.id.editText_register_confimpwd);
		et_registe_email = (EditText) findViewById(R.id.editText_register_email);
		et_registe_phone = (EditText) findViewById(R.id.editText_register_phone);
		et_registe_pwd = (EditText) findViewById(R.id.editText_register_pwd);
		et_login_account = (EditTextWithDelete) findViewById(R.id.editText_login_account);
		et_login_pwd = (EditTextWithDelete) findViewById(R.id.editText_login_pwd);
		final RelativeLayout rl_et_pwd = (RelativeLayout)findViewById(R.id.rl_ed_pwd);
		final RelativeLayout rl_et_account = (RelativeLayout)findViewById(R.id.rl_ed_account);
		et_login_account.setFocusChangeListener(new EditTextWithDelete.onMyFocusChangeListener(){

			@Override
			public void onFocusChange(boolean hasFocus, View view) {
				if (hasFocus) {
					rl_et_account.setBackgroundResource(R.drawable.menu_selector);
				}else{
					rl_et_account.setBackgroundColor(0);
				}
			}
			
		});
		et_login_pwd.setFocusChangeListener(new EditTextWithDelete.onMyFocusChangeListener(){

			@Override
			public void onFocusChange(boolean hasFocus, View view) {
				if (hasFocus) {
					rl_et_pwd.setBackgroundResource(R.drawable.menu_selector);
				}else{
					rl_et_pwd.setBackgroundColor(0);
				}
			}
			
		});
		// Fields are filled only when "remember" was checked at the last successful login;
		// otherwise the stored password is null (see showResult).
		if (isRemind) {
			et_login_account.setText(account);
			et_login_pwd.setText(pwd);
		}
		findViewById(R.id.tv_thirdlogin).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox_login);
		checkBox.setChecked(isRemind);
		findViewById(R.id.button_toregister).setOnClickListener(this);
		findViewById(R.id.button_tologin).setOnClickListener(this);
		findViewById(R.id.button_forgetpwd).setOnClickListener(this);
	}
	/**
	 * Downloads the avatar on a new thread, creates the head directory if missing and copies the
	 * response into the avatar file in 1024-byte chunks; any exception is only printed.
	 */
	private void downLoadHeadImage(final String headUrl) {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(headUrl);
					URLConnection con = url.openConnection();
					// A 5 second connect timeout; the download waits at most that long to connect.
					con.setConnectTimeout(5 * 1000);
					InputStream in = con.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					File sf = new File(ImageUtils.headPath);
					if (!sf.exists()) {
						sf.mkdirs();
					}
					File head = new File(ImageUtils.socliaFilePath);
					if (!head.exists()) {
						head.createNewFile();
					}
					OutputStream os = new FileOutputStream(
							head.getAbsolutePath());
					// read returns -1 at end of stream; len bytes are written each pass, so a last
					// short chunk is copied exactly.
					while ((len = in.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_toregister:
			register();
			break;
		case R.id.tv_thirdlogin:
			showThirdLoginDialog();
			break;
		// The dialog's buttons reach this method because showThirdLoginDialog registers this
		// activity as their listener.
		case R.id.iv_thirdlogin_exit:
			thirdLoginDialog.dismiss();
			break;
		case R.id.imageButton_login_wechat:
			loginByWechat();
			thirdLoginDialog.dismiss();
			break;
		case R.id.imageButton_login_weibo:
			loginByWeibo();
			thirdLoginDialog.dismiss();
			break;
		case R.id.imageButton_login_qq:
			loginByQQ();
			thirdLoginDialog.dismiss();
			break;
		case R.id.button_forgetpwd:
			Intent intent = new Intent(this,ForgetpwdActivity.class);
			startActivity(intent);
			break;
		case R.id.button_tologin:
			login();
			break;
		default:
			break;
		}
	}

	private void showThirdLoginDialog() {
		// The dialog is built and wired once, on first use, then reused; until then
		// thirdLoginDialog is null, but its button cases cannot fire before it exists.
		if (thirdLoginDialog == null) {
			thirdLoginDialog = TipsDialog.creatBottomDialog(this,
					R.layout.dialog_thirdlogin);
			thirdLoginDialog.findViewById(R.id.imageButton_login_qq)
					.setOnClickListener(this);
			thirdLoginDialog.findViewById(R.id.imageButton_login_weibo)
					.setOnClickListener(this);
			thirdLoginDialog.findViewById(R.id.imageButton_login_wechat)
					.setOnClickListener(this);
			thirdLoginDialog.findViewById(R.id.iv_thirdlogin_exit)
					.setOnClickListener(this);
		}
		thirdLoginDialog.show();
	}

	private void loginByWechat() {
		shareTools.wechatLogin();
	}

	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		// Request code 0 is the one onActivityResult checks to receive the new account.
		startActivityForResult(intent, 0);
	}

	/**
	 * Result is a server status or "error": "1" success, "2" failure, "5" wrong parameter, "10"
	 * phone exists, "8" wrong account or password, "error" no or unreadable reply. Any other
	 * string shows nothing, and result must not be null.
	 */
	protected void showResult(String result, int type) {
		if (result.equals("1")) {
			if (type == 0) {
				String msg = getResources().getString(R.string.sign_up_complete);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				getResources().getString(R.string.login_complete);
				boolean isRemind = checkBox.isChecked();
				String account = et_login_account
						.getText().toString().trim();
				String pwd = et_login_pwd.getText()
						.toString().trim();
				spUtils.setSpString(Account, account);
				// The password is kept only when "remember" is checked; otherwise null is stored,
				// which initView then reads back.
				spUtils.setSpString(Password, isRemind ? pwd : null);
				spUtils.setSpBoolean(remindPwd, isRemind);
				if (!spUtils.getSpBoolean(isFirst)) {
					Intent intent = new Intent(this,SetUserInfoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,MainFragmentActivity.class);
					startActivity(intent);
				}
				// Type 1 tells InitActivity on the next launch to go straight to the main screen.
				spUtils.setSpInteger(loginType, 1);
				finish();
			}
		} else if (result.equals("2")) {
			String msg;
			if (type == 0) {
				msg = getResources().getString(R.string.sign_up_fail);
			} else {
				msg = getResources().getString(R.string.login_fail);
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else if (result.equals("5")) {
			Toast.makeText(this,
					getResources().getString(R.string.wrong_parameter),
					Toast.LENGTH_SHORT).show();
		} else if (result.equals("10")) {
			Toast.makeText(this,
					getResources().getString(R.string.phone_exists),
					Toast.LENGTH_SHORT).show();
		} else if (result.equals("error")) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.connection_timeout),
					Toast.LENGTH_SHORT).show();
		}else if (result.equals("8")) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.account_or_psd_wrong),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loginByWeibo() {
		shareTools.sinaLogin();
	}

	private void loginByQQ() {
		shareTools.qqLogin();
	}

	@SuppressWarnings("unused")
	private void findPwd() {
		Intent intent = new Intent(this, ForgetpwdActivity.class);
		startActivity(intent);
	}

	private void login() {
		final String account = et_login_account.getText().toString()
				.trim();
		final String pwd = et_login_pwd.getText().toString().trim();
		// Both fields must be non-empty after trimming; "  " counts as empty.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Closes the spinner after 12 s even with no reply; a late reply still reaches the
			// handler and shows its result.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
				}
			}, 12000);
			new Thread() {

				@Override
				public void run() {
					JSONObject object = NetUtils.login(account, pwd);
					Message msg = handler.obtainMessage();
					// 1 selects the login texts in showResult, so a "2" shows the login failure
					// message.
					msg.what = 1;
					if (object != null) {
						try {
							String result = object.getString("status");
							msg.obj = result;
							// Runs on the worker thread for every status; saveUserInfo stores
							// "data.id" when present, and any JSON error there is only printed.
							saveUserInfo(object);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply without "status" is reported as a connection timeout.
							msg.obj = "error";
						}
					} else {
						msg.obj = "error";
					}
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.account_or_pwd_cant_empty),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void saveUserInfo(JSONObject object) {
		try {
			JSONObject js = object.getJSONObject("data");
			int id;
			if (js != null) {
				id = js.getInt("id");
				spUtils.setSpInteger(userId, id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void ShareSuccess(String userName,String headUrl) {
		// Ignores a callback that arrives while the activity is closing, so no second screen is
		// started.
		if (!isFinishing()) {
			if (!TextUtils.isEmpty(headUrl)) {
			downLoadHeadImage(headUrl);
			}
			if (!TextUtils.isEmpty(userName)) {
			spUtils.setSpString(spUserName, userName);
			}
			if(!spUtils.getSpBoolean(isFirst)){
				Intent intent = new Intent(this,SetUserInfoActivity.class);
				startActivity(intent);
			}else{
				
			Intent intent = new Intent(this,MainFragmentActivity.class);
			startActivity(intent);
			}
			// Type 2 marks a third-party login for InitActivity and LoadingActivity.
			spUtils.setSpInteger(loginType, 2);
			finish();
		}
	}

	@Override
	public void ShareFailed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful return from register (request 0) is handled; its "account" extra is
		// copied in when non-empty.
		if (resultCode==RESULT_OK&&requestCode==0) {
			String phone = intent.getStringExtra("account");
			if (!TextUtils.isEmpty(phone)) {
				et_login_account.setText(phone);
			}
		}
	}
}
