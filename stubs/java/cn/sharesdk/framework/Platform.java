// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a ShareSDK platform (QQ, QZone, Wechat, WechatMoments, SinaWeibo): no outside service.
 * authorize signs in at once with a new token and the platform's user (name, avatar URL from
 * ShareSDK.userIconBaseUrl); showUser signs in if needed and gives the user's fields; share completes, but an
 * image share (type SHARE_IMAGE or an image path given) fails when the image is not a file.
 * Results go to the listener on the main thread.
 */
public class Platform {

	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	Platform(String name) {
		this.name = name;
		db = new PlatformDb(name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through the platform's own app or not: there is no such app here, so either way signs in the same. */
	public void SSOSetting(boolean disable) {
	}

	public void removeAccount() {
		db.token = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	public void authorize() {
		signIn();
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	public void showUser(String account) {
		if (db.token == null) {
			signIn();
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", db.userName);
		if ("QQ".equals(name)) {
			res.put("figureurl_qq_2", db.userIcon);
		}
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		boolean image = params.shareType == SHARE_IMAGE || params.imagePath != null;
		if (image && (params.imagePath == null || !new File(params.imagePath).isFile())) {
			final Throwable error = new Throwable("no image to share: " + params.imagePath);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_SHARE, error);
					}
				}
			});
			return;
		}
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void signIn() {
		db.token = UUID.randomUUID().toString().replace("-", "");
		db.userName = userName();
		db.userIcon = ShareSDK.userIconBaseUrl + "avatar.png";
	}

	private String userName() {
		if ("QQ".equals(name) || "QZone".equals(name)) {
			return "QQ用户";
		} else if ("SinaWeibo".equals(name)) {
			return "微博用户";
		}
		return "微信用户";
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What to share: type, text, title and the image file. */
	public static class ShareParams {
		int shareType;
		String text;
		String title;
		String imagePath;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
