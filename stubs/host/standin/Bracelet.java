/*
 * Stand-in for the bracelet (a device, so a plain stand-in): one fitness band on Robolectric's Bluetooth
 * shadows, for the tests and the start runner. It advertises its name (scan record: flags, complete local
 * name) to every LE scan callback of the default adapter every 500 ms while not connected, accepts the GATT
 * connection the app opens (connectGatt), serves service 0000fff0 with 0000fff6 (write) and 0000fff7
 * (notify, descriptor 00002902), and answers each frame written to fff6 with the frames the app parses,
 * notified on fff7 through the app's own BluetoothGattCallback.onCharacteristicChanged, so BleService /
 * Bledevice / BraceletDevice parse and broadcast them as on a phone. Answers are computed from the command,
 * from what the band was told (clock 0x01, profile 0x02, alarms 0x23, activity reminder 0x25, zones 0x64,
 * resting 0x6C, maximum 0x68) and from the activity record it keeps (per day: 96 15-minute slots of steps or
 * sleep, and heart sessions of 10-second samples); set commands without an answer of their own are echoed.
 *
 * Driving it (Robolectric's main looper is paused): the connection, each answer frame, the advertising and
 * the streams are posted to the main looper, and BleService's broadcasts are too, so a test runs
 * shadowOf(Looper.getMainLooper()).idle() after each step (advertising, live heart, ECG: idleFor(...)).
 * Its advertising and streams repeat for ever: use idle()/idleFor(), never runToEndOfTasks().
 * The adapter must be on for scans (shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)) and
 * BleService registered for bindService first (bindBleService()).
 *
 * Units: distance in 10 m (J064: 100 m in 0x07/0x09 totals, as the app multiplies them by 10), calories in
 * kcal x 100. Day arguments count back from the band's today (its clock: the last 0x01, else the host's).
 */
package standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.jalribex.shouhuan.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Bracelet {
	/** Model codes as the app stores them in `device_type`. */
	public static final int J064 = 0, J055 = 1, B005 = 2, J080 = 3, J087 = 4, B018 = 5;

	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int FS = 250;

	/** An alert the band was shown (0x4D): its kind (byte 1) and its text. */
	public static class Alert {
		public final int type;
		public final byte[] content;
		public final String text;

		Alert(int type, byte[] content) {
			this.type = type;
			this.content = content;
			this.text = new String(content, StandardCharsets.UTF_8);
		}
	}

	private static class Day {
		final int[] steps = new int[96];
		final int[] sleep = new int[96];
		final TreeMap<Integer, int[]> heart = new TreeMap<Integer, int[]>();

		Day() {
			Arrays.fill(sleep, -1);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothDevice device;
	private final String address;
	private final int type;
	private String name;
	private String firmware = "100";
	private int rssi = -60;
	private int rate = 72;
	private boolean answering = true;
	private boolean inRange = true;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic notifyCharacteristic;
	private Link link;

	private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<Alert> alerts = new ArrayList<Alert>();
	private byte[] alertFirstPacket;

	// what it was told
	private long clockBase = System.currentTimeMillis();
	private long clockUptime = SystemClock.uptimeMillis();
	private byte[] profile = new byte[6];
	private byte[][] alarms = new byte[5][16];
	private byte[] reminder = new byte[16];
	private int[] zones = new int[5];
	private int maxHeart;
	private int restingHeart;
	private Map<Integer, Day> record = new HashMap<Integer, Day>();

	private boolean liveSteps;
	private int liveHeartCommand;
	private long liveHeartStart;
	private long ecgSample = -1;

	/** A band of model `type` (J064 ... B018) that advertises `name` from `address` ("AA:BB:CC:DD:EE:FF"). */
	public Bracelet(String name, String address, int type) {
		this.name = name;
		this.address = address;
		this.type = type;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		Shadows.shadowOf(device).setName(name);
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notifyCharacteristic);
		Shadows.shadowOf(device).setGattConnectionInterceptor(gatt -> accept(gatt));
		handler.post(advertising);
	}

	/**
	 * Registers BleService for bindService as the phone would (Robolectric binds only registered services)
	 * and returns it; call once per test before the app creates a BraceletDevice.
	 */
	public static BleService bindBleService() {
		Application app = RuntimeEnvironment.getApplication();
		BleService bleService = Robolectric.setupService(BleService.class);
		IBinder binder = bleService.onBind(new Intent(app, BleService.class));
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
		return bleService;
	}

	public String getAddress() {
		return address;
	}

	/** Digits of the firmware version the band reports (0x27), "100" unless set; 4 digits for the "+" bands. */
	public void setFirmware(String version) {
		firmware = version;
	}

	/** Signal strength in its advertising, -60 unless set. */
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	/** The heart rate it measures (live heart, ECG), 72 unless set. */
	public void setHeartRate(int bpm) {
		rate = bpm;
	}

	/** false: it still takes every frame (and logs it) but notifies nothing, as a band that hangs. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	/** false: the link drops (if up) and it neither advertises nor accepts connections until set back. */
	public void setInRange(boolean inRange) {
		this.inRange = inRange;
		if (!inRange) {
			dropConnection();
		}
	}

	/** Drops the link as a band going away would; it keeps advertising, so BleService may reconnect. */
	public void dropConnection() {
		Link l = link;
		if (l != null) {
			link = null;
			stopStreams();
			((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyDisconnection(address);
		}
	}

	public boolean isConnected() {
		return link != null;
	}

	/** Steps walked in a 15-minute slot (0..95 = hour * 4 + minute / 15) of the day `daysAgo` days back. */
	public void seedSteps(int daysAgo, int slot, int steps) {
		Day d = day(daysAgo, true);
		d.steps[slot] = steps;
		d.sleep[slot] = -1;
	}

	/** A slept 15-minute slot; movement is the slot's summed quality bytes: under 60 deep, else light sleep. */
	public void seedSleep(int daysAgo, int slot, int movement) {
		day(daysAgo, true).sleep[slot] = movement;
	}

	/** A heart session starting at start ("HH:mm:ss") with one sample per 10 seconds. */
	public void seedHeart(int daysAgo, String start, int... bpm) {
		String[] t = start.split(":");
		int second = Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
		day(daysAgo, true).heart.put(second, bpm.clone());
	}

	/** Steps walked now: added to today's current slot and, while live steps are on (0x09), notified. */
	public void walk(int steps) {
		Calendar c = now();
		int slot = c.get(Calendar.HOUR_OF_DAY) * 4 + c.get(Calendar.MINUTE) / 15;
		Day d = day(0, true);
		d.sleep[slot] = -1;
		d.steps[slot] += steps;
		if (liveSteps) {
			send(liveStepsFrame());
		}
	}

	/** Every frame the app wrote, in order (long frames as their two packets). */
	public List<byte[]> received() {
		synchronized (received) {
			return new ArrayList<byte[]>(received);
		}
	}

	/** The last frame written whose first byte is cmd, or null. */
	public byte[] lastReceived(int cmd) {
		List<byte[]> all = received();
		for (int i = all.size() - 1; i >= 0; i--) {
			if ((all.get(i)[0] & 0xFF) == cmd) {
				return all.get(i);
			}
		}
		return null;
	}

	/** The alerts (0x4D) it was shown, in order. */
	public List<Alert> alerts() {
		return new ArrayList<Alert>(alerts);
	}

	// ---- the link

	/** Wraps the app's callback: sees the writes and the connection state, passes every call on. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		boolean notifying;

		Link(BluetoothGatt gatt, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
				link = null;
				stopStreams();
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			final byte[] frame = c.getValue().clone();
			received.add(frame);
			// the band answers later, on the main looper, as a notification would arrive
			handler.post(() -> {
				if (link == Link.this) {
					answer(frame);
				}
			});
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}
	}

	private void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		final Link l = new Link(gatt, shadow.getGattCallback());
		shadow.setGattCallback(l);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notifyCharacteristic);
		if (!inRange) {
			return;
		}
		handler.post(() -> {
			if (inRange) {
				link = l;
				shadow.notifyConnection(address);
			}
		});
	}

	private final Runnable advertising = new Runnable() {
		@Override
		public void run() {
			if (inRange && link == null) {
				byte[] record = scanRecord();
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
						Shadows.shadowOf(adapter).getLeScanCallbacks())) {
					callback.onLeScan(device, rssi, record.clone());
				}
			}
			handler.postDelayed(this, 500);
		}
	};

	private byte[] scanRecord() {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x06;
		r[3] = (byte) (n.length + 1);
		r[4] = 0x09;
		System.arraycopy(n, 0, r, 5, n.length);
		return r;
	}

	/** Notifies one frame on fff7, each as its own looper message (after those already queued). */
	private void send(final byte[] frame) {
		handler.post(() -> {
			Link l = link;
			if (l != null && l.notifying && answering) {
				notifyCharacteristic.setValue(frame);
				l.app.onCharacteristicChanged(l.gatt, notifyCharacteristic, frame);
			}
		});
	}

	private void stopStreams() {
		liveSteps = false;
		liveHeartCommand = 0;
		ecgSample = -1;
		handler.removeCallbacks(liveHeart);
		handler.removeCallbacks(ecg);
	}

	// ---- the protocol

	private void answer(byte[] v) {
		int cmd = v[0] & 0xFF;
		switch (cmd) {
		case 0x01:
			setClock(v);
			send(v.clone());
			break;
		case 0x02:
			profile = Arrays.copyOfRange(v, 0, 6);
			send(v.clone());
			break;
		case 0x42: {
			byte[] f = frame(0x42);
			System.arraycopy(profile, 1, f, 1, 5);
			send(sum(f));
			break;
		}
		case 0x27:
			send(version());
			break;
		case 0x47:
			if (v[1] == 0x55 && v[2] == (byte) 0xAA && v[3] == 0x5A && v[4] == (byte) 0xA5) {
				// the boot loader: the link drops and it advertises as DfuTarg
				name = "DfuTarg";
				Shadows.shadowOf(device).setName(name);
				handler.post(() -> dropConnection());
			} else {
				send(v.clone());
			}
			break;
		case 0x2E:
			handler.post(() -> dropConnection());
			break;
		case 0x12:
			profile = new byte[6];
			alarms = new byte[5][16];
			reminder = new byte[16];
			zones = new int[5];
			maxHeart = 0;
			restingHeart = 0;
			record = new HashMap<Integer, Day>();
			alerts.clear();
			handler.post(() -> dropConnection());
			break;
		case 0x43:
			dayDetail(v[1]);
			break;
		case 0x07:
			dayTotals(v[1]);
			break;
		case 0x09:
			liveSteps = true;
			send(liveStepsFrame());
			break;
		case 0x69:
			startLiveHeart(0x69);
			break;
		case 0x6A:
			handler.removeCallbacks(liveHeart);
			liveHeartCommand = 0;
			send(v.clone());
			break;
		case 0x19:
			if (v[1] == 0) {
				handler.removeCallbacks(liveHeart);
				liveHeartCommand = 0;
			}
			send(v.clone());
			break;
		case 0x2C:
			startLiveHeart(0x2C);
			break;
		case 0x4D:
			keepAlert(v);
			send(v.clone());
			break;
		case 0x6B:
			heartHistory(v[1]);
			break;
		case 0x2F:
			heartPlusHistory(v[1]);
			break;
		case 0x6C:
			restingHeart = v[1] & 0xFF;
			send(v.clone());
			break;
		case 0x6D: {
			byte[] f = frame(0x6D);
			f[1] = (byte) restingHeart;
			send(sum(f));
			break;
		}
		case 0x68: {
			byte[] f = frame(0x68);
			if (v[1] == 1) {
				maxHeart = v[2] & 0xFF;
				f[1] = 1;
			} else {
				f[2] = (byte) maxHeart;
			}
			send(sum(f));
			break;
		}
		case 0x64: {
			byte[] f = frame(0x64);
			if (v[1] == 1) {
				for (int i = 0; i < 5; i++) {
					zones[i] = v[2 + i] & 0xFF;
				}
				f[1] = 1;
			} else {
				for (int i = 0; i < 5; i++) {
					f[2 + i] = (byte) zones[i];
				}
			}
			send(sum(f));
			break;
		}
		case 0x23:
			if ((v[1] & 0xFF) < 5) {
				alarms[v[1]] = v.clone();
			}
			send(v.clone());
			break;
		case 0x24: {
			byte[] f = frame(0x24);
			int id = v[1] & 0xFF;
			f[1] = (byte) id;
			if (id < 5) {
				System.arraycopy(alarms[id], 2, f, 2, 10);
			}
			send(sum(f));
			break;
		}
		case 0x25:
			reminder = v.clone();
			send(v.clone());
			break;
		case 0x26: {
			byte[] f = frame(0x26);
			System.arraycopy(reminder, 1, f, 1, 8);
			send(sum(f));
			break;
		}
		case 0x99:
			if (ecgSample < 0) {
				ecgSample = 0;
				handler.post(ecg);
			}
			break;
		case 0x98:
			handler.removeCallbacks(ecg);
			ecgSample = -1;
			send(v.clone());
			break;
		default:
			send(v.clone());
		}
	}

	private void setClock(byte[] v) {
		Calendar c = Calendar.getInstance();
		c.setLenient(false);
		c.clear();
		try {
			c.set(2000 + bcd(v[1]), bcd(v[2]) - 1, bcd(v[3]), bcd(v[4]), bcd(v[5]), bcd(v[6]));
			clockBase = c.getTimeInMillis();
			clockUptime = SystemClock.uptimeMillis();
		} catch (IllegalArgumentException e) {
			// an impossible date (a frame with only the year) leaves the clock as it is
		}
	}

	private Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(clockBase + SystemClock.uptimeMillis() - clockUptime);
		return c;
	}

	private Calendar date(int daysAgo) {
		Calendar c = now();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c;
	}

	private static int key(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private Day day(int daysAgo, boolean create) {
		int k = key(date(daysAgo));
		Day d = record.get(k);
		if (d == null && create) {
			d = new Day();
			record.put(k, d);
		}
		return d;
	}

	private void putDate(byte[] f, int at, Calendar c) {
		f[at] = (byte) toBcd(c.get(Calendar.YEAR) % 100);
		f[at + 1] = (byte) toBcd(c.get(Calendar.MONTH) + 1);
		f[at + 2] = (byte) toBcd(c.get(Calendar.DAY_OF_MONTH));
	}

	/** One frame per 15-minute slot, 0 to 95; 0xFF when the day is not in the record. */
	private void dayDetail(int daysAgo) {
		Day d = day(daysAgo, false);
		if (d == null) {
			byte[] f = frame(0x43);
			f[1] = (byte) 0xFF;
			send(sum(f));
			return;
		}
		Calendar c = date(daysAgo);
		for (int slot = 0; slot < 96; slot++) {
			byte[] f = frame(0x43);
			f[1] = (byte) 0xF0;
			putDate(f, 2, c);
			f[5] = (byte) slot;
			if (d.sleep[slot] >= 0) {
				f[6] = (byte) 0xFF;
				for (int i = 0; i < 8; i++) {
					f[7 + i] = (byte) (d.sleep[slot] / 8 + (i < d.sleep[slot] % 8 ? 1 : 0));
				}
			} else {
				int steps = d.steps[slot];
				le16(f, 7, calories(steps));
				le16(f, 9, steps);
				le16(f, 11, distance(steps));
			}
			send(sum(f));
		}
	}

	/** Steps and active minutes (a minute per 100 steps, at most 15 a slot) of a day's awake slots. */
	private static int[] totals(Day d) {
		int[] t = new int[2];
		for (int slot = 0; d != null && slot < 96; slot++) {
			if (d.sleep[slot] < 0) {
				t[0] += d.steps[slot];
				t[1] += Math.min(15, d.steps[slot] / 100);
			}
		}
		return t;
	}

	private void dayTotals(int daysAgo) {
		Calendar c = date(daysAgo);
		int[] t = totals(day(daysAgo, false));
		int steps = t[0], minutes = t[1];
		byte[] f = frame(0x07);
		putDate(f, 3, c);
		be24(f, 6, steps);
		be24(f, 12, calories(steps));
		send(sum(f));
		f = frame(0x07);
		f[1] = 1;
		putDate(f, 3, c);
		be24(f, 6, type == J064 ? distance(steps) / 10 : distance(steps));
		be16(f, 9, minutes);
		send(sum(f));
	}

	private byte[] liveStepsFrame() {
		int[] t = totals(day(0, false));
		int steps = t[0], minutes = t[1];
		byte[] f = frame(0x09);
		be24(f, 1, steps);
		be24(f, 7, calories(steps));
		be24(f, 10, type == J064 ? distance(steps) / 10 : distance(steps));
		be16(f, 13, minutes);
		return sum(f);
	}

	/** In 10 m, from the stride it was told (profile byte 5, cm), else the app's default 72 cm. */
	private int distance(int steps) {
		int stride = profile[5] != 0 ? profile[5] & 0xFF : 72;
		return Math.round(steps * stride / 1000f);
	}

	/** kcal x 100: 1.036 kcal per kg per km, with the weight it was told (else 60 kg). */
	private int calories(int steps) {
		int weight = profile[4] != 0 ? profile[4] & 0xFF : 60;
		return Math.round(weight * distance(steps) / 100f * 1.036f * 100);
	}

	private byte[] version() {
		byte[] f = frame(0x27);
		String v = firmware;
		if ("J-Style GOGO+".equals(name) || "Jstyle heart+".equals(name)) {
			// read back as the hex text of bytes 1..4
			while (v.length() < 4) {
				v = "0" + v;
			}
			for (int i = 0; i < 4; i++) {
				f[1 + i] = (byte) Character.digit(v.charAt(i), 16);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				if (type == J080) {
					f[1 + i] = (byte) Character.digit(v.charAt(i), 10);
				} else if (type == B018) {
					f[1 + 2 * i] = (byte) v.charAt(i);
				} else {
					f[1 + i] = (byte) v.charAt(i);
				}
			}
		}
		return sum(f);
	}

	private void keepAlert(byte[] v) {
		int kind = v[1] & 0xFF;
		int len = v[2] & 0xFF;
		if (kind >= 16 && alertFirstPacket != null) {
			// second half of a long frame: bytes 3.. of both packets hold the text
			int total = alertFirstPacket[2] & 0xFF;
			byte[] content = new byte[total];
			System.arraycopy(alertFirstPacket, 3, content, 0, 12);
			System.arraycopy(v, 3, content, 12, total - 12);
			alerts.add(new Alert(alertFirstPacket[1], content));
			alertFirstPacket = null;
		} else if (len > 12 && len <= 24) {
			alertFirstPacket = v.clone();
		} else if (len >= 1 && len <= 12) {
			alerts.add(new Alert(kind, Arrays.copyOfRange(v, 3, 3 + len)));
		} else {
			// a number written from byte 2 on, without a length byte
			int end = 2;
			while (end < 14 && v[end] != 0) {
				end++;
			}
			alerts.add(new Alert(kind, Arrays.copyOfRange(v, 2, end)));
		}
	}

	private void startLiveHeart(int cmd) {
		handler.removeCallbacks(liveHeart);
		liveHeartCommand = cmd;
		liveHeartStart = SystemClock.uptimeMillis();
		handler.post(liveHeart);
	}

	/** A frame a second with the rate; 0 for the first two seconds, while it measures. */
	private final Runnable liveHeart = new Runnable() {
		@Override
		public void run() {
			byte[] f = frame(liveHeartCommand);
			f[1] = (byte) (SystemClock.uptimeMillis() - liveHeartStart >= 2000 ? rate : 0);
			send(sum(f));
			handler.postDelayed(this, 1000);
		}
	};

	/** Heart history of a day: header, then per session its bucket and its 12-sample packets; 0xFF if none. */
	private void heartHistory(int daysAgo) {
		Day d = day(daysAgo, false);
		if (d == null || d.heart.isEmpty()) {
			byte[] f = frame(0x6B);
			f[1] = (byte) 0xFF;
			send(sum(f));
			return;
		}
		byte[] f = frame(0x6B);
		f[1] = (byte) 0xF0;
		putDate(f, 2, date(daysAgo));
		f[5] = (byte) d.heart.size();
		send(sum(f));
		int bucket = 0;
		for (Map.Entry<Integer, int[]> session : d.heart.entrySet()) {
			int start = session.getKey();
			int[] bpm = session.getValue();
			int packets = (bpm.length + 11) / 12;
			f = frame(0x6B);
			f[1] = (byte) 0xAA;
			f[2] = (byte) ++bucket;
			f[3] = (byte) toBcd(start / 3600);
			f[4] = (byte) toBcd(start / 60 % 60);
			f[5] = (byte) toBcd(start % 60);
			f[9] = (byte) packets;
			send(sum(f));
			for (int p = 0; p < packets; p++) {
				f = frame(0x6B);
				f[1] = (byte) 0xA0;
				f[2] = (byte) p;
				for (int i = 0; i < 12 && p * 12 + i < bpm.length; i++) {
					f[3 + i] = (byte) bpm[p * 12 + i];
				}
				send(sum(f));
			}
		}
	}

	/**
	 * Heart+ history: `index` counts the days that hold heart data, newest first. Each 2-minute record is a
	 * 20-byte frame; the day's last record carries 0x64 when older days follow, else an 0xFF frame ends it.
	 */
	private void heartPlusHistory(int index) {
		List<Integer> days = new ArrayList<Integer>();
		for (Map.Entry<Integer, Day> e : record.entrySet()) {
			if (!e.getValue().heart.isEmpty()) {
				days.add(e.getKey());
			}
		}
		Collections.sort(days, Collections.<Integer>reverseOrder());
		if (index < 0 || index >= days.size()) {
			byte[] f = frame(0x2F);
			f[1] = (byte) 0xFF;
			send(sum(f));
			return;
		}
		int k = days.get(index);
		List<byte[]> records = new ArrayList<byte[]>();
		for (Map.Entry<Integer, int[]> session : record.get(k).heart.entrySet()) {
			int[] bpm = session.getValue();
			for (int p = 0; p * 12 < bpm.length; p++) {
				int time = session.getKey() + p * 120;
				byte[] f = new byte[20];
				f[0] = 0x2F;
				f[1] = (byte) (records.size() & 0x3F);
				f[2] = (byte) toBcd(k / 10000 % 100);
				f[3] = (byte) toBcd(k / 100 % 100);
				f[4] = (byte) toBcd(k % 100);
				f[5] = (byte) toBcd(time / 3600 % 24);
				f[6] = (byte) toBcd(time / 60 % 60);
				for (int i = 0; i < 12 && p * 12 + i < bpm.length; i++) {
					f[7 + i] = (byte) bpm[p * 12 + i];
				}
				records.add(f);
			}
		}
		if (index + 1 < days.size()) {
			records.get(records.size() - 1)[1] = 0x64;
		}
		for (byte[] f : records) {
			send(sum(f));
		}
		if (index + 1 >= days.size()) {
			byte[] f = frame(0x2F);
			f[1] = (byte) 0xFF;
			send(sum(f));
		}
	}

	/** ECG: 14 signed samples (250 Hz) an 0xA9 frame every 56 ms, and an 0x94 rate frame every second. */
	private final Runnable ecg = new Runnable() {
		@Override
		public void run() {
			byte[] f = new byte[15];
			f[0] = (byte) 0xA9;
			for (int i = 1; i < 15; i++) {
				f[i] = (byte) Math.round(ecgValue(ecgSample++ / (double) FS));
			}
			send(f);
			if (ecgSample % FS < 14) {
				double rr = 60.0 / rate;
				byte[] h = frame(0x94);
				h[1] = (byte) (ecgSample / (double) FS >= 2 * rr ? Math.round(60 / rr) : 0);
				send(sum(h));
			}
			handler.postDelayed(this, 56);
		}
	};

	/** A synthetic heartbeat: P, Q, R, S and T waves (Gaussians) around each R peak, baseline 0. */
	private double ecgValue(double t) {
		double rr = 60.0 / rate;
		double x = t % rr;
		if (x > 0.6 * rr) {
			x -= rr;
		}
		return 12 * wave(x, -0.18, 0.025) - 15 * wave(x, -0.03, 0.008) + 100 * wave(x, 0, 0.012)
				- 25 * wave(x, 0.035, 0.01) + 25 * wave(x, 0.25, 0.05);
	}

	private static double wave(double x, double at, double width) {
		return Math.exp(-(x - at) * (x - at) / (2 * width * width));
	}

	// ---- frames

	private static byte[] frame(int cmd) {
		byte[] f = new byte[16];
		f[0] = (byte) cmd;
		return f;
	}

	/** Puts the low 8 bits of the sum of all bytes but the last into the last byte. */
	private static byte[] sum(byte[] f) {
		int s = 0;
		for (int i = 0; i < f.length - 1; i++) {
			s += f[i];
		}
		f[f.length - 1] = (byte) s;
		return f;
	}

	private static void le16(byte[] f, int at, int v) {
		f[at] = (byte) v;
		f[at + 1] = (byte) (v >> 8);
	}

	private static void be16(byte[] f, int at, int v) {
		f[at] = (byte) (v >> 8);
		f[at + 1] = (byte) v;
	}

	private static void be24(byte[] f, int at, int v) {
		f[at] = (byte) (v >> 16);
		f[at + 1] = (byte) (v >> 8);
		f[at + 2] = (byte) v;
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
	}

	private static int toBcd(int v) {
		return v / 10 << 4 | v % 10;
	}
}
