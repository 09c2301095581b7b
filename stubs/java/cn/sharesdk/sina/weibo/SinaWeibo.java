// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK's SinaWeibo platform: its name, for ShareSDK.getPlatform (see cn.sharesdk.framework.Platform). */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
