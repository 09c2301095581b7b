/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor. Its setters commit
 * each write synchronously, and its getters return false, null or 0 for missing keys.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefenceUtils {
	
	private SharedPreferences sp;

	/**
	 * 构造函数，里面有两个参数：
	 * 1、上下文
	 * 2、sharePreference名字
	 */
	public SharePrefenceUtils(Context context,String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public void setSpBoolean(String value,boolean isValue) {
		// commit blocks until the value is written, so each setter does storage work on the
		// calling thread.
		sp.edit().putBoolean(value,isValue).commit();
	}
	
	public boolean getSpBoolean(String value) {
		return sp.getBoolean(value, false);
	}
	
	public void setSpString(String spName,String value) {
		sp.edit().putString(spName, value).commit();
	}
	
	public String getSpString(String value) {
		return sp.getString(value, null);
	}
	
	public void setSpInteger(String value,int number) {
		sp.edit().putInt(value, number).commit();
	}
	
	public int getSpInteger(String number) {
		return sp.getInt(number, 0);
	}

}
