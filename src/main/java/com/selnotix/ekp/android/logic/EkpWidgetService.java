/*
 * Background service that fetches the first page of pending to-do items and broadcasts them to the
 * widget. onCreate queues one home-timeline task and starts a thread. While mIsrun holds, the
 * thread runs the first queued task and then sleeps three seconds; the task is never removed, so
 * the fetch repeats every cycle. doTask logs in once with the stored credentials and caches the
 * user in the static sLoginUser. UpdateUI then sends the items in a DOCACTION broadcast limited to
 * this package.
 */
package com.selnotix.ekp.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.model.EkpException;
import com.selnotix.ekp.android.model.ListParam;
import com.selnotix.ekp.android.model.User;

import java.util.ArrayList;

public class EkpWidgetService extends Service implements Runnable {

	/**
	 * volatile, so the false written in onDestroy is seen by the worker thread, which then exits
	 * after its current sleep.
	 */
	public volatile boolean mIsrun;

	public EkpApi mEkpApi;

	public ArrayList<Task> mAllTask = new ArrayList<Task>();

	public final String DOCACTION = "com.selnotix.ekp.EkpWidget.update";

	public int docIndex = 0;

	private static User sLoginUser;

	@Override
	public void onCreate() {
		super.onCreate();
		mEkpApi = EkpApplication.sApi;
		Task ts = new Task(TaskType.TS_GET_USER_HOMETIMELINE, null);
		mAllTask.add(ts);
		mIsrun = true;
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsrun = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void run() {
		while (mIsrun) {
			// Locks the task list while the task runs. The sleep below stays outside the lock so
			// other threads can add tasks meanwhile.
			synchronized (mAllTask) {
				if (mAllTask.size() > 0) {
					Task ts = mAllTask.get(0);
					try {
						doTask(ts);
					} catch (EkpException e) {
					} catch (Exception e) {
					}
				}
			}
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 
	 * <p>
	 * 根据ekp的type做相应工作
	 * </p>
	 * 
	 * @param ts
	 * @throws Exception
	 */
	public void doTask(Task ts) throws Exception {
		switch (ts.getTaskID()) {
		case TaskType.TS_GET_USER_HOMETIMELINE:
			if (sLoginUser == null) {
				String username = EkpApplication.sPref.getString("username", "");
				String password = EkpApplication.sPref.getString("password", "");
				// Both values must be non-empty. Otherwise no login happens, nothing is broadcast
				// on this pass, and the next pass tries again.
				if (!(TextUtils.isEmpty(username) || TextUtils.isEmpty(password))) {
					sLoginUser = EkpApplication.sApi.login(username, password);
				}
			}
			if (sLoginUser != null) {
				// 滚动widget的信息条数
				String nowpage = "1";
				// Five items per page is the number the widget can scroll through.
				String pagesize = "5";
				// [待审]列表
				String listTabUrl = "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=mngList&oprType=doing&fdType=2";
				DocInfo allDocItem;
				allDocItem = mEkpApi.getDocInfo(new ListParam(listTabUrl, nowpage, pagesize));
				ArrayList<DocItem> alls = new ArrayList<DocItem>(allDocItem.getDocs());

				if (alls != null) {
					UpdateUI(alls);
				}
			}
			break;
		}

	}

	public void UpdateUI(ArrayList<DocItem> docItems) {
		Intent docIntent = new Intent(DOCACTION);
		docIntent.putExtra("docitems", docItems);
		// setPackage limits delivery to this app; the DOCACTION string must match the one
		// EkpWidget checks.
		docIntent.setPackage(getPackageName());
		sendBroadcast(docIntent);
	}

}
