// Stand-in for JPush (push service), which is not served: gives a registration id kept per install.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for JPush (push service): no outside service. The registration id is made once per install
 * and kept in the preferences file "jpush_stand_in".
 */
public class JPushInterface {

	private static boolean debug;

	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (debug) {
			Log.d("JPush", "registration id " + id);
		}
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
