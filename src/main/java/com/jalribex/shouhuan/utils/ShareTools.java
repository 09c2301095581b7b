/*
 * Shares the image at ImageUtils.shotFilePath or a given path to QQ Zone, WeChat and Sina Weibo,
 * and logs in through QQ, Weibo or WeChat using ShareSDK. Each action fetches a Platform, sets
 * this object as its action listener and starts the action. The SDK then calls onComplete,
 * onCancel or onError, which forward to the single ShareListener given to setShareListener. A
 * completed QQ action also stores the token and a flag in the preferences file opened in the
 * constructor. The listener must be set before an action starts, because results are dropped while
 * it is null.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareTools implements PlatformActionListener {

	private Context context;
	private String tempFilePath;
	private ShareListener listener;
	private String qq = "QQ";
	private SharePrefenceUtils spUtils;

	public ShareTools(Context context) {
		// ShareSDK is initialised here, before any getPlatform call in the methods below.
		ShareSDK.initSDK(context);
		this.context = context;
		 spUtils = new SharePrefenceUtils(context, "jstyle_userinfo");
	}

	/** QQ空间分享 */
	public void QzoneShare(String text, String path, int shareImg) {
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImagePath(path);
		qzone.setPlatformActionListener(this);
		qzone.share(sp);
	}

	/** 微信好友分享 */
	public void WechartShare(String text) {
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams oks = new Platform.ShareParams();
		oks.setShareType(Platform.SHARE_IMAGE);
		oks.setText(text);
		oks.setTitle("分享");
		String path = ImageUtils.shotFilePath;
		oks.setImagePath(path);
		// 分享结果回到这里，提示分享成功
		weixin.setPlatformActionListener(this);
		weixin.share(oks);
	}

	/** 微信朋友圈分享 */
	public void WechartCicleShare(String text) {
		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams oks = new Platform.ShareParams();
		oks.setShareType(Platform.SHARE_IMAGE);
		oks.setText(text);
		oks.setTitle("J-STYLE LIFE");
		String path = ImageUtils.shotFilePath;
		oks.setImagePath(path);
		weixin.setPlatformActionListener(this);
		weixin.share(oks);
	}

	/** 新浪微博分享 */
	public void SinaWeiboShare(String text) {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		String path = ImageUtils.shotFilePath;
		sp.setImagePath(path);
		weibo.setPlatformActionListener(this);
		weibo.share(sp);
	}

	/** QQ登录 */
	public void qqLogin() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// Clears any saved authorization before setting up the login.
		qq.removeAccount();
		qq.setPlatformActionListener(this);
		qq.SSOSetting(false);
		qq.showUser(null);
	}

	/** 新浪微博 */
	public void sinaLogin() {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.removeAccount();
		weibo.SSOSetting(false);
		weibo.setPlatformActionListener(this);
		weibo.authorize();

	}

	/** 微信登录 */
	public void wechatLogin() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.removeAccount(true);
		wechat.SSOSetting(true);
		wechat.setPlatformActionListener(this);
		wechat.showUser(null);
	}

	/** 发送取消 */
	public void onCancel(Platform platform, int action) {
		if (listener != null)
			listener.ShareFailed();
	}

	/** 发送完成 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The platform's stored data supplies the user name and, except for QQ, the icon URL. For
		// QQ, the token is saved, the flag under key "QQ" is set to true, and the picture URL is
		// read from the result map.
		PlatformDb platDB = platform.getDb();
		String profile_image_url = "";
		if(platDB.getPlatformNname().equals("QQ")) {
			spUtils.setSpString("token", platDB.getToken());
			spUtils.setSpBoolean(qq, true);
			profile_image_url = res.get("figureurl_qq_2").toString();
		} else
			profile_image_url = platDB.getUserIcon();
		String name = platDB.getUserName();
		if (listener != null)
			listener.ShareSuccess(name, profile_image_url);
	}

	/** 发送失败 */
	public void onError(Platform platform, int action, Throwable throwable) {
		if (listener != null)
			listener.ShareFailed();
	}
	
	public void setShareListener(ShareListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Callback for results: ShareSuccess receives the user name and image URL, and ShareFailed
	 * covers both cancel and error.
	 */
	public interface ShareListener {
		public void ShareSuccess(String userid, String url);
		public void ShareFailed();
	}

}
