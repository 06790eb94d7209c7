/*
 * Shows the about layout and fills its version line from the installed package's versionName,
 * formatted through the about_version string.
 */
package com.selnotix.ekp.android.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：显示应用名称和版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(
					getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, only the stack trace is printed and the version view
			// keeps its layout text.
			e.printStackTrace();
		}
	}
}
