/*
 * Drives the login, third-party sign-in, register and forgot-password screens through their views
 * against the test server, then checks the toasts, the screens they start and the stored
 * preferences. The helpers fill in fields and press a button. The private tap clears the toast
 * first and waits for a new one, because the screens answer from their own threads. smsCode
 * presses the code button and waits until the server holds a code that differs from the earlier
 * one, so each test types the code that was just sent. One test points the base URL at a bare
 * local server to check a reply that has no status.
 */
package com.jalribex.shouhuan.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ForgetpwdActivity;
import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.RegisterActivity;
import com.jalribex.shouhuan.SetUserInfoActivity;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;

/** Account login, QQ / WeChat / Weibo sign-in, register and reset password with an SMS code. */
public class AccountTest extends AccountCase {
	private static final String PHONE = "13912345678";

	/**
	 * Starts a new LoginActivity for each call, so earlier screens keep their own state. It
	 * returns right after the click: a caller that needs the outcome must wait for it.
	 */
	private LoginActivity login(String account, String pwd, boolean remember) throws InterruptedException {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.editText_login_account, account);
		type(login, R.id.editText_login_pwd, pwd);
		((CheckBox) login.findViewById(R.id.checkBox_login)).setChecked(remember);
		click(login, R.id.button_tologin);
		return login;
	}

	@Test
	public void accountLoginStoresTheUserAndOpensSetupThenHome() throws Exception {
		server.addAccount("13800138000", "abc123");
		// The account has spaces around it, and the stored account has none, so the screen trims
		// the field before it logs in and saves.
		LoginActivity login = login(" 13800138000 ", "abc123", true);
		// The login answer arrives on another thread, so the test waits for the screen to finish
		// before it reads what was saved.
		waitFor(login::isFinishing);
		// Without the isFirstNew flag the first login goes to personal setup. Once the flag is
		// set, as below, the same login opens home.
		assertEquals(SetUserInfoActivity.class.getName(), nextStarted(login));
		assertEquals("13800138000", prefs.getSpString("account"));
		assertEquals("abc123", prefs.getSpString("password"));
		assertTrue(prefs.getSpBoolean("remindPwd"));
		assertEquals(1001, prefs.getSpInteger("user_id"));
		assertEquals(1, prefs.getSpInteger("login_type"));

		// next time: the fields are filled in, and after the first setup home opens
		prefs.setSpBoolean("isFirstNew", true);
		// A fresh screen reads the remembered account, password and checkbox from the preferences
		// that the first login wrote.
		login = start(LoginActivity.class);
		assertEquals("13800138000", text(login, R.id.editText_login_account));
		assertEquals("abc123", text(login, R.id.editText_login_pwd));
		assertTrue(((CheckBox) login.findViewById(R.id.checkBox_login)).isChecked());
		click(login, R.id.button_tologin);
		waitFor(login::isFinishing);
		assertEquals(MainFragmentActivity.class.getName(), nextStarted(login));
	}

	@Test
	public void passwordIsKeptOnlyWhenRememberIsChecked() throws Exception {
		server.addAccount("13800138000", "abc123");
		// A password stored by an earlier session must be removed when the box is unchecked, not
		// just left untouched.
		prefs.setSpString("password", "abc123"); // remembered last time
		LoginActivity login = login("13800138000", "abc123", false);
		waitFor(login::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals("13800138000", prefs.getSpString("account"));
		assertNull(prefs.getSpString("password"));
		assertFalse(prefs.getSpBoolean("remindPwd"));
	}

	@Test
	public void aReplyWithoutStatusShowsTheTimeoutMessage() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address. Every path gets a 200
		// reply with an empty JSON object.
		HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bare.createContext("/", ex -> {
			byte[] reply = "{}".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		bare.start();
		// Each request from the three screens now goes to this server until the URL is changed
		// again.
		NetUtils.BASE_URL = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
		try {
			LoginActivity login = login(PHONE, "abc123", false);
			String timeout = login.getString(R.string.connection_timeout);
			waitFor(() -> timeout.equals(toast()));
			assertEquals(timeout, toast());
			assertFalse(login.isFinishing());

			// Register reports the same timeout text for the reply without a status.
			assertEquals(timeout, register(start(RegisterActivity.class), PHONE, "123456", "abc123", "abc123"));

			ForgetpwdActivity forget = start(ForgetpwdActivity.class);
			type(forget, R.id.editText_findpwd_phone, PHONE);
			type(forget, R.id.editText_findpwd_email, "123456");
			type(forget, R.id.editText_findpwd_oldpwd, "new456");
			type(forget, R.id.editText_findpwd_newpwd, "new456");
			// This resolves to the private tap(Activity, int), which returns the toast text, not
			// the Intent that the View overload returns.
			assertEquals(timeout, tap(forget, R.id.button_findpwd));
			assertFalse(forget.isFinishing());
		} finally {
			// Stopping with a delay of 0 frees the port at once, even when an assertion above has
			// failed.
			bare.stop(0);
		}
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirMessage() throws Exception {
		server.addAccount("13800138000", "abc123");
		// An empty password fails the check on the screen itself, so the toast is there straight
		// after the click and the test does not wait.
		LoginActivity login = login("13800138000", "", false);
		assertEquals(login.getString(R.string.account_or_pwd_cant_empty), toast());
		assertNull(ShadowDialog.getLatestDialog()); // no "logging in" dialog: nothing sent

		login = login("13800138000", "abc124", false);
		String wrong = login.getString(R.string.account_or_psd_wrong);
		waitFor(() -> wrong.equals(toast()));
		assertEquals(wrong, toast());
		assertFalse(login.isFinishing());
		// A failed login leaves login_type at 0. A successful account login sets it to 1.
		assertEquals(0, prefs.getSpInteger("login_type"));
	}

	@Test
	public void thirdPartySignInStoresNameAndAvatarAndOpensTheNextScreen() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_thirdlogin);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The QQ sign-in completes during the click: the dialog is closed and the screen is
		// finishing without any wait, unlike the account login.
		click(dialog, R.id.imageButton_login_qq);
		assertFalse(dialog.isShowing());
		assertTrue(login.isFinishing());
		assertEquals(SetUserInfoActivity.class.getName(), nextStarted(login));
		assertEquals("QQ用户", prefs.getSpString("userinfo_name"));
		assertEquals(2, prefs.getSpInteger("login_type"));
		assertNotNull(prefs.getSpString("token"));
		assertTrue(prefs.getSpBoolean("QQ"));
		byte[] avatar;
		// Fetches the same avatar bytes from the test server, so the head file can be compared
		// byte for byte.
		try (InputStream in = new URL(server.avatarUrl()).openStream()) {
			avatar = in.readAllBytes();
		}
		File head = new File(ImageUtils.socliaFilePath);
		// The head picture is written after the screen has moved on, so the test polls until the
		// file reaches the avatar's length.
		waitFor(() -> head.length() == avatar.length);
		assertArrayEquals(avatar, Files.readAllBytes(head.toPath()));

		// Weibo, after the first setup: home opens
		prefs.setSpBoolean("isFirstNew", true);
		// Deleting the head means the second wait only passes on a new write from the Weibo
		// sign-in.
		head.delete();
		login = start(LoginActivity.class);
		click(login, R.id.tv_thirdlogin);
		click(ShadowDialog.getLatestDialog(), R.id.imageButton_login_weibo);
		assertEquals(MainFragmentActivity.class.getName(), nextStarted(login));
		assertEquals("微博用户", prefs.getSpString("userinfo_name"));
		waitFor(() -> head.length() == avatar.length);
		assertEquals(avatar.length, head.length());
	}

	/** Taps the button; the toast that follows (the screens answer from their own threads). */
	private String tap(Activity activity, int id) throws InterruptedException {
		// Clearing the toast makes toast() null until the screen shows a new one, so an earlier
		// message cannot satisfy the wait.
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> toast() != null);
		return toast();
	}

	private String register(RegisterActivity reg, String phone, String code, String pwd, String confirm)
			throws InterruptedException {
		type(reg, R.id.editText_register_phone, phone);
		type(reg, R.id.editText_register_email, code);
		type(reg, R.id.editText_register_pwd, pwd);
		type(reg, R.id.editText_register_confimpwd, confirm);
		return tap(reg, R.id.button_toregister);
	}

	/**
	 * before may be null when no code has been sent to this phone yet. The wait accepts only a
	 * non-null code that differs from it.
	 */
	private String smsCode(Activity activity, String phone) throws InterruptedException {
		String before = server.lastSmsCode(phone);
		click(activity, R.id.button_to_getSmsCode);
		waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
		return server.lastSmsCode(phone);
	}

	@Test
	public void registerWithTheSmsCodeFillsTheAccountInOnLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.button_toregister);
		// Register is started for a result with request code 0. The test builds that screen itself
		// from the captured Intent.
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		RegisterActivity reg = start(RegisterActivity.class, started.intent);
		type(reg, R.id.editText_register_phone, PHONE);
		String code = smsCode(reg, PHONE);
		assertFalse(reg.findViewById(R.id.button_to_getSmsCode).isEnabled());
		// After a code is sent, the button is disabled and shows a 60-second countdown.
		assertEquals("60秒", text(reg, R.id.button_to_getSmsCode));
		// Running 60 seconds of the main looper completes the countdown, so the button is enabled
		// again with its original text, "get verification code".
		idleFor(60000);
		assertEquals("获取验证码", text(reg, R.id.button_to_getSmsCode));
		assertTrue(reg.findViewById(R.id.button_to_getSmsCode).isEnabled());

		assertEquals(reg.getString(R.string.sign_up_complete), register(reg, PHONE, code, "abc123", "abc123"));
		assertTrue(reg.isFinishing());
		assertEquals("abc123", server.passwordOf(PHONE));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The register result is handed back to the login screen by hand, and login then fills in
		// the phone number from it.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		idle();
		assertEquals(PHONE, text(login, R.id.editText_login_account));
	}

	@Test
	public void badInputAndCodeAndPhoneShowTheirMessage() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		// Asking for a code with no phone typed shows the fill-in-the-phone message.
		assertEquals(reg.getString(R.string.Fill_in_the_phone_number), tap(reg, R.id.button_to_getSmsCode));
		assertEquals(reg.getString(R.string.fill_all_info), register(reg, PHONE, "", "abc123", "abc123"));
		// A password that begins with an underscore fails the format check, while "abc123" passes.
		assertEquals(reg.getString(R.string.psd_format_wrong), register(reg, PHONE, "1", "_bc123", "_bc123"));
		assertEquals(reg.getString(R.string.sure_psd_same), register(reg, PHONE, "1", "abc123", "abc124"));

		type(reg, R.id.editText_register_phone, PHONE);
		String code = smsCode(reg, PHONE);
		// Picks a six-digit code that is sure to differ from the real one.
		String wrong = code.equals("000000") ? "000001" : "000000";
		assertEquals(reg.getString(R.string.wrong_verification_code), register(reg, PHONE, wrong, "abc123", "abc123"));

		// With a code life of 1 ms and a 20 ms sleep before registering, the code has expired by
		// the time it is checked.
		server.smsCodeLifeMillis = 1;
		reg = start(RegisterActivity.class);
		type(reg, R.id.editText_register_phone, PHONE);
		String shortLived = smsCode(reg, PHONE);
		Thread.sleep(20);
		assertEquals(reg.getString(R.string.Authentication_code_expired),
				register(reg, PHONE, shortLived, "abc123", "abc123"));

		server.addAccount("13600000000", "abc123");
		// The phone-exists message is what the screen shows here for an account that is already on
		// the server.
		assertEquals(reg.getString(R.string.phone_exists), register(reg, "13600000000", "123456", "abc123", "abc123"));
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		server.addAccount(PHONE, "abc123");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.button_forgetpwd);
		// The forgot-password screen is built from the Intent that login started.
		ForgetpwdActivity forget = start(ForgetpwdActivity.class, next(login));
		type(forget, R.id.editText_findpwd_phone, PHONE);
		String code = smsCode(forget, PHONE);
		type(forget, R.id.editText_findpwd_email, code);
		type(forget, R.id.editText_findpwd_oldpwd, "new456");
		type(forget, R.id.editText_findpwd_newpwd, "new456");
		// The new password is typed in both fields and the SMS code goes in the field whose id
		// says email.
		assertEquals(forget.getString(R.string.find_pwd_successful), tap(forget, R.id.button_findpwd));
		assertTrue(forget.isFinishing());

		// The same login screen, still open, logs in with the new password, which proves the
		// server changed it.
		type(login, R.id.editText_login_account, PHONE);
		type(login, R.id.editText_login_pwd, "new456");
		click(login, R.id.button_tologin);
		waitFor(login::isFinishing);
		assertEquals(1, prefs.getSpInteger("login_type"));

		forget = start(ForgetpwdActivity.class);
		type(forget, R.id.editText_findpwd_phone, "13700000000");
		type(forget, R.id.editText_findpwd_email, "123456");
		type(forget, R.id.editText_findpwd_oldpwd, "new456");
		type(forget, R.id.editText_findpwd_newpwd, "new456");
		// A phone without an account gets the user-does-not-exist message.
		assertEquals(forget.getString(R.string.user_does_not_exist), tap(forget, R.id.button_findpwd));
	}
}
