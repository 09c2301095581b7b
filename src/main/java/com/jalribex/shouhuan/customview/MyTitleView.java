/*
 * Builds a title bar from the titleview layout, with styled attributes choosing the text colour,
 * background, button texts and title, and whether the status-bar spacer and logo show. Clicks on
 * the left and right buttons go to listeners supplied by the caller; when no left listener is set,
 * the left button finishes the host Activity. A login area reads the saved user name from shared
 * preferences. showLoginStatus switches that area between login/register buttons and a name tag
 * that opens the user icon screen.
 */
package com.jalribex.shouhuan.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.RegisterActivity;
import com.jalribex.shouhuan.UserIconActivity;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class MyTitleView extends LinearLayout implements OnClickListener {

	private TextView tvtitle;
	private Button bt_left;
	private Button bt_right;
	private ImageView imageView;
	private RelativeLayout layout;
	private int textColor;
	private int backgroundColor;
	private Drawable drawable;
	private Drawable mdrawable;
	private Context context;
	private String sLeft;
	private String sRight;
	private String sTitle;
	private LinearLayout ll_head;
	private boolean isShow;
	private LinearLayout ll_toHeadIcon;
	private Button bt_logout;
	private LinearLayout ll_signandlogin;
	// 标签颜色，登录名
	private TextView tv_name;
	private String spName = "jstyle_userinfo";
	private String loginType = "login_type";
	private String spUserName = "userinfo_name";
	private SharePrefenceUtils spUtils;
	private boolean showLogo;

	private TitleLeftOnclikListener leftOnclikListener;
	private TitleRightOnclikListener rightOnclikListener;

	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are read by index into R.styleable.MyTitleView. Missing text entries stay
		// null, the text colour defaults to white and the background colour defaults to 0, which
		// is fully transparent.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView);
		textColor = array.getColor(0, Color.WHITE);
		backgroundColor = array.getColor(2, 0x0000);
		mdrawable = array.getDrawable(8);
		sLeft = array.getString(3);
		sRight = array.getString(5);
		sTitle = array.getString(4);
		isShow = array.getBoolean(6, false);
		showLogo = array.getBoolean(7, false);
		array.recycle();
		init(context);
	}

	private void init(Context context) {
		spUtils = new SharePrefenceUtils(context, spName);
		LayoutInflater.from(context).inflate(R.layout.titleview, this);
		// On KitKat and later the spacer is sized to the status bar height. INVISIBLE rather than
		// GONE keeps that space reserved when isShow is false.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int height = ScreenUtils.getStatusHeight(context);
			TextView status_view = (TextView) findViewById(R.id.status_view);
			status_view.setHeight(height);
			if (isShow) {
				status_view.setVisibility(View.VISIBLE);
			} else {
				status_view.setVisibility(View.INVISIBLE);
			}
		}
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setVisibility(showLogo? View.VISIBLE:View.INVISIBLE);
		imageView = (ImageView) findViewById(R.id.imageView_titleView);
		bt_left = (Button) findViewById(R.id.bt_titleview_left);
		// Giving left text removes the button's compound drawables, so the text replaces the icon
		// from the layout.
		if (sLeft != null) {
			bt_left.setCompoundDrawables(null, null, null, null);
			bt_left.setText(sLeft);
		}
		bt_left.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_titleview_right);
		// With no right text the button is hidden but still holds its place in the layout.
		if (sRight == null) {
			bt_right.setVisibility(View.INVISIBLE);
		} else {
			bt_right.setVisibility(View.VISIBLE);
			bt_right.setText(sRight);
			bt_right.setTextColor(textColor);
		}
		bt_right.setOnClickListener(this);
		tvtitle = (TextView) findViewById(R.id.tv_titleview);
		tvtitle.setText(sTitle);
		layout = (RelativeLayout) findViewById(R.id.ll_titleview);
		// A background drawable attribute takes priority over the background colour.
		if (mdrawable != null) {
			layout.setBackground(mdrawable);
		} else
			layout.setBackgroundColor(backgroundColor);
		tvtitle.setTextColor(textColor);
		// 自定义headView
		ll_head = (LinearLayout) findViewById(R.id.ll_headView);
		// 定制右边 退出或者注册登陆
		ll_toHeadIcon = (LinearLayout) findViewById(R.id.ll_title_toheadicon);
		ll_toHeadIcon.setOnClickListener(this);
		ll_signandlogin = (LinearLayout) findViewById(R.id.ll_loginandsign);
		tv_name = (TextView) findViewById(R.id.tv_title_name);
		findViewById(R.id.bt_title_login).setOnClickListener(this);
		findViewById(R.id.bt_title_sign).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titleview_left:
			// Without a listener the left button closes the hosting screen, which requires the
			// context to be an Activity.
			if (leftOnclikListener == null) {
				((Activity) context).finish();
			} else {
				leftOnclikListener.leftOnclick();
			}
			break;
		case R.id.bt_titleview_right:
			if (rightOnclikListener != null) {
				rightOnclikListener.rightOnclick();
			}
			break;
		case R.id.ll_title_toheadicon:
			logout();
			break;
		case R.id.bt_title_login:
			Intent login = new Intent(context, LoginActivity.class);
			context.startActivity(login);
			break;
		case R.id.bt_title_sign:
			Intent signUp = new Intent(context, RegisterActivity.class);
			context.startActivity(signUp);
			break;
		}
	}

	/**
	 * 打开用户头像页面
	 */
	private void logout() {
		// Opens UserIconActivity. It is reached only through a click on the name tag area.
		Intent intent = new Intent(context, UserIconActivity.class);
		context.startActivity(intent);

	}

	/**
	 * 左边事件
	 */
	public void setLeftListener(TitleLeftOnclikListener leftOnclikListener) {
		this.leftOnclikListener = leftOnclikListener;
	}

	public void setRightListener(TitleRightOnclikListener rightOnclikListener) {
		this.rightOnclikListener = rightOnclikListener;
	}

	public void setRightText(String text) {
		bt_right.setText(text);
	}

	public void setbackground(int id) {
		layout.setBackgroundResource(id);
	}

	public void setHeadView(MyCicleView cicleView) {
		imageView.setImageDrawable(cicleView);
	}

	public void setHeadViewVisable() {
		ll_head.setVisibility(View.VISIBLE);
	}

	public interface TitleLeftOnclikListener {
		public void leftOnclick();
	}

	public interface TitleRightOnclikListener {
		public void rightOnclick();
	}

	public void setTitleLeftDrawable(Drawable drawable) {
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		bt_left.setCompoundDrawables(drawable, null, null, null);
	}

	public void setTitleRightDrawable(Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		bt_right.setCompoundDrawables(null, null, drawable, null);
		// The text is cleared so only the icon shows on the right button.
		bt_right.setText("");
	}

	/**
	 * 显示登录状态
	 */
	public void showLoginStatus(int loginType) {
		// The user name falls back to "Jstyle" when nothing is saved under the userinfo_name key.
		String spString = spUtils.getSpString(spUserName);
		if (TextUtils.isEmpty(spString)) {
			spString = "Jstyle";
		}
		tv_name.setText(spString);
		// Types 0 and 3 count as logged out: the login and register buttons show, the name tag
		// loses its background and click, and the right button is removed from the layout. Any
		// other value shows the name tag, restores its click to open the user icon screen, and
		// shows the right button.
		if (loginType == 0 || loginType == 3) {
			tv_name.setVisibility(View.GONE);
			ll_signandlogin.setVisibility(View.VISIBLE);
			ll_toHeadIcon.setBackgroundColor(0);
			ll_toHeadIcon.setOnClickListener(null);
			bt_right.setVisibility(View.GONE);
		} else {
			bt_right.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
			ll_signandlogin.setVisibility(View.GONE);
			ll_toHeadIcon.setOnClickListener(this);
			ll_toHeadIcon.setBackgroundResource(R.drawable.title_right_tag);
		}
	}
}
