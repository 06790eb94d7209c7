/*
 * Keeps a notification in the foreground for as long as the service lives. onCreate builds it with
 * a tap action that opens AboutActivity and calls startForeground, and onDestroy removes it.
 * Binding returns no interface, and run does nothing.
 */
package com.selnotix.ekp.android.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnotix.ekp.android.ui.AboutActivity;
import com.selnotix.ekp.android.ui.R;

public class DialogService extends Service implements Runnable {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void run() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		Notification notification = new Notification(R.drawable.icon, "欢迎使用 移动EKP",
				System.currentTimeMillis());
		// NEW_TASK is required to start an activity from a service context, and CLEAR_TOP brings
		// an existing AboutActivity forward instead of stacking another one.
		PendingIntent p_intent = PendingIntent.getActivity(this, 0,
				new Intent(this, AboutActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT);
		try {

			notification.setLatestEventInfo(this, "欢迎使用 移动EKP", "", p_intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		startForeground(4976, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}
}
