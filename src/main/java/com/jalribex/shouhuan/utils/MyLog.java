/*
 * Writes info and error messages to the Android log under one shared tag.
 */
package com.jalribex.shouhuan.utils;

import android.util.Log;

public class MyLog {
	private static final String TAG = "shouhuan";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
