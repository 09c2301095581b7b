package com.jalribex.shouhuan.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.jalribex.newjstylehealth.R;

/**
 * Dialog showing one layout; the static factories place it centred, at the bottom, as the date
 * dialog or at a given size. The content view is set in the factory, so findViewById works at once.
 */
public class TipsDialog extends Dialog {

	public TipsDialog(Context context, int theme) {
		super(context, theme);
	}

	private static TipsDialog creat(Context context, int theme, int layoutRes) {
		TipsDialog dialog = new TipsDialog(context, theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRes);
		return dialog;
	}

	/** 居中显示的提示框 */
	public static TipsDialog creatTipsDialog(Context context, int layoutRes) {
		TipsDialog dialog = creat(context, R.style.tipsDialog_style, layoutRes);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	/** 底部显示、宽度为屏幕全宽的对话框 */
	public static TipsDialog creatBottomDialog(Context context, int layoutRes) {
		TipsDialog dialog = creat(context, R.style.dialog_animstyle, layoutRes);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/** 日期选择对话框：居中，屏幕全宽，让日期选择器有足够的位置 */
	public static TipsDialog creatDateDialog(Context context, int layoutRes) {
		TipsDialog dialog = creat(context, R.style.tipsDialog_style, layoutRes);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/** 居中显示、指定宽度和高度（像素）的对话框 */
	public static TipsDialog creatfullDialog(Context context, int width, int layoutRes, int height) {
		TipsDialog dialog = creat(context, R.style.tipsDialog_style, layoutRes);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(width, height);
		return dialog;
	}
}
