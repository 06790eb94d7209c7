/*
 * Home-screen widget that shows one DocItem at a time and has up and down buttons to step through
 * the list. EkpWidgetService delivers the list in a DOCACTION broadcast, and onReceive stores it
 * in the static sDocItems. refreshView then moves the static sPosition, resets it to 0 when it
 * leaves the range, and pushes the RemoteViews from buildUpdate to every instance of the widget.
 * When the first widget is enabled, the service is started if NetUtil.checkNet passes; when the
 * last one is disabled, the service is stopped.
 */
package com.selnotix.ekp.android.logic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.DocActivity;
import com.selnotix.ekp.android.ui.MainActivity;
import com.selnotix.ekp.android.ui.R;
import com.selnotix.ekp.android.util.NetUtil;

import java.util.ArrayList;

/****
 * 滚动显示消息
 * 
 */
public class EkpWidget extends AppWidgetProvider {

	/**
	 * Static, so the position and the list survive between broadcasts, each of which may be
	 * handled by a fresh provider instance.
	 */
	public static int sPosition = 0;
	public final String mTag = "EkpWidget";
	public static ArrayList<DocItem> sDocItems;
	public final String DOCACTION = "com.selnotix.ekp.EkpWidget.update";
	public final String NEXTACTION = "com.selnotix.ekp.EkpWidget.NEXT";
	public final String PREACTION = "com.selnotix.ekp.EkpWidget.PREV";

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Intent it = new Intent(context, EkpWidgetService.class);
		context.stopService(it);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		if (NetUtil.checkNet(context)) {
			Intent it = new Intent(context, EkpWidgetService.class);
			context.startService(it);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		// A new list does not reset sPosition; the range check in refreshView keeps the index
		// valid if the list has shrunk.
		if (action.equals(DOCACTION)) {
			sDocItems = (ArrayList<DocItem>) intent.getSerializableExtra("docitems");
		}
		if (NEXTACTION.equals(action) || PREACTION.equals(action) || DOCACTION.equals(action)) {
			refreshView(context, intent.getAction());
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			update(context);
		}

	}

	private void refreshView(Context context, String action) {

		// Until the service has sent a list, nothing is drawn.
		if (sDocItems == null || sDocItems.size() == 0)
			return;
		// NEXTACTION moves down the list and PREACTION moves up it. Leaving either end returns to
		// 0 instead of wrapping: with 5 items, PREACTION from 4 gives 5, which becomes 0, and
		// NEXTACTION from 0 gives -1, which also becomes 0.
		if (action.equals(NEXTACTION)) {
			sPosition--;
		} else if (action.equals(PREACTION)) {
			sPosition++;
		}

		if ((sPosition >= sDocItems.size()) || (sPosition < 0)) {
			sPosition = 0;
		}
		ComponentName ekpWidget = new ComponentName(context, EkpWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(ekpWidget, buildUpdate(context));
	}

	public RemoteViews buildUpdate(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ekpwidget);
		views.setTextViewText(R.id.widget_subject, sDocItems.get(sPosition).getSubject());
		views.setTextViewText(R.id.widget_content, sDocItems.get(sPosition).getSummary());

		// 上一条消息监听
		Intent inext = new Intent(context, EkpWidget.class);
		inext.setAction(NEXTACTION);
		// Both broadcast intents use request code 0 but have different actions, so they stay
		// separate PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras.
		PendingIntent pinext = PendingIntent.getBroadcast(context, 0, inext, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_btn_down, pinext);

		// 下一条消息
		Intent ipre = new Intent(context, EkpWidget.class);
		ipre.setAction(PREACTION);
		PendingIntent pipre = PendingIntent.getBroadcast(context, 0, ipre, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_btn_up, pipre);

		// 点击图标打开主界面
		Intent home = MainActivity.createIntent(context);
		PendingIntent pihome = PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.ivWidgetLogo, pihome);

		// An item without a URL shows the lock image and gets no tap action that opens the
		// document.
		if (!TextUtils.isEmpty(sDocItems.get(sPosition).getUrl())) {
			// 点击打开文档
			Intent doc = DocActivity.createIntent(sDocItems.get(sPosition));
			PendingIntent pistatus = PendingIntent.getActivity(context, 0, doc, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.rlTotle, pistatus);

			views.setViewVisibility(R.id.imgLock, View.GONE);
		} else {
			views.setViewVisibility(R.id.imgLock, View.VISIBLE);
		}

		return views;
	}

	private void update(Context context) {
		// A system update goes through NEXTACTION, so it also steps the position by one once a
		// list exists.
		refreshView(context, NEXTACTION);
	}

}
