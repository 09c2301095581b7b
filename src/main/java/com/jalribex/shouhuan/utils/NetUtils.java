/*
 * Sends form-encoded requests to the app server and returns the reply parsed as JSON. Each public
 * call names a path and passes its fields as name, value pairs to post, which goes through request
 * and then parse; the openid lookup calls request with GET and cuts the JSON out of a wrapped
 * reply. An I/O failure or a reply that is not JSON yields null, so callers must check for null
 * before reading status. BASE_URL is read on every request, so changing it redirects all later
 * calls.
 */
package com.jalribex.shouhuan.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.jalribex.shouhuan.entity.SportData;

/**
 * 网络请求：表单POST（QQ的openid查询为GET）发到BASE_URL，返回服务器的JSON；连不上服务器时返回null。
 * 都在子线程里调用。
 */
public class NetUtils {

	/** 服务器地址（本机），测试时改为替身服务器的端口 */
	public static String BASE_URL = "http://127.0.0.1:8090/";

	/**
	 * Used for both connect and read, so a silent server costs about ten seconds per phase before
	 * the timeout surfaces as an IOException and null.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/** 登录：status 1成功，2登录失败，5参数错误，8账号或密码错误，10手机号已存在；data.id为用户id */
	public static JSONObject login(String account, String pwd) {
		return post("user/login", "account", account, "password", pwd);
	}

	/** 获取短信验证码，type："zc"注册，"zh"找回密码 */
	public static JSONObject getSmsCode(String phone, String type) {
		return post("sms/code", "phone", phone, "type", type);
	}

	/** 注册：status 1成功，2失败，1015手机号已注册，1368验证码错误，1369验证码过期 */
	public static JSONObject registerBySmsCode(String phone, String pwd, String smsCode) {
		return post("user/register", "phone", phone, "password", pwd, "code", smsCode);
	}

	/** 找回密码：status 1成功，2失败，1012用户不存在，1368验证码错误，1369验证码过期 */
	public static JSONObject forgetPwdBySmsCode(String phone, String newPwd, String smsCode) {
		return post("user/resetPwd", "phone", phone, "password", newPwd, "code", smsCode);
	}

	/** 意见反馈：status 1成功，1221邮箱错误 */
	public static JSONObject submitAdvice(String text, String email, String os, String model) {
		return post("advice", "content", text, "email", email, "os", os, "model", model);
	}

	/** 固件检查：status 1时data.update为"1052"表示有新固件，data.url为固件地址，data.version为新版本号 */
	public static JSONObject update(String model, String version) {
		return post("firmware/update", "model", model, "version", version);
	}

	/** 运动计划提醒：服务器按计划的日期、星期和时间通过极光推送提醒 */
	public static JSONObject push(String startDate, String endDate, String weekDays, String time, String regId) {
		return post("plan/push", "startDate", startDate, "endDate", endDate, "week", weekDays, "time", time,
				"registrationId", regId);
	}

	/** QQ互联：由access_token查openid，返回的是callback( {...} );，取出其中的JSON */
	public static JSONObject getQQopenID(String accessToken) {
		String text = request("GET", "oauth2.0/me", "access_token", accessToken);
		// No reply, or a reply without '{', gives null instead of reaching substring.
		if (text == null || text.indexOf('{') < 0) {
			return null;
		}
		// Example: the reply callback( {"openid":"x"} ); keeps only the text from the first '{' to
		// the last '}', which parse then reads.
		return parse(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1));
	}

	/** QQ健康：上传一天的步数、距离、运动时长（秒）和卡路里，time为当天0点的秒数 */
	public static JSONObject sendQQHealth(SportData data, Context context, String token, String openId) {
		// Current time in seconds is the fallback when the record's date does not parse; the stack
		// trace is printed and the request still goes out.
		long time = System.currentTimeMillis() / 1000;
		try {
			// Parsed in the device's time zone, so the value is that day's local midnight in epoch
			// seconds.
			time = new SimpleDateFormat("yy-MM-dd").parse(data.getDate()).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The record's time is multiplied by 60 for the duration field.
		return post("v3/health/report_steps", "access_token", token, "openid", openId,
				"time", String.valueOf(time), "steps", String.valueOf(data.getSteps()),
				"distance", String.valueOf(data.getDistance()), "duration", String.valueOf(data.getTime() * 60),
				"calories", String.valueOf(data.getCalorie()));
	}

	private static JSONObject post(String path, String... params) {
		String text = request("POST", path, params);
		// A null from request, on any I/O failure, short-circuits to null without parsing.
		return text == null ? null : parse(text);
	}

	private static JSONObject parse(String text) {
		try {
			// Text that is not a JSON object, such as an HTML error page, throws JSONException,
			// which is logged and turned into null.
			return new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 参数成对给出：名字, 值, 名字, 值...；返回服务器的回复文本，连接失败返回null */
	private static String request(String method, String path, String... params) {
		HttpURLConnection con = null;
		try {
			StringBuilder form = new StringBuilder();
			// Precondition: params has an even length, else params[i + 1] throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < params.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty field, not as the text null; only values are
				// URL-encoded, names go in as given.
				String value = params[i + 1] == null ? "" : params[i + 1];
				// Example: the pair ("phone", "1 2") becomes phone=1+2, joined to earlier pairs by
				// '&'.
				form.append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			String url = BASE_URL + path;
			if (method.equals("GET")) {
				// For GET the form becomes the query string and no body is written.
				url = url + "?" + form;
			}
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod(method);
			if (method.equals("POST")) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = con.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
			}
			// Codes of 400 and up are read from the error stream, so the server's error body still
			// reaches the caller instead of getInputStream throwing.
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			int len;
			while ((len = in.read(bs)) != -1) {
				out.write(bs, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				// Runs on success and on failure alike, releasing the connection.
				con.disconnect();
			}
		}
	}
}
