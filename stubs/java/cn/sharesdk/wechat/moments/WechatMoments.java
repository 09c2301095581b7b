// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WechatMoments platform: its name, for ShareSDK.getPlatform (see cn.sharesdk.framework.Platform). */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
