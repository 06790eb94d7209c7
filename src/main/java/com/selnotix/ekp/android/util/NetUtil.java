/*
 * Helpers for building full server URLs, checking connectivity and spotting http(s) addresses.
 */
package com.selnotix.ekp.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selnotix.ekp.android.app.EkpApplication;

public class NetUtil {

	/**
	 * 相对地址前加上服务器地址，http:/https:开头的地址原样返回
	 */
	public static String getEkpUrl(String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http:")
				|| url.startsWith("https:")) {
			return url;
		}
		// Plain concatenation with no slash added, so sBaseURL and url must agree on where the
		// separator goes.
		return EkpApplication.sBaseURL + url;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 是否为http或https地址
	 */
	public static boolean checkUrl(String url) {
		// The prefix checks are case-sensitive and, unlike getEkpUrl, require the "//".
		return !TextUtils.isEmpty(url)
				&& (url.startsWith("http://") || url.startsWith("https://"));
	}
}
