/*
 * Stand-in for the app's own server and for QQ's open API: a small working replacement that runs on loopback
 * (JDK com.sun.net.httpserver, 127.0.0.1) and keeps its state in memory. NetUtils reaches it through
 * NetUtils.BASE_URL = baseUrl(). Requests are form posts (GET for QQ's openid lookup); replies are JSON.
 *   user/login, sms/code, user/register, user/resetPwd, advice, firmware/update, plan/push  (the app's server)
 *   oauth2.0/me (JSONP, as QQ answers it), v3/health/report_steps                          (QQ's open API)
 *   firmware/<file>, avatar.png                                                            (files it serves)
 * SMS codes are not sent anywhere: each is written to System.out as the text message it would send.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	/** How long an SMS code stays valid; tests may shorten it. */
	public volatile long smsCodeLifeMillis = 10 * 60 * 1000L;

	private HttpServer server;
	private int port;
	private final Random random = new Random();

	private final Map<String, String> passwords = new HashMap<>(); // phone -> password
	private final Map<String, Integer> ids = new HashMap<>(); // phone -> user id
	private int nextId = 1001;
	private final Map<String, Object[]> codes = new HashMap<>(); // phone + "/" + type -> {code, expiry time}
	private final Map<String, String> lastCodes = new HashMap<>(); // phone -> last code sent
	private final List<Map<String, String>> advices = new ArrayList<>();
	private final List<Map<String, String>> pushes = new ArrayList<>();
	private final Map<String, String> qqOpenIds = new HashMap<>(); // access token -> openid
	private final List<Map<String, String>> qqUploads = new ArrayList<>();
	private final Map<String, String[]> firmware = new HashMap<>(); // model -> {version, file name}
	private final Map<String, byte[]> files = new HashMap<>(); // path -> content

	/** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		files.put("avatar.png", avatarPng());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** The avatar image the third-party sign-in stand-in hands out. */
	public String avatarUrl() {
		return baseUrl() + "avatar.png";
	}

	public synchronized void addAccount(String phone, String password) {
		passwords.put(phone, password);
		if (!ids.containsKey(phone)) {
			ids.put(phone, nextId++);
		}
	}

	public synchronized String passwordOf(String phone) {
		return passwords.get(phone);
	}

	public synchronized String lastSmsCode(String phone) {
		return lastCodes.get(phone);
	}

	/** Lists a firmware for a model (its newest) and serves the file; returns the file's URL. */
	public synchronized String addFirmware(String model, String version, String fileName, byte[] content) {
		firmware.put(model, new String[] { version, fileName });
		files.put("firmware/" + fileName, content);
		return baseUrl() + "firmware/" + fileName;
	}

	public synchronized List<Map<String, String>> advices() {
		return new ArrayList<>(advices);
	}

	public synchronized List<Map<String, String>> pushes() {
		return new ArrayList<>(pushes);
	}

	public synchronized List<Map<String, String>> qqUploads() {
		return new ArrayList<>(qqUploads);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = params(ex);
			byte[] file;
			synchronized (this) {
				file = files.get(path);
			}
			if (file != null) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
				return;
			}
			String reply;
			synchronized (this) {
				switch (path) {
				case "user/login": reply = login(p); break;
				case "sms/code": reply = smsCode(p); break;
				case "user/register": reply = register(p); break;
				case "user/resetPwd": reply = resetPwd(p); break;
				case "advice": reply = advice(p); break;
				case "firmware/update": reply = update(p); break;
				case "plan/push": pushes.add(p); reply = status("1"); break;
				case "oauth2.0/me": reply = qqMe(p); break;
				case "v3/health/report_steps": reply = qqReportSteps(p); break;
				default:
					send(ex, 404, "application/json", status("404").getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// login: 1 ok (data.id), 5 missing parameter, 8 unknown account or wrong password
	private String login(Map<String, String> p) {
		String account = p.get("account"), pwd = p.get("password");
		if (empty(account) || empty(pwd)) {
			return status("5");
		}
		if (!pwd.equals(passwords.get(account))) {
			return status("8");
		}
		return json(map("status", "1", "data", map("id", ids.get(account))));
	}

	// SMS code per phone and purpose: "zc" register, "zh" reset password
	private String smsCode(Map<String, String> p) {
		String phone = p.get("phone"), type = p.get("type");
		if (empty(phone) || !("zc".equals(type) || "zh".equals(type))) {
			return status("2");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + type, new Object[] { code, System.currentTimeMillis() + smsCodeLifeMillis });
		lastCodes.put(phone, code);
		System.out.println("[AppServer] SMS to " + phone + ": 【健康手环】您的" + ("zc".equals(type) ? "注册" : "找回密码")
				+ "验证码是" + code + "，" + smsCodeLifeMillis / 60000 + "分钟内有效。");
		return status("1");
	}

	/** null when the code is the one sent and still valid, else 1368 (wrong) or 1369 (expired). */
	private String checkCode(String phone, String type, String code) {
		Object[] sent = codes.get(phone + "/" + type);
		if (sent == null || !sent[0].equals(code)) {
			return "1368";
		}
		if (System.currentTimeMillis() > (Long) sent[1]) {
			return "1369";
		}
		return null;
	}

	// register: 1 ok, 2 missing parameter, 1015 phone registered, 1368 wrong code, 1369 code expired
	private String register(Map<String, String> p) {
		String phone = p.get("phone"), pwd = p.get("password"), code = p.get("code");
		if (empty(phone) || empty(pwd) || empty(code)) {
			return status("2");
		}
		if (passwords.containsKey(phone)) {
			return status("1015");
		}
		String error = checkCode(phone, "zc", code);
		if (error != null) {
			return status(error);
		}
		codes.remove(phone + "/zc");
		addAccount(phone, pwd);
		return status("1");
	}

	// reset password: 1 ok, 2 missing parameter, 1012 no such user, 1368 wrong code, 1369 code expired
	private String resetPwd(Map<String, String> p) {
		String phone = p.get("phone"), pwd = p.get("password"), code = p.get("code");
		if (empty(phone) || empty(pwd) || empty(code)) {
			return status("2");
		}
		if (!passwords.containsKey(phone)) {
			return status("1012");
		}
		String error = checkCode(phone, "zh", code);
		if (error != null) {
			return status(error);
		}
		codes.remove(phone + "/zh");
		passwords.put(phone, pwd);
		return status("1");
	}

	// feedback: 1 kept, 1221 bad e-mail address, 2 no text
	private String advice(Map<String, String> p) {
		String email = p.get("email");
		if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return status("1221");
		}
		if (empty(p.get("content"))) {
			return status("2");
		}
		advices.add(p);
		return status("1");
	}

	// firmware check: data.update "1052" = a newer firmware at data.url, "1051" = up to date or none listed
	private String update(Map<String, String> p) {
		String model = p.get("model"), version = p.get("version");
		if (empty(model) || empty(version)) {
			return json(map("status", "2", "data", map()));
		}
		String[] fw = firmware.get(model);
		if (fw == null) {
			return json(map("status", "1", "data", map("update", "1051")));
		}
		boolean newer;
		if (version.matches("\\d+") && fw[0].matches("\\d+")) {
			newer = Integer.parseInt(version) < Integer.parseInt(fw[0]);
		} else {
			newer = !version.equals(fw[0]);
		}
		if (!newer) {
			return json(map("status", "1", "data", map("update", "1051", "version", fw[0])));
		}
		return json(map("status", "1", "data", map("update", "1052", "url", baseUrl() + "firmware/" + fw[1], "version", fw[0])));
	}

	// QQ: the openid of an access token (the first lookup of a token gives it its openid), as JSONP
	private String qqMe(Map<String, String> p) {
		String token = p.get("access_token");
		if (empty(token)) {
			return "callback( " + json(map("error", 100016, "error_description", "access token check failed")) + " );\n";
		}
		String openId = qqOpenIds.get(token);
		if (openId == null) {
			openId = String.format("%016X%016X", random.nextLong(), random.nextLong());
			qqOpenIds.put(token, openId);
		}
		return "callback( " + json(map("openid", openId)) + " );\n";
	}

	// QQ health: one day's steps, kept when token and openid belong together
	private String qqReportSteps(Map<String, String> p) {
		String openId = qqOpenIds.get(p.get("access_token"));
		if (openId == null || !openId.equals(p.get("openid"))) {
			return json(map("ret", 100016, "msg", "access token check failed"));
		}
		qqUploads.add(p);
		return json(map("ret", 0, "msg", "ok"));
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String text = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] bs = new byte[1024];
		int len;
		while ((len = in.read(bs)) != -1) {
			body.write(bs, 0, len);
		}
		String form = body.toString("UTF-8");
		if (!form.isEmpty()) {
			text = text == null ? form : text + "&" + form;
		}
		Map<String, String> p = new LinkedHashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String json(Map<String, Object> m) {
		return new JSONObject(m).toString();
	}

	private static String status(String status) {
		return json(map("status", status));
	}

	/** A 64x64 PNG: an orange disc on white. */
	private static byte[] avatarPng() throws IOException {
		int w = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				boolean in = (x - 32) * (x - 32) + (y - 32) * (y - 32) < 28 * 28;
				raw.write(in ? 0xFA : 0xFF);
				raw.write(in ? 0x55 : 0xFF);
				raw.write(in ? 0x28 : 0xFF);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
