/*
 * Two-level bitmap cache keyed by URL: an in-memory map plus PNG files under the app cache's
 * "images" directory, each named by the MD5 hex of the URL. get checks memory and then disk,
 * promoting a decoded disk hit into memory; put writes both levels; clear empties both. Every
 * public method synchronizes on the instance, so the image worker thread and other callers can
 * share one manager.
 */
package com.selnotix.ekp.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存：内存中保存已下载的图片，同时写入缓存目录下的文件。
 */
public class ImageManager {

	/**
	 * Entries leave this map only through clear.
	 */
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	private final File mDir;

	public ImageManager(Context context) {
		// The directory is only named here; put creates it on first write.
		mDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * 取缓存的图片：先内存，再缓存文件；都没有时返回null
	 */
	public synchronized Bitmap get(String url) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			if (file.exists()) {
				// A file that fails to decode yields null and nothing is cached.
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					mCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 保存图片到内存和缓存文件
	 */
	public synchronized void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
		// Ensures the directory exists before each write; mkdirs does nothing if it is already
		// there.
		mDir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFile(url));
			// PNG is lossless, so the quality value 100 has no effect, and the file is re-encoded
			// whatever format was downloaded.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write is only logged; the bitmap stays in memory.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清空内存和缓存文件
	 */
	public synchronized void clear() {
		mCache.clear();
		// listFiles returns null when the directory does not exist yet, for example before the
		// first put.
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** 缓存文件名取url的MD5 */
	private File getFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte becomes two lowercase hex digits, so every name is 32
				// characters long.
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(mDir, name.toString());
		} catch (Exception e) {
			// MD5/UTF-8 总是可用
			throw new IllegalStateException(e);
		}
	}
}
