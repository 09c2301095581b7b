/*
 * Opened from the DFU notification, it finishes at once and shows nothing.
 */
package com.jalribex.shouhuan.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTaskRoot();

		finish();
	}

}
