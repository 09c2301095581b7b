// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.tencent.qq;

/** Stand-in for ShareSDK's QQ platform: its name, for ShareSDK.getPlatform (see cn.sharesdk.framework.Platform). */
public class QQ {
	public static final String NAME = "QQ";
}
