package com.selnotix.ekp.android.util;

import android.content.Context;

public class DisplayUtils {

	/**
	 * dip转换为px(四舍五入)
	 */
	public int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 3 dip at density 1.5 gives 4.5 + 0.5, so
		// 5 px.
		return (int) (dip * density + 0.5f);
	}
}
