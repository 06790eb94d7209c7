// Stand-in for the push client (推送客户端替身), used here for running and testing the app.
package org.androidpn.client;

/**
 * 推送客户端的替身(stand-in)：本应用运行和测试时使用，不是真正的XMPP客户端。
 * 常量，以及连接推送服务器成功后得到的XmppManager。
 */
public class Constants {

	/** 登录推送服务器成功后发出的广播(LogoActivity监听) */
	public static final String ACTION_NOTIFICATION_SUCCESS = "MESSAGE_NOTIFICATION_SUCCESS";

	/** 默认SharedPreferences中的键：推送服务器地址、端口、apikey(MainService从设计信息存入) */
	public static final String HOST = "host";

	public static final String PORT = "port";

	public static final String API_KEY = "apikey";

	/** 本设备在推送服务器上的用户名(随机生成一次后保存) */
	public static final String XMPP_USERNAME = "push_username";

	/** 通知图标的资源id */
	public static final String NOTIFICATION_ICON = "push_notification_icon";

	/** 登录成功后才有值 */
	public static XmppManager xmppManager;
}
