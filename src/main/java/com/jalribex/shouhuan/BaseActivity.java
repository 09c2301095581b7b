/*
 * Subclasses get the translucent status bar only if their onCreate calls super.onCreate; on older
 * releases the window is left as it is.
 */
package com.jalribex.shouhuan;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * 所有界面的基类：从API 19起状态栏透明，由MyTitleView和菜单里的status_view占住状态栏的高度。
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so the check keeps older
		// devices from using it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
