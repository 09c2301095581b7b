/*
 * Sends a feedback text and an email address to a server together with the bound band's model
 * name, and reports the outcome in a toast. The request runs on a worker thread, and its status
 * string comes back through mHandler, which turns it into a message on the main thread.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_email;
	private EditText et_text;
	private SharePrefenceUtils spPrefenceUtils;


	/**
	 * Known results: "1" is success, "error" means no reply object came back, and "1221" means a
	 * bad email; any other value, including null when the status could not be read, gives an empty
	 * toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			String result_message = "";
			if ("1".equals(result)) {
				result_message = "反馈提交成功";
			} else if ("error".equals(result)) {
				result_message = "连接超时";
			} else if ("1221".equals(result)) {
				result_message = "邮箱错误";
			}
			Toast.makeText(AdviceActivity.this, result_message,
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		spPrefenceUtils = new SharePrefenceUtils(this, "jstyle_userinfo");
		initView();
	}

	private void initView() {
		findViewById(R.id.bt_advice).setOnClickListener(this);
		et_email = (EditText) findViewById(R.id.et_advice_email);
		et_text = (EditText) findViewById(R.id.et_advice_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_advice:
			submitAdvice();
			break;
		}
	}

	private void submitAdvice() {
		final String adviceText = et_text.getText().toString();
		final String email = et_email.getText().toString();
		// The type is read on the calling thread and captured as a final value for the worker.
		final int type = spPrefenceUtils.getSpInteger("device_type");
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(adviceText)) {
			Toast.makeText(this,
					getResources().getString(R.string.fill_all_info),
					Toast.LENGTH_SHORT).show();
		} else {
			// Only the feedback text is cleared; the email stays filled in for the next
			// submission.
			et_text.setText("");
			new Thread() {
				public void run() {
					JSONObject object = NetUtils.submitAdvice(adviceText,
							email, "Android", getTypeName(type));
					// The message is sent even when reading the status fails, in which case obj
					// stays null.
					Message msg = mHandler.obtainMessage();
					if (object != null) {
						String result;
						try {
							result = object.getString("status");
							msg.obj = result;
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						msg.obj = "error";
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Turns a stored type code into the model name sent with the feedback. For example, 5 becomes
	 * "b018", or "b018+" when the saved device name is "Jstyle heart+"; an unknown code gives an
	 * empty string.
	 */
	private String getTypeName(int type) {
		String deviceName = "";
		String deviceCard = spPrefenceUtils.getSpString("device_name");
		switch (type) {
		case 0:
			deviceName = "j064";
			break;
		case 1:
			deviceName = "j055";
			break;
		case 2:
			deviceName = "b005";
			break;
		case 3:
			deviceName = "j080";
			if("J-Style GOGO+".equals(deviceCard)){
				deviceName = "j080+";
			}
			break;
		case 4:
			deviceName = "j087";
			break;
		case 5:
			deviceName = "b018";
			if("Jstyle heart+".equals(deviceCard)){
				deviceName = "b018+";
			}
			break;

		default:
			break;
		}
		return deviceName;
	}
}
