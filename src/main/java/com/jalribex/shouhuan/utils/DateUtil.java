package com.jalribex.shouhuan.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. A day is "yy-MM-dd" (the database's date column), a time bucket "HH:mm", a heart
 * reading time "HH:mm:ss". Weeks run Monday to Sunday.
 */
public class DateUtil {
	private static final String DAY_FORMAT = "yy-MM-dd";

	public static String getformatDay(Date date) {
		return new SimpleDateFormat(DAY_FORMAT).format(date);
	}

	/** Now as "yy-MM-dd HH:mm:ss", the fields SendData.sendTime sends as BCD. */
	public static String getformatTime() {
		return new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	private static String addDays(String day, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(DAY_FORMAT, day));
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return getformatDay(calendar.getTime());
	}

	public static String getNextDay(String day) {
		return addDays(day, 1);
	}

	public static String getYesterday(String day) {
		return addDays(day, -1);
	}

	/** Midnight of the day in ms. */
	public static long getDateLong(String day) {
		return parse(DAY_FORMAT, day).getTime();
	}

	/** "HH:mm" as a Date, for comparing time buckets. */
	public static Date getTimeDate(String time) {
		return parse("HH:mm", time);
	}

	/** Record slot 0..95 of the day, 15 minutes each, as "HH:mm". */
	public static String timeBucket(byte slot) {
		int minutes = (slot & 0xff) * 15;
		return getFormateTime(minutes / 60) + ":" + getFormateTime(minutes % 60);
	}

	/** "HH:mm:ss" as the number of 10-second units since midnight. */
	public static int get10Scount(String time) {
		String[] parts = time.split(":");
		int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
				+ Integer.parseInt(parts[2]);
		return seconds / 10;
	}

	/** Inverse of get10Scount. */
	public static String getCountTime(int count) {
		int seconds = count * 10;
		return getFormateTime(seconds / 3600) + ":" + getFormateTime(seconds / 60 % 60) + ":"
				+ getFormateTime(seconds % 60);
	}

	/** Age in years of someone born in the given year. */
	public static int getBetweenYear(String year) {
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
	}

	/** Two digits, zero padded. */
	public static String getFormateTime(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** Whether the "yyyy-MM-dd" day is later than today. */
	public static boolean isAfterDay(String day) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return day.compareTo(today) > 0;
	}

	/** First time of the hourly reminder: the next full hour. */
	public static long getAlarmTime(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return calendar.getTimeInMillis();
	}

	/** Days from Monday (0) of the week holding the calendar's day. */
	private static int daysFromMonday(Calendar calendar) {
		return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/** Monday to Sunday of the week, then the next Monday: eight days. */
	private static String[] weekFrom(Calendar monday) {
		String[] dates = new String[8];
		for (int i = 0; i < dates.length; i++) {
			dates[i] = getformatDay(monday.getTime());
			monday.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/** The week that is weeks weeks from this one (0 = this week). */
	public static String[] getTodayWeek(int weeks) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, weeks * 7 - daysFromMonday(calendar));
		return weekFrom(calendar);
	}

	/** The week before (direction 0) or after (1) the week holding day. */
	public static String[] getNextWeek(String day, int direction) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(DAY_FORMAT, day));
		calendar.add(Calendar.DAY_OF_MONTH, (direction == 0 ? -7 : 7) - daysFromMonday(calendar));
		return weekFrom(calendar);
	}

	/** Today's day of the week, Monday 1 to Sunday 7. */
	public static int getNextDayOfWeek() {
		return daysFromMonday(Calendar.getInstance()) + 1;
	}

	/** A duration in minutes as text, e.g. " 1h15min". */
	public static String getSleepTime(int minutes) {
		return " " + (minutes >= 60 ? minutes / 60 + "h" : "") + minutes % 60 + "min";
	}

	/** The time from the previous bucket to this one ("HH:mm" each), as getSleepTime text. */
	public static String getPeroidTime(String bucket, String previous) {
		int minutes = minutesOf(bucket) - minutesOf(previous);
		if (minutes < 0) {
			minutes += 24 * 60;
		}
		return getSleepTime(minutes);
	}

	private static int minutesOf(String bucket) {
		String[] parts = bucket.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}
}
