// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.tencent.qzone;

/** Stand-in for ShareSDK's QZone platform: its name, for ShareSDK.getPlatform (see cn.sharesdk.framework.Platform). */
public class QZone {
	public static final String NAME = "QZone";
}
