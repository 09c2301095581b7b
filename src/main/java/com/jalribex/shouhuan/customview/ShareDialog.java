/*
 * Shows a full-screen share panel whose buttons pass a fixed title to ShareTools for WeChat,
 * WeChat moments, QQ zone or Weibo, then dismiss the dialog. The caller's shareFinishListener
 * hears shareSuccess after any share button and shareCancel after cancel. ShareTools reports
 * completion back through ShareSuccess, which shows a toast on the UI thread.
 */
package com.jalribex.shouhuan.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.ShareTools;
import com.jalribex.shouhuan.utils.ShareTools.ShareListener;

public class ShareDialog extends Dialog implements OnClickListener, ShareListener {

	private ShareTools shareTools;
	private String shotPath;
	private Context context;
	private shareFinishListener shFinishListener;

	public ShareDialog(Context context, int theme, shareFinishListener shareFinishListener) {
		super(context, theme);
		this.context = context;
		initView(context);
		this.shFinishListener = shareFinishListener;
	}

	/**
	 * 初始化视图
	 */
	private void initView(Context context) {
		// The dialog registers itself with ShareTools so the platform callbacks below reach it.
		shareTools = new ShareTools(context);
		shareTools.setShareListener(this);
		// 加载视图
		View layout = LayoutInflater.from(context).inflate(R.layout.activity_share, null);
		layout.findViewById(R.id.button_share_cancel).setOnClickListener(this);
		layout.findViewById(R.id.button_share_qq).setOnClickListener(this);
		layout.findViewById(R.id.button_share_weibo).setOnClickListener(this);
		layout.findViewById(R.id.button_share_wechat).setOnClickListener(this);
		layout.findViewById(R.id.button_share_wechatcicle).setOnClickListener(this);
		// 屏幕外不可点击
		setCanceledOnTouchOutside(false);
		// 设置内容视图
		this.setContentView(layout);
		// 设置Window属性
		LayoutParams p = getWindow().getAttributes();
		// 宽度为屏幕全宽
		p.width = ScreenUtils.getScreenWidth(context);
		// 设置高度
		p.height = ScreenUtils.getScreenHeight(context);
	}

	/**
	 * 设置分享图片路径
	 */
	public void setShotPath(String path) {
		// Only the QQ zone share reads this path, so it must be set before that button is pressed;
		// otherwise null is passed.
		this.shotPath = path;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_share_wechatcicle:
			shareTools.WechartCicleShare("运动数据");
			dismiss();
			break;
		case R.id.button_share_wechat:
			shareTools.WechartShare("运动数据");
			dismiss();
			break;
		case R.id.button_share_qq:
			// Unlike the other targets, QQ zone also receives the screenshot path and a 0
			// argument.
			shareTools.QzoneShare("运动数据", shotPath, 0);
			dismiss();
			break;
		case R.id.button_share_weibo:
			shareTools.SinaWeiboShare("运动数据");
			dismiss();
			break;
		case R.id.button_share_cancel:
			dismiss();
			shFinishListener.shareCancel();
			return;
		}
		// Runs after every share button (cancel reports shareCancel above), and a null listener
		// passed to the constructor would throw here.
		shFinishListener.shareSuccess();

	}

	public interface shareFinishListener {
		public void shareSuccess();

		public void shareCancel();
	}

	/**
	 * The callback may arrive off the UI thread, so the toast is posted through runOnUiThread.
	 * This requires the context to be an Activity.
	 */
	@Override
	public void ShareSuccess(String userName, String headUrl) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Failures are ignored and no message is shown.
	 */
	@Override
	public void ShareFailed() {

	}
}
