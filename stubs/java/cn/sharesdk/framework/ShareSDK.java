// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK (sign-in and share through QQ, QZone, WeChat, Moments and Weibo): no outside service.
 * Platforms are made on demand and kept for the process; sign-in and share complete on the main thread
 * through the listener set on the platform (see Platform).
 */
public class ShareSDK {

	/** Base of the avatar URL a sign-in gives (the server replacement): the user icon is userIconBaseUrl + "avatar.png". */
	public static String userIconBaseUrl = "http://127.0.0.1:8090/";

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up: platforms are made on demand by getPlatform. */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
