// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform: its name, for ShareSDK.getPlatform (see cn.sharesdk.framework.Platform). */
public class Wechat {
	public static final String NAME = "Wechat";
}
