// Stand-in for ShareSDK (sign-in and share service), which is not served: signs in and shares locally, results through the listener.
package cn.sharesdk.framework;

/** Stand-in for ShareSDK's per-platform account store: the signed-in user's name, avatar URL and token. */
public class PlatformDb {

	private final String platformName;
	String token;
	String userName;
	String userIcon;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	/** The name as the SDK spells it. */
	public String getPlatformNname() {
		return platformName;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
