/*
 * Shows the release notes of the available version from EkpApplication.info and lets the user
 * download it or postpone it. update opens a progress dialog and starts a background thread that
 * streams the package from the download URL into a folder on external storage, posting progress to
 * a Handler on the main thread. That Handler moves the bar for message 1; for message 0, sent at
 * end of stream, it hides the bar and launches the system installer on the saved file. Postponing
 * records the current day under update_date in shared preferences before closing.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotix.ekp.android.app.EkpApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoUpdate extends AboutActivity {
	private ProgressBar pb;
	private TextView updatetitle;
	private TextView updatenotes;
	/**
	 * Written by the dialog's cancel button on the UI thread and read by the download loop on the
	 * worker thread; volatile makes the change visible there, so the loop stops after its current
	 * chunk.
	 */
	private volatile boolean isstopdown = false;
	/**
	 * Percentage computed on the worker thread and read by the Handler when it handles message 1.
	 */
	private int pbnum = 0;
	private String mLocalVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		updatetitle = (TextView) findViewById(R.id.update_title);
		updatenotes = (TextView) findViewById(R.id.update_notes);
		updatetitle.setText(getString(R.string.version_update)
				+ EkpApplication.info.getVersion());
		updatenotes.setText(EkpApplication.info.getReleaseNotes());
	}

	public void update(View v) {
		showDownloadDialog();
	}

	public void cancel(View v) {
		isstopdown = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String newdate = df.format(date);
		EkpApplication.sPref.edit().putString("update_date", newdate).commit();
		finish();

	}

	protected void showDownloadDialog() {
		isstopdown = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新中....");
		View v = LayoutInflater.from(this).inflate(R.layout.pb, null);
		pb = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isstopdown = true;
			}
		});
		builder.create().show();
		downLoadApk();
	}

	protected void downLoadApk() {
		Thread downThread = new Thread(downLoadRunnable);
		downThread.start();
	}

	private Runnable downLoadRunnable = new Runnable() {
		public void run() {
			// Without mounted external storage there is nowhere to write the file, so the thread
			// shows a notice and ends without connecting.
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// dialogs must be created on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(AutoUpdate.this);
						builder.setTitle("提示");
						builder.setMessage("当前设备无SD卡，数据无法下载");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				});
				return;
			}
			try {
				URL url = new URL(EkpApplication.info.getDownloadURL());
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.connect();
				int length = con.getContentLength();
				InputStream input = con.getInputStream();
				File file = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelnotixEMP/");
				if (!file.exists()) {
					file.mkdir();
				}
				// Only the last path segment of the app name is kept, so the file lands directly
				// in the folder; installApk rebuilds the same path to find it.
				String apkFile = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/SelnotixEMP/" + new File(EkpApplication.info.getAppName()).getName();
				File newapkfile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(newapkfile);
				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = input.read(buf);
					count += numread;
					// Progress is bytes so far over the Content-Length header; for example, 512000
					// of 2048000 bytes gives 25.
					pbnum = (int) (((float) count / length) * 100);
					handler.sendEmptyMessage(1);
					// A read of zero or -1 ends the stream here. Message 0 then triggers
					// installation, which happens only when the loop ends this way and not when
					// the user stops it.
					if (numread <= 0) {
						handler.sendEmptyMessage(0);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!isstopdown);
				fos.close();
				input.close();
				con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.INVISIBLE);
				installApk();
				break;
			case 1:
				pb.setProgress(pbnum);
				break;
			default:
				break;
			}
		}
	};

	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	protected void installApk() {
		File apkfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/SelnotixEMP/" + new File(EkpApplication.info.getAppName()).getName());
		// Returns quietly if no file is at the expected path.
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
