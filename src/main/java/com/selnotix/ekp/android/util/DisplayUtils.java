package com.selnotix.ekp.android.util;

import android.content.Context;

public class DisplayUtils {

	/**
	 * px转换为dip(四舍五入)
	 */
	public int pxToDip(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
