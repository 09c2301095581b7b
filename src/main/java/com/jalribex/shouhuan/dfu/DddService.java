/*
 * Runs Nordic DFU firmware updates, pointing the progress notification at NotificationActivity.
 */
package com.jalribex.shouhuan.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DddService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}

}
