package com.jalribex.shouhuan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.jalribex.shouhuan.entity.SportData;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Tools {
	/** 正在选择设备: the home screens ignore the band's broadcasts while the bind screen is open. */
	public static boolean isChoice;
	/** 设备刚更换: the home screen sets the time on its next resume. */
	public static boolean isChanged;
	/** 手指在开关上: the sliding menu does not drag while this is set. */
	public static boolean NeedMove;
	public static int requestCode_setplan = 100;

	/** The local name (AD type 0x09, else 0x08) of an LE advertising record; null when absent. */
	public static String decodeDeviceName(byte[] scanRecord) {
		String shortName = null;
		int i = 0;
		while (i < scanRecord.length - 1) {
			int length = scanRecord[i] & 0xff;
			if (length == 0 || i + 1 + length > scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			String name = new String(scanRecord, i + 2, length - 1, Charset.forName("UTF-8"));
			if (type == 0x09) {
				return name;
			}
			if (type == 0x08) {
				shortName = name;
			}
			i += length + 1;
		}
		return shortName;
	}

	/** Hex dump for the log; null gives "". */
	public static String byte2Hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				sb.append(String.format("%02X ", b & 0xff));
			}
		}
		return sb.toString().trim();
	}

	/** The digits read as hex, so "12" gives 0x12. */
	public static int getBcd(String value) {
		return Integer.parseInt(value, 16);
	}

	/** The contact name for a phone number, null when there is none. */
	public static String getPeople(String number, Context context) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		String name = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/** The number as ASCII, at most 12 bytes (the room in an alert frame). */
	public static byte[] getNumberValue(String number) {
		byte[] bytes = number.getBytes(Charset.forName("US-ASCII"));
		if (bytes.length > 12) {
			byte[] cut = new byte[12];
			System.arraycopy(bytes, 0, cut, 0, 12);
			bytes = cut;
		}
		return bytes;
	}

	/** A name or text as UTF-8 for the bands that show it (mode 7). */
	public static byte[] getNameValue(String text) {
		return text.getBytes(Charset.forName("UTF-8"));
	}

	/** The alert frame for an incoming call (kind 0) or an SMS (kind 1) from number. */
	public static byte[] getSendMessageValue(int kind, int deviceType, String number,
			Context context) {
		if (kind == 0) {
			return SendData.phoneAlarm(deviceType, TelephonyManager.CALL_STATE_RINGING, number,
					context);
		}
		return SendData.smsAlarm(deviceType, number, number, context);
	}

	/** Rounded half up to scale decimals. */
	public static BigDecimal getBigDecimal(float value, int scale) {
		return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/** Seconds as "HH:mm". */
	public static String sec2Time(int seconds) {
		int minutes = seconds / 60;
		return DateUtil.getFormateTime(minutes / 60) + ":" + DateUtil.getFormateTime(minutes % 60);
	}

	/** Sorts the records by time bucket, earliest first. */
	public static void ListViewSort(ArrayList<SportData> datas) {
		Collections.sort(datas, new Comparator<SportData>() {
			@Override
			public int compare(SportData lhs, SportData rhs) {
				return lhs.getTime_bucket().compareTo(rhs.getTime_bucket());
			}
		});
	}

	/** Sorts the entries (date + "n" + "HH:mm:ss"), earliest first. */
	public static void HeartListViewSort(ArrayList<String> datas) {
		Collections.sort(datas);
	}

	/** The names (weeks[0..6]) of the weekday digits in day, joined by spaces. */
	public static String getWeekText(String day, String[] weeks) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (day.contains(String.valueOf(i))) {
				sb.append(weeks[i]).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/** "HH:mm". */
	public static String getPickerTime(int hour, int min) {
		return DateUtil.getFormateTime(hour) + ":" + DateUtil.getFormateTime(min);
	}
}
