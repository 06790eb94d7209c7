/*
 * Sets a downloaded bitmap as any view's background, reusing SimpleImageLoader's queue, cache and
 * main-thread callback.
 */
package com.selnotix.ekp.android.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 把url的图片设置为控件（TextView、RelativeLayout、LinearLayout等）的背景
 */
public class SimpleTextViewLoader {

	public static void display(final View view, String url) {
		SimpleImageLoader.load(url, new SimpleImageLoader.Callback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				// Passing the view's resources lets the drawable scale to the screen density.
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}
		});
	}
}
