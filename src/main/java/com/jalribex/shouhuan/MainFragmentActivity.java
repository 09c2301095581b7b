/*
 * Builds the sliding-menu main screen. Each menu tap sets type, restyles the buttons and runs one
 * fragment transaction that hides every existing fragment and then shows or adds the chosen one in
 * home_framelayout. The home slot depends on the device type stored in shared preferences, so
 * onResume drops the J087 home fragment once that stored type has moved away from it. onResume
 * also refreshes the menu avatar and name. Back returns to home from any other screen and, on
 * home, needs a second press within two seconds to leave.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.dfu.OtaActivity;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

/**
 * Hosts the main screens as fragments in one container and switches them from the sliding menu;
 * type picks the screen (0 home, 1 plan, 2 history, 3 user info, 4 OTA); the heart entry opens
 * HeartFragment, an activity of its own.
 */
public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {
	public static int width;
	private SlidingMenu slidingMenu;
	private MyCicleView headView;
	private ImageView iv_head;
	private TextView tv_name;
	private LinearLayout menu;
	private OtaActivity ota;
	private HomeActivity homeActivity;
	private SportPlanActivity sportPlanActivity;
	private HistoryActivity historyActivity;
	private HeartFragment heartFragment;
	private UserinfoActivity userActivity;
	private Frangmentj087 frangmentj087;
	/**
	 * Static, so it points at the manager of the most recently created instance and is reassigned
	 * in every initView.
	 */
	public static FragmentManager fragmentManager;
	private Button bt_home, bt_plan, bt_history, bt_setting, bt_about,
			bt_heart;
	/**
	 * Selected screen, 0 to 4 as set by onClick; it starts at 0, so the first transaction in
	 * initView shows the home slot.
	 */
	private int type;
	private String spName = "jstyle_userinfo";
	private String spUserName = "userinfo_name";
	private String isFirst = "isFirstNew";
	/**
	 * Key of the integer device type in the preferences file; the DEVICE_* values below are
	 * compared against what is stored there.
	 */
	private String DEVICE_TYPE = "device_type";
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;
	/**
	 * Device type that was current when the home slot was last built; removeLastFrangment compares
	 * it with the stored type to spot a change.
	 */
	private int lastFragment = DEVICE_J055;
	private BraceletDevice device;
	boolean isExit = false;
	/**
	 * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
	 * always show the prompt.
	 */
	private long downMills;
	private SharePrefenceUtils spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide);
		spUtil = new SharePrefenceUtils(this, spName);
		boolean b = spUtil.getSpBoolean(isFirst);
		// Marks in the preferences that the app has been opened at least once; nothing else is
		// done on first launch here.
		if (!b) {
			spUtil.setSpBoolean(isFirst, true);
		}
		initView();

	}

	/**
	 * Views must be looked up after setContentView, and the fragment fields must be restored from
	 * their tags before startTransaction so that hideFragment sees them.
	 */
	private void initView() {
		fragmentManager = getSupportFragmentManager();
		// After a recreation the restored fragments are taken up again by their tags, so no second
		// copy is added.
		homeActivity = (HomeActivity) fragmentManager.findFragmentByTag("home");
		frangmentj087 = (Frangmentj087) fragmentManager.findFragmentByTag("j087");
		sportPlanActivity = (SportPlanActivity) fragmentManager.findFragmentByTag("plan");
		historyActivity = (HistoryActivity) fragmentManager.findFragmentByTag("history");
		userActivity = (UserinfoActivity) fragmentManager.findFragmentByTag("user");
		ota = (OtaActivity) fragmentManager.findFragmentByTag("ota");
		String name = spUtil.getSpString(spUserName);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		startTransaction(transaction);
		bt_home = (Button) findViewById(R.id.button_menu_home);
		bt_home.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		bt_plan.setOnClickListener(this);
		bt_history = (Button) findViewById(R.id.button_menu_track);
		bt_history.setOnClickListener(this);
		bt_setting = (Button) findViewById(R.id.button_menu_usersetting);
		bt_setting.setOnClickListener(this);
		bt_about = (Button) findViewById(R.id.button_menu_ota);
		bt_about.setOnClickListener(this);
		bt_heart = (Button) findViewById(R.id.button_menu_heart);
		bt_heart.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
		tv_name = (TextView) findViewById(R.id.textView_menu_name);
		tv_name.setText(name);
		menu = (LinearLayout) findViewById(R.id.include);
		iv_head = (ImageView) findViewById(R.id.imageView_menu_head);
		// From API 19 the menu's status_view is given the status bar's height and left invisible,
		// so it only reserves that space at the top of the menu.
		if (Build.VERSION.SDK_INT >= 19) {
			int height = ScreenUtils.getStatusHeight(this);
			TextView status_view = (TextView) menu
					.findViewById(R.id.status_view_menu);
			status_view.setHeight(height);
			status_view.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Falls back to the bundled head image when no saved one exists and to the name "Jstyle" when
	 * none is stored. It also asks the user info fragment, if it was created, to reload its own
	 * head image so both views match.
	 */
	private void setHeadView() {
		Bitmap bm = ImageUtils.findHeadBitmap(this);
		if (null == bm) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.jstyle_head);
		}
		if (null != userActivity) {
			userActivity.changeHeadView();
		}
		headView = new MyCicleView(bm);
		iv_head.setImageDrawable(headView);
		String name = spUtil.getSpString(spUserName);
		if (TextUtils.isEmpty(name)) {
			name = "Jstyle";
		}
		tv_name.setText(name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setHeadView();
		// Runs on every return to this screen, so a device type chosen elsewhere takes effect
		// before the home slot is shown again.
		removeLastFrangment();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void showHeartMenu() {
		// Only device type 5 (B018) shows the heart entry; any other stored value, including an
		// unset one, hides it.
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		if (deviceType == DEVICE_B018) {
			bt_heart.setVisibility(View.VISIBLE);
		} else {
			bt_heart.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the stored type differs from lastFragment and lastFragment is J087, that is,
	 * J087 was shown and a different device is now stored. Example: lastFragment 4, stored 1, so
	 * the J087 fragment is removed and its field cleared, and the next home switch adds
	 * HomeActivity instead.
	 */
	private void removeLastFrangment() {
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		if (deviceType == lastFragment) {
			return;
		}
		if (lastFragment != DEVICE_J087) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (lastFragment == DEVICE_J064 || lastFragment == DEVICE_J080
				|| lastFragment == DEVICE_J055) {
			if (null != homeActivity) {
				transaction.remove(homeActivity);
				homeActivity = null;
			}
		}
		else if (lastFragment == DEVICE_J087 && frangmentj087 != null) {
			transaction.remove(frangmentj087);
			frangmentj087 = null;
		}
		// Allows the commit even after the state has been saved, which would otherwise throw here
		// in onResume.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Menu buttons react only while the menu is open, so taps that reach them while it is
		// closed are ignored.
		if (!slidingMenu.isOpen) {
			return;
		}
		switch (v.getId()) {
		case R.id.button_menu_home:
			type = 0;
			break;
		case R.id.button_menu_plan:
			type = 1;
			break;
		case R.id.button_menu_heart:
			// Heart opens a separate activity and returns early, so type, the highlighted button
			// and the shown fragment stay as they were.
			startActivity(new Intent(this, HeartFragment.class));
			slidingMenu.toggle();
			return;
		case R.id.button_menu_track:
			type = 2;
			break;
		case R.id.button_menu_usersetting:
			type = 3;
			break;
		case R.id.button_menu_ota:
			type = 4;
			break;

		default:
			break;
		}
		// Button highlight is updated first, then a fresh transaction switches the content and the
		// menu is closed.
		showSelector();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		startTransaction(transaction);
		slidingMenu.toggle();
	}

	private void showSelector() {
		// Clears every button's background to transparent, then gives only the button matching
		// type the selector drawable.
		bt_about.setBackgroundColor(0);
		bt_heart.setBackgroundColor(0);
		bt_history.setBackgroundColor(0);
		bt_home.setBackgroundColor(0);
		bt_plan.setBackgroundColor(0);
		bt_setting.setBackgroundColor(0);
		switch (type) {
		case 0:
			bt_home.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 1:
			bt_plan.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 2:
			bt_history.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 3:
			bt_setting.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 4:
			bt_about.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 5:
			bt_heart.setBackgroundResource(R.drawable.menu_selector);
		default:
			break;
		}
	}

	/**
	 * Removes the generic home fragment in a separate committed transaction; the homeActivity
	 * field keeps its reference.
	 */
	public void removeFrangment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (null != homeActivity) {
			transaction.remove(homeActivity);
		}
		transaction.commit();
	}

	/**
	 * Hides every fragment that exists, then shows or adds the one for type. Each fragment is
	 * created at most once and later reused, so its state survives switching.
	 */
	private void startTransaction(FragmentTransaction transaction) {
		hideFragment(transaction);
		switch (type) {
		case 0:
			showHomeFrangment(transaction);
			break;
		case 1:
			if (sportPlanActivity == null) {
				sportPlanActivity = new SportPlanActivity();
				transaction.add(R.id.home_framelayout, sportPlanActivity, "plan");
			} else {
				transaction.show(sportPlanActivity);
			}
			break;
		case 2:
			if (historyActivity == null) {
				historyActivity = new HistoryActivity();
				transaction.add(R.id.home_framelayout, historyActivity, "history");
			} else {
				transaction.show(historyActivity);
			}
			break;
		case 3:
			if (userActivity == null) {
				userActivity = new UserinfoActivity();
				transaction.add(R.id.home_framelayout, userActivity, "user");
			} else {
				transaction.show(userActivity);
			}
			break;
		case 4:
			if (ota == null) {
				ota = new OtaActivity();
				transaction.add(R.id.home_framelayout, ota, "ota");
			} else {
				transaction.show(ota);
			}
		default:
			break;
		}
		// Plain commit, so it throws if called after the activity state has been saved.
		transaction.commit();

	}

	/**
	 * A stored device type of 4 (J087) puts Frangmentj087 in the home slot; every other value,
	 * including an unset one, uses HomeActivity. Both are tagged so initView can find them again
	 * after a recreation.
	 */
	private void showHomeFrangment(FragmentTransaction transaction) {
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		if (deviceType == DEVICE_J087) {
			if (frangmentj087 == null) {
				frangmentj087 = new Frangmentj087();
				transaction.add(R.id.home_framelayout, frangmentj087, "j087");
			} else {
				transaction.show(frangmentj087);
			}
		} else {
			if (homeActivity == null) {
				homeActivity = new HomeActivity();
				transaction.add(R.id.home_framelayout, homeActivity, "home");
			} else {
				transaction.show(homeActivity);
			}
		}
		// Recorded on every home switch so removeLastFrangment can later tell whether the stored
		// device changed.
		lastFragment = deviceType;
	}

	/**
	 * Only adds hide operations to the caller's transaction; nothing is committed here.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (homeActivity != null) {
			transaction.hide(homeActivity);
		}
		if (sportPlanActivity != null) {
			transaction.hide(sportPlanActivity);
		}
		if (historyActivity != null) {
			transaction.hide(historyActivity);
		}
		if (userActivity != null) {
			transaction.hide(userActivity);
		}
		if (ota != null) {
			transaction.hide(ota);
		}
		if (frangmentj087 != null) {
			transaction.hide(frangmentj087);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// From any non-home screen, back switches to home instead of leaving.
			if (type != 0) {
				type = 0;
				startTransaction(transaction);
				showSelector();
			} else {
				isExit = true;
				// Example: a press at 10000 ms shows the prompt and stores 10000; a press at 11500
				// ms is 1500 ms later, not over 2000, so the default handling runs and the
				// activity closes.
				if (System.currentTimeMillis() - downMills > 2000) {
					downMills = System.currentTimeMillis();
					Toast.makeText(MainFragmentActivity.this, "再按一次退出应用", 0)
							.show();
				} else {
					flag = super.onKeyDown(keyCode, event);
				}

			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
