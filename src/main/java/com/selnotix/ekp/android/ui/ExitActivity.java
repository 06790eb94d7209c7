/*
 * Shows only a non-cancelable dialog. Confirming closes every registered activity through
 * MainService.killallActivity and stops MainService; cancelling just closes this screen. Both
 * buttons finish it.
 */
package com.selnotix.ekp.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selnotix.ekp.android.logic.MainService;

/**
 * 退出程序（设置界面）：确认后关闭所有界面并停止MainService，否则返回
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.exit_title);
		dialog.setMessage(R.string.base_confirm_exit);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.base_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Registered activities are closed first, then the service is stopped, and this
				// activity finishes last.
				MainService.killallActivity();
				stopService(new Intent(ExitActivity.this, MainService.class));
				finish();
			}
		});
		dialog.setNegativeButton(R.string.base_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.create().show();
	}
}
