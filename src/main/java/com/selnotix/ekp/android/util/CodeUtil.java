/*
 * Makes login captcha images. getBitmap picks four random digits or capital letters, stores them
 * in the shared instance, and draws them at jittered spots with random dark colors and crossing
 * lines. getCode only reflects the latest image, so it must be read after the image the user saw
 * was made.
 */
package com.selnotix.ekp.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 登录验证码：每次getBitmap()生成新的4位验证码并画成图片，getCode()返回该验证码
 */
public class CodeUtil {

	private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private static final int CODE_LENGTH = 4;

	private static final int WIDTH = 120;

	private static final int HEIGHT = 48;

	private static final int FONT_SIZE = 32;

	private static final int LINE_COUNT = 3;

	private static CodeUtil sInstance;

	private final Random mRandom = new Random();

	private String mCode;

	/**
	 * Lazily creates one instance per process, so every caller shares the same current code.
	 */
	public static synchronized CodeUtil getInstance() {
		if (sInstance == null) {
			sInstance = new CodeUtil();
		}
		return sInstance;
	}

	/**
	 * 当前验证码，还没生成过图片时为null
	 */
	public String getCode() {
		return mCode;
	}

	/**
	 * 生成新的验证码并返回它的图片
	 */
	public Bitmap getBitmap() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			code.append(CHARS[mRandom.nextInt(CHARS.length)]);
		}
		mCode = code.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// With WIDTH 120 and 4 characters, step is 24. Character i starts at 12 + 24*i plus up to
		// 11 pixels, so the last one starts between 84 and 95.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			float x = step / 2 + i * step + mRandom.nextInt(step / 2);
			// The baseline falls between 32 and 47, keeping 32-pixel text inside the 48-pixel
			// height.
			float y = FONT_SIZE + mRandom.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(String.valueOf(mCode.charAt(i)), x, y, paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		// The lines are drawn after the text so they cross over it.
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT),
					mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	private int randomColor() {
		// Each channel stays below 160, which keeps the colors dark enough to show on the light
		// gray background.
		return Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160),
				mRandom.nextInt(160));
	}
}
