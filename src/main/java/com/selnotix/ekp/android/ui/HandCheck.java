/*
 * Shows a progress dialog while a worker thread reads the update XML from
 * EkpApplication.sUpdateVersionXmlUrl and compares its version with the installed versionName. The
 * outcome returns to the UI thread as NEED, NO_NEED or FAILED. NEED stores the parsed info in
 * EkpApplication.info and opens AutoUpdate, the other two show a toast, and the activity finishes
 * in every case.
 */
package com.selnotix.ekp.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.update.UpdateInfo;
import com.selnotix.ekp.android.update.XmlParserUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 手动检查更新（设置界面）：后台读取更新XML，与本机版本比较，
 * 有新版本时打开AutoUpdate，否则提示，然后关闭。
 */
public class HandCheck extends Activity {

	/**
	 * Result codes passed from the worker thread to showResult.
	 */
	private static final int NEED = 1;
	private static final int NO_NEED = 0;
	private static final int FAILED = -1;

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = ProgressDialog.show(this, null, getString(R.string.handcheck_checking), true);
		new Thread() {
			public void run() {
				// 与 MainService 任务9相同：版本号不同即有新版本
				int result;
				UpdateInfo info = null;
				try {
					String localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					URL url = new URL(EkpApplication.sUpdateVersionXmlUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					info = XmlParserUtil.getUpdateInfo(conn.getInputStream());
					conn.disconnect();
					// Any difference counts as an update. For example, local "1.2" and remote
					// "1.1" still gives NEED; only an exact string match gives NO_NEED.
					result = info.getVersion().equals(localVersion) ? NO_NEED : NEED;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends here, including a null parse result failing on
					// getVersion, and info may then be null.
					result = FAILED;
				}
				final int status = result;
				final UpdateInfo newInfo = info;
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(status, newInfo);
					}
				});
			}
		}.start();
	}

	private void showResult(int status, UpdateInfo info) {
		// Dismissed first because the activity finishes in every branch below.
		mDialog.dismiss();
		if (status == NEED) {
			EkpApplication.info = info;
			startActivity(new Intent(this, AutoUpdate.class));
		} else if (status == NO_NEED) {
			Toast.makeText(this, R.string.no_need_to_update, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.unable_to_get_software_version, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
