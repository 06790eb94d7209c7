// Stand-in for the push client (推送客户端替身), used here for running and testing the app.
package org.androidpn.client;

/**
 * 推送客户端的替身(stand-in)：本应用运行和测试时使用。
 * 记录已登录推送服务器的设备用户名。
 */
public class XmppManager {

	private final String username;

	public XmppManager(String username) {
		this.username = username;
	}

	/** 设备在推送服务器上的用户名，应用把它作为deviceToken发给门户 */
	public String getUsername() {
		return username;
	}
}
