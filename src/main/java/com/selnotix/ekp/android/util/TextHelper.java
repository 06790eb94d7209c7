/*
 * Shortens labels for the title bar.
 */
package com.selnotix.ekp.android.util;

public class TextHelper {

	/**
	 * 标题栏(标题、返回按钮)最多显示的字数
	 */
	private static final int MAX_LENGTH = 6;

	/**
	 * 过长的文字截成前MAX_LENGTH个字加"..."
	 */
	public static String omitString(String text) {
		if (text == null || text.length() <= MAX_LENGTH) {
			return text;
		}
		// With MAX_LENGTH 6, "ABCDEFGH" becomes "ABCDEF..."; the length counts UTF-16 chars.
		return text.substring(0, MAX_LENGTH) + "...";
	}
}
