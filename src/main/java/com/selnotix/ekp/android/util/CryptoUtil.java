package com.selnotix.ekp.android.util;

import android.content.Context;

import java.security.GeneralSecurityException;

/**
 * Encodes a login password with DES under a fixed key, so the same password always gives the same
 * Base64 text.
 */
public class CryptoUtil {

	/**
	 * 登录时提交的密码：与保存在配置中的密码相同的DES密文
	 */
	public static String encodePassword(String password, Context ctx)
			throws GeneralSecurityException {
		return new DES().getStrMi("DES_KEY_PLACEHOLDER", password);
	}
}
