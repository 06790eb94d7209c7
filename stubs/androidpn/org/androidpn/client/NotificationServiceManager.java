// Stand-in for the push client (推送客户端替身), used here for running and testing the app.
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * 推送客户端的替身(stand-in)：本应用运行和测试时使用。
 * 启动、停止NotificationService。
 */
public class NotificationServiceManager {

	private final Context context;

	public NotificationServiceManager(Context context) {
		this.context = context;
	}

	/** 保存通知使用的图标 */
	public void setNotificationIcon(int iconId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(Constants.NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}
