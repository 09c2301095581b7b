package com.jalribex.shouhuan.account;

import java.io.File;

import org.junit.After;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.utils.ImageUtils;

/** Base of the account tests: typing and tapping as a user does, and the menu's pages. */
public abstract class AccountCase extends AppTest {
	protected MainFragmentActivity main;

	/** The head pictures would stay on the shared external storage, and later tests would show them. */
	@After
	public void removeHeads() {
		new File(ImageUtils.tempUri.getPath()).delete();
		new File(ImageUtils.socliaFilePath).delete();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The screen the activity started last (null when none). */
	protected Intent next(Activity activity) {
		return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a view of a page of the main screen; returns the screen it starts (null when none). */
	protected Intent tap(View page, int id) {
		page.findViewById(id).performClick();
		idle();
		return next(main);
	}

	/** The main screen, its menu opened and the button tapped: the page it shows. */
	protected View menu(int button) {
		main = start(MainFragmentActivity.class);
		((SlidingMenu) main.findViewById(R.id.slidingmenu)).toggle();
		idleFor(1000);
		main.findViewById(button).performClick();
		idleFor(1000);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.home_framelayout && f.isVisible()) {
				return f.getView();
			}
		}
		return null;
	}
}
