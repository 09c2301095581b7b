// Stand-in for Bugly (crash reporting service), which is not served: logs uncaught crashes.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Bugly's crash reporting: no outside service. initCrashReport installs, once, an uncaught
 * exception handler that logs the crash under the app id and then hands it to the handler that was there.
 */
public class CrashReport {

	private static boolean installed;

	public static synchronized void initCrashReport(Context context, final String appId, boolean debug) {
		if (installed) {
			return;
		}
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e("CrashReport", "crash in " + thread.getName() + " (" + appId + ")", e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
