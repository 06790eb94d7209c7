/*
 * Loads a bitmap for a URL off the main thread and hands it back on the main thread. load queues a
 * task on LazyImageLoader that checks the shared ImageManager, downloads on a miss, stores the
 * result, then posts the callback through a main-looper Handler. display here and
 * SimpleTextViewLoader.display are thin callbacks over load.
 */
package com.selnotix.ekp.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 图片加载：缓存中没有时经EkpApi的HttpClient（带登录会话）在LazyImageLoader线程中下载，
 * 存入ImageManager，再回到UI线程显示。
 */
public class SimpleImageLoader {

	/** 图片就绪后在UI线程回调 */
	interface Callback {
		void onLoaded(Bitmap bitmap);
	}

	/**
	 * Bound to the main looper, so posted callbacks may safely touch views.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final ImageManager mImageManager;

	public SimpleImageLoader(Context context) {
		mImageManager = new ImageManager(context);
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	/**
	 * 把url的图片显示到ImageView
	 */
	public static void display(final ImageView view, String url) {
		load(url, new Callback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		});
	}

	static void load(final String url, final Callback callback) {
		// The cache is taken from the application's shared loader, not from this instance, so
		// EkpApplication.onCreate must have run.
		final ImageManager manager = EkpApplication.sImageLoader.getImageManager();
		LazyImageLoader.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = manager.get(url);
				if (bitmap == null) {
					bitmap = download(url);
					if (bitmap == null) {
						// When the download fails, the callback is never called and the view keeps
						// what it showed.
						return;
					}
					manager.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(result);
					}
				});
			}
		});
	}

	/** 下载并解码图片，失败时返回null */
	private static Bitmap download(String url) {
		try {
			// Uses the shared client, so the session cookie goes with the request; a status of 400
			// or more throws and this method returns null.
			InputStream input = EkpApplication.sApi.getHttpClient().get(url).asStream();
			try {
				// Data that is not a decodable image yields null, handled exactly like a failed
				// download.
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
