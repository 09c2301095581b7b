/*
 * Builds the 16-byte command packets the app writes to the wristband, plus a helper that picks how
 * many days of history to request. Most packets carry an opcode in byte 0, parameters in the bytes
 * after it and, in byte 15, a checksum equal to the low 8 bits of the sum of bytes 0 to 14. The
 * call, SMS and notification builders pick a type byte from the device mode and the kind of
 * message, then copy a name, number or text into the packet. In mode 7, text longer than 12 bytes
 * produces a longer packet with no checksum. The methods are static and share only constants.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalribex.shouhuan.entity.Clock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SendData {
	/**
	 * Packet size used by the String notification builder; the other device commands below also
	 * use 16 bytes, with the checksum in the last one.
	 */
	private static int DATA_LENGTH = 16;
	/**
	 * Type codes passed to NotifyData; getNotifyTitle maps them, together with the device mode, to
	 * the byte actually sent.
	 */
	public static int QQ_NOTIFY = 2;
	public static int WECHART_NOTIFY = 3;

	/**
	 * Writes opcode 0x4D, the raw type, a count in byte 2 and up to 12 characters of content at
	 * bytes 3 to 14, each cut to its low 8 bits. Null or empty content leaves those bytes zero.
	 * Example: "Hi" gives 2, 0x48, 0x69 at bytes 2 to 4.
	 */
	public static byte[] NotifyData(String number, int type, String content) {
		byte[] valueBytes = new byte[DATA_LENGTH];
		valueBytes[0] = (byte) 0x4D;
		valueBytes[1] = (byte) type;
		if (!TextUtils.isEmpty(content)) {
			int nameLength = content.length() > 12 ? 12 : content.length();
			valueBytes[2] = (byte) nameLength;
			for (int i = 0; i < nameLength; i++) {
				valueBytes[i + 3] = (byte) (content.charAt(i));
			}
		}
		int DataSum = 0;
		// Masking the int total keeps only its low 8 bits, so negative bytes still give the same
		// checksum as unsigned addition.
		for (int i = 0; i < 15; i++) {
			DataSum += valueBytes[i];
		}
		valueBytes[15] = (byte) (DataSum & 0xFF);
		return valueBytes;
	}

	/**
	 * Additive checksum rather than a CRC: the low 8 bits of the sum of bytes 0 to 14. The array
	 * needs at least 15 entries, and byte 15 must be set after all the others. Example: 0x4D, 0x04
	 * and zeros give 0x51.
	 */
	public static byte getCrcValue(byte[] bytes) {
		int DataSum = 0;
		for (int i = 0; i < 15; i++) {
			DataSum += bytes[i];
		}
		return (byte) (DataSum & 0xFF);
	}

	/**
	 * Builds the incoming-call alert. Byte 1 is 0 when alarmMode is 1; otherwise it is 4 for mode
	 * 5 and 5 for any other mode. Mode 7 sends a contact name or number encoded by Tools. Other
	 * modes copy getNameValue's bytes from index 2, capped at 12 because orderLength stays 0.
	 */
	public static byte[] phoneAlarm(int modeID, int alarmMode, String number,
			Context context) {
		int dataLength = 16;
		byte[] nameValue = null;
		int orderLength = 0;
		byte[] valueBytes = new byte[dataLength];
		valueBytes[0] = (byte) 0x4D;
		if (alarmMode == 1) {
			valueBytes[1] = (byte) 0x0;
		} else {
			if (modeID == 5) {
				valueBytes[1] = (byte) 0x4;
			} else {
				valueBytes[1] = (byte) 0x5;
			}
		}
		if (modeID == 7) {
			byte[] nameBytes = getNameValueJ080PLUS(number, context);
			int length = nameBytes.length;
			valueBytes[2] = (byte) length;
			// Encoded text longer than 12 bytes cannot fit between the length byte and the
			// checksum. So a packet of exactly length + 2 bytes is built, with the text from index
			// 2 and no checksum. For example, 20 bytes of name give a 22-byte packet.
			if (length > (12 - orderLength)) {
				valueBytes = new byte[length + 2];
				valueBytes[0] = (byte) 0x4D;
				valueBytes[1] = (byte) 0x0;
				System.arraycopy(nameBytes, 0, valueBytes, 2,
						nameBytes.length);
			} else {
				if (length != 0) {
					System.arraycopy(nameBytes, 0, valueBytes, 3,
							nameBytes.length);
				}
				// Short text occupies bytes 3 to 14, so the checksum is computed only after the
				// copy.
				valueBytes[15] = getCrcValue(valueBytes);
			}

		} else {
			if ((nameValue = getNameValue(number, context)).length != 0) {
				System.arraycopy(
						nameValue,
						0,
						valueBytes,
						2,
						nameValue.length > (12 - orderLength) ? (12 - orderLength)
								: nameValue.length);
			}
			valueBytes[15] = getCrcValue(valueBytes);
		}
		return valueBytes;
	}

	/**
	 * Returns 11 zero bytes when the number is null or empty. When no contact name is found, it
	 * returns Tools' encoding of the number instead.
	 */
	private static byte[] getNameValue(String number, Context context) {
		byte[] nameValue = new byte[11];
		if (!TextUtils.isEmpty(number)) {
			String name = Tools.getPeople(number, context);
			if (TextUtils.isEmpty(name)) {
				nameValue = Tools.getNumberValue(number);
			}
		}
		return nameValue;
	}

	/**
	 * Unlike getNameValue, a found contact name is encoded and returned in place of the number;
	 * only mode 7 packets call this.
	 */
	private static byte[] getNameValueJ080PLUS(String number, Context context) {
		byte[] nameValue = new byte[11];
		if (!TextUtils.isEmpty(number)) {
			String name = Tools.getPeople(number, context);
			if (TextUtils.isEmpty(name)) {
				nameValue = Tools.getNumberValue(number);
			} else {
				nameValue = Tools.getNameValue(name);
			}
		}
		return nameValue;
	}

	/**
	 * Builds the SMS alert. Byte 1 is 2 for modes 1 and 2 and 1 otherwise. Mode 7 encodes the
	 * sender text with the same short and long layouts as phoneAlarm, with byte 1 set to 1 in the
	 * long form. Other modes copy the whole getNameValue result from index 2, without the 12-byte
	 * cap used for calls.
	 */
	public static byte[] smsAlarm(int modeID, String number, String from,
			Context context) {
		int orderLength = 0;
		int dataLength = 16;
		byte[] nameValue;
		byte[] valueBytes = new byte[dataLength];
		valueBytes[0] = (byte) 0x4D;
		if (modeID == 1 || modeID == 2) {
			valueBytes[1] = (byte) 0x2;
		} else {
			valueBytes[1] = (byte) 0x1;
		}
		if (modeID == 7) {
			nameValue = Tools.getNameValue(from);
			valueBytes[2] = (byte) nameValue.length;
			if (nameValue.length > (12 - orderLength)) {
				valueBytes = new byte[nameValue.length + 2];
				valueBytes[0] = (byte) 0x4D;
				valueBytes[1] = (byte) 0x1;
				System.arraycopy(nameValue, 0, valueBytes, 2,
						nameValue.length);
			} else {
				if (nameValue.length != 0) {
					System.arraycopy(nameValue, 0, valueBytes, 3,
							nameValue.length);
				}
				valueBytes[15] = getCrcValue(valueBytes);
			}
		} else {
			if ((nameValue = getNameValue(number, context)).length != 0) {
				System.arraycopy(nameValue, 0, valueBytes, 2,
						nameValue.length);
			}
			valueBytes[15] = getCrcValue(valueBytes);
		}
		return valueBytes;
	}

	/**
	 * Byte 1 comes from getNotifyTitle. Mode 7 encodes content through Tools and follows the short
	 * or long layout of phoneAlarm. In the long form, byte 1 is 2 for QQ and 3 for any other type.
	 * Other modes copy up to 12 characters, as the String overload does.
	 */
	public static byte[] NotifyData(int modeId, int type, String content) {
		int dataLength = 16;
		byte[] nameValue = null;
		int orderLength = 0;
		byte[] valueBytes = new byte[dataLength];
		valueBytes[0] = (byte) 0x4D;
		valueBytes[1] = getNotifyTitle(modeId, type);
		if (modeId == 7) {
			nameValue = Tools.getNameValue(content);
			valueBytes[2] = (byte) nameValue.length;
			if (nameValue.length > (12 - orderLength)) {
				valueBytes = new byte[nameValue.length + 2];
				valueBytes[0] = (byte) 0x4D;
				if (type == QQ_NOTIFY) {
					valueBytes[1] = (byte) 0x2;
				} else {
					valueBytes[1] = (byte) 0x3;
				}
				System.arraycopy(nameValue, 0, valueBytes, 2,
						nameValue.length);
			} else {
				if (nameValue.length != 0) {
					System.arraycopy(nameValue, 0, valueBytes, 3,
							nameValue.length);
				}
				valueBytes[15] = getCrcValue(valueBytes);
			}
		} else {
			if (!TextUtils.isEmpty(content)) {
				int nameLength = content.length() > 12 ? 12 : content.length();
				valueBytes[2] = (byte) nameLength;
				for (int i = 0; i < nameLength; i++) {
					valueBytes[i + 3] = (byte) (content.charAt(i));
				}
			}
			valueBytes[15] = getCrcValue(valueBytes);
		}
		return valueBytes;
	}

	/**
	 * For QQ, modes 0 to 4 and 7 give 2 and mode 5 gives 5. For WeChat, modes 0, 3, 4 and 7 give
	 * 3, modes 1 and 2 give 2, and mode 5 gives 6. Any other mode, such as 6, or any other type
	 * returns 0.
	 */
	private static byte getNotifyTitle(int modeID, int type) {
		byte title = 0;
		if (type == QQ_NOTIFY) {
			switch (modeID) {
			case 0:
				title = (byte) 2;
				break;
			case 1:
				title = (byte) 2;
				break;
			case 2:
				title = (byte) 2;
				break;
			case 3:
				title = (byte) 2;
				break;
			case 4:
				title = (byte) 2;
				break;
			case 5:
				title = (byte) 5;
				break;
			case 7:
				title = (byte) 2;
			}
		} else if (type == WECHART_NOTIFY) {
			switch (modeID) {
			case 0:
				title = (byte) 3;
				break;
			case 1:
				title = (byte) 2;
				break;
			case 2:
				title = (byte) 2;
				break;
			case 3:
				title = (byte) 3;
				break;
			case 4:
				title = (byte) 3;
				break;
			case 5:
				title = (byte) 6;
				break;
			case 7:
				title = (byte) 3;
			}
		}
		return title;
	}

	// 闹钟数据
	public static byte[] clockData(Clock clock, boolean swithOn) {
		// Opcode 0x23. The clock id is sent zero-based, so clock 1 uses slot 0. The time string
		// must hold hours at index 0 and minutes at index 3, and each two-digit part is
		// BCD-encoded through Tools.getBcd.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x23;
		valueBytes[1] = (byte) (clock.getId() - 1);
		if (swithOn) {
			valueBytes[2] = 1;
		} else {
			valueBytes[2] = 0;
		}
		String time = clock.getTime();
		String day = clock.getDay();
		valueBytes[3] = (byte) Tools.getBcd(time.substring(0, 2));

		valueBytes[4] = (byte) Tools.getBcd(time.substring(3, 5));

		// Bytes 5 to 11 flag days 0 to 6: each is 1 when that digit appears anywhere in the day
		// string, so "135" sets bytes 6, 8 and 10.
		if (day.contains("0")) {
			valueBytes[5] = 1;
		} else {
			valueBytes[5] = 0;
		}

		if (day.contains("1")) {
			valueBytes[6] = 1;
		} else {
			valueBytes[6] = 0;
		}

		if (day.contains("2")) {
			valueBytes[7] = 1;
		} else {
			valueBytes[7] = 0;
		}

		if (day.contains("3")) {
			valueBytes[8] = 1;
		} else {
			valueBytes[8] = 0;
		}

		if (day.contains("4")) {
			valueBytes[9] = 1;
		} else {
			valueBytes[9] = 0;
		}

		if (day.contains("5")) {
			valueBytes[10] = 1;
		} else {
			valueBytes[10] = 0;
		}

		if (day.contains("6")) {
			valueBytes[11] = 1;
		} else {
			valueBytes[11] = 0;
		}

		valueBytes[12] = 0;
		valueBytes[13] = 0;
		valueBytes[14] = 0;

		int dataSum = 0;
		for (int i = 0; i < 15; i++) {
			dataSum += valueBytes[i];
		}
		// Casting the int sum to byte keeps its low 8 bits, matching getCrcValue.
		valueBytes[15] = (byte) dataSum;
		return valueBytes;
	}

	/**
	 * Opcodes used by reStart and resetFactoryMode.
	 */
	public static final byte CMD_SET_RESSET = 0x2E;
	public static final byte ResetFactory= 0x12;
	
	
	

	/**
	 * Bytes 2 to 14 stay zero, so summing bytes 0 and 1 gives the full checksum. Example: day 3
	 * gives 0x07 + 3 = 0x0A.
	 */
	public static byte[] OneDayTotalData(int day) {
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x07;
		valueBytes[1] = (byte) day;
		valueBytes[15] = (byte) ((valueBytes[0] + valueBytes[1]));
		return valueBytes;
	}

	/**
	 * Same layout as OneDayTotalData, with opcode 0x43 instead.
	 */
	public static byte[] OneDayDetailData(int day) {
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x43;
		valueBytes[1] = (byte) day;
		valueBytes[15] = (byte) ((valueBytes[0] + valueBytes[1]));
		return valueBytes;
	}

	// 同步时间
	public static byte[] sendTime() {
		// Reads two-character fields at offsets 0, 3, 6, 9 and 12, plus the remainder from offset
		// 15, and BCD-encodes each into bytes 1 to 6. The formatted time string must keep those
		// offsets.
		byte[] valueBytes = new byte[16];
		String time = DateUtil.getformatTime();

		valueBytes[0] = 0x01;
		valueBytes[1] = (byte) Tools.getBcd(time.substring(0, 2));

		String minutes = time.substring(3, 5);
		valueBytes[2] = (byte) Tools.getBcd(minutes);

		String week = time.substring(6, 8);
		valueBytes[3] = (byte) Tools.getBcd(week);

		int month = Tools.getBcd(time.substring(9, 11));
		valueBytes[4] = (byte) month;

		int date = Tools.getBcd(time.substring(12, 14));
		valueBytes[5] = (byte) date;

		valueBytes[6] = (byte) Tools.getBcd(time.substring(15));

		// Adding into the byte itself wraps on overflow, which leaves the same low 8 bits as
		// summing in an int and masking.
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 检查固件升级
	public static byte[] checkNeedUpdate() {
		// Only the opcode is set, so the checksum equals 0x27.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x27;

		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 开启心率
	public static byte[] enableHeart(boolean isEnable, int unitType) {
		// Unit type 5 uses separate opcodes for on (0x69) and off (0x6A). Type 6 uses 0x19 with
		// byte 1 as the on flag. Any other type returns an all-zero packet.
		byte[] valueBytes = new byte[16];
		if (unitType == 5) {
			if (isEnable) {
				valueBytes[0] = 0x69;
			} else {
				valueBytes[0] = 0x6A;
			}
		} else if (unitType == 6) {
			valueBytes[0] = 0x19;
			if (isEnable)
				valueBytes[1] = 1;
		}
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 设置心率区间
	public static byte[] setHeartRange(int[] heartValues) {
		// Needs at least five values or it throws. Each value is sent as one byte at positions 2
		// to 6, after the flag 1 in byte 1.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x64;
		valueBytes[1] = 1;
		valueBytes[2] = (byte) heartValues[0];
		valueBytes[3] = (byte) heartValues[1];
		valueBytes[4] = (byte) heartValues[2];
		valueBytes[5] = (byte) heartValues[3];
		valueBytes[6] = (byte) heartValues[4];
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 获取心率区间
	public static byte[] getHeartRange() {
		// Uses the same opcode as setHeartRange but leaves byte 1 at 0, so the checksum is 0x64.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x64;
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 设置最大心率
	public static byte[] setMaxHeart(int value) {
		// Byte 1 is 1 here, while getMaxHeart uses the same opcode with byte 1 left at 0.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x68;
		valueBytes[1] = 1;
		valueBytes[2] = (byte) value;
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 获取最大心率
	public static byte[] getMaxHeart() {
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x68;
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 设置静态心率
	public static byte[] setJingTaiHeart(int value) {
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x6C;
		valueBytes[1] = (byte) value;
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 获取静态心率
	public static byte[] getJingTaiHeart() {
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x6D;
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 获取历史心率
	public static byte[] getHeartHistory(int value) {
		// The value is cast to a single byte, so values above 255 wrap.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x6B;
		valueBytes[1] = (byte) value;
		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	public static byte[] getHeartPlusHistory(int value) {
		// Same shape as getHeartHistory, with opcode 0x2F and the checksum from getCrcValue.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x2F;
		valueBytes[1] = (byte) value;
		valueBytes[15] = getCrcValue(valueBytes);
		return valueBytes;
	}

	/** 获取基准心率 transfer data: 0x6D */
	public static byte[] getBaseHeartValue() {
		// Produces the same bytes as getJingTaiHeart: opcode 0x6D and checksum 0x6D.
		byte[] value = new byte[16];
		value[0] = 0x6D;
		value[value.length - 1] = getCrcValue(value);
		return value;
	}

	/** 设置基准心率 transfer data: 0x6C */
	public static byte[] setBaseHeartValue(int baseHeartMode) {
		// Produces the same bytes as setJingTaiHeart for the same argument.
		byte[] value = new byte[16];
		value[0] = 0x6C;
		value[1] = (byte) baseHeartMode;
		value[value.length - 1] = getCrcValue(value);
		return value;
	}

	/**
	 * Reads decimal digits as hex, which yields BCD: "23" becomes 0x23 (35). A string with a
	 * non-hex character throws NumberFormatException.
	 */
	public static int getBcd(String scrValue) {
		return Integer.parseInt(scrValue, 16);
	}

	public static byte[] setActivityAlarm(int[] value) {
		// Needs seven values. The first four are BCD-encoded (8 becomes 0x08, 30 becomes 0x30),
		// the next two are sent as raw bytes, and the last is split across two bytes.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x25;
		valueBytes[1] = (byte) getBcd(value[0] + "");
		valueBytes[2] = (byte) getBcd(value[1] + "");
		valueBytes[3] = (byte) getBcd(value[2] + "");
		valueBytes[4] = (byte) getBcd(value[3] + "");
		valueBytes[5] = (byte) value[4];
		valueBytes[6] = (byte) value[5];

		// value[6] sent as two bytes, low byte first
		valueBytes[7] = (byte) (value[6] & 0xff);
		// Example: 300 (0x012C) puts 0x2C in byte 7 and 0x01 here.
		valueBytes[8] = (byte) ((value[6] >> 8) & 0xff);

		for (int i = 0; i < 15; i++) {
			valueBytes[15] += valueBytes[i];
		}
		return valueBytes;
	}

	// 开始实时计步
	public static byte[] startRealTimeMeterMode() {
		// Every byte after the opcode 0x09 is zero, so the fixed checksum 9 equals the computed
		// sum.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x09;
		valueBytes[15] = 9;
		return valueBytes;
	}

	public static byte[] enableSleep(int value) {
		// Only bytes 0 and 1 are added because the rest stay zero; value 1 gives 0x63.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = 0x62;
		valueBytes[1] = (byte) value;
		valueBytes[15] = (byte) (valueBytes[0] + valueBytes[1]);
		return valueBytes;
	}

	// 读取历史天数
	public static int getSendDate(ArrayList<String> saveTime) {
		// Returns 29 when nothing is saved. Otherwise it counts whole days from midnight of the
		// last saved "yy-MM-dd" date to now, clamped to 0..29, so yesterday's date gives 1 at any
		// hour today. A parse failure is caught and leaves 0.
		int days = 0;
		if (saveTime.size() == 0) {
			days = 29;
		} else {
			SimpleDateFormat sd = new SimpleDateFormat("yy-MM-dd");
			String lastTime = saveTime.get(saveTime.size() - 1);
			try {
				long lasttiemByTime = sd.parse(lastTime).getTime();
				long time = System.currentTimeMillis();
				long l = (time - lasttiemByTime) / (1000 * 60 * 60 * 24);
				if (l > 29) {
					l = 29;
				} else if (l < 0) {
					l = 0;
				}
				days = (int) l;
			} catch (Exception e) {
			}
		}
		return days;
	}

	// 设置个人信息
	public static byte[] setPersonalInformation(boolean isMale, int age,
			int height, int weight, float swingWidth) {
		// Each value is cast to one byte, so 175 goes out as 0xAF, and the float swing width loses
		// its fraction.
		byte[] value = new byte[16];
		value[0] = 2;
		value[1] = (byte) (isMale ? 1 : 0);
		value[2] = (byte) age;
		value[3] = (byte) (height);
		value[4] = (byte) weight;
		value[5] = (byte) swingWidth;
		int s = 0;
		for (int i = 0; i < 15; i++) {
			s += value[i];
		}
		value[15] = (byte) s;
		return value;
	}

	// 获取个人信息
	public static byte[] getPersonalInformation() {
		byte[] value = new byte[16];
		value[0] = 0x42;
		value[value.length - 1] = getCrcValue(value);
		return value;
	}

	public static byte[] resetFactoryMode() {
		// Only the opcode is set, so the checksum equals it; reStart below builds the same shape
		// with CMD_SET_RESSET.
		byte[] valueBytes = new byte[16];
		valueBytes[0] = ResetFactory;
		int dataSum = 0;
		for (int i = 0; i < 15; i++) {
			dataSum += valueBytes[i];
		}
		valueBytes[15] = (byte) dataSum;
		return valueBytes;
	}
	public static byte[] reStart() {
		byte[] valueBytes = new byte[16];
		valueBytes[0] = CMD_SET_RESSET;
		int dataSum = 0;
		for (int i = 0; i < 15; i++) {
			dataSum += valueBytes[i];
		}
		valueBytes[15] = (byte) dataSum;
		return valueBytes;
	}

	public static byte[] b018PlusRealHeart() {
		// Opcode 0x2C with 1 in byte 1, giving checksum 0x2D.
		byte[] value = new byte[16];
		value[0] = 0x2C;
		value[1] = 0x01;
		value[value.length - 1] = getCrcValue(value);
		return value;

	}
}
