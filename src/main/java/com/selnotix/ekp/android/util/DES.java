/*
 * Encrypts strings to Base64 text and decrypts that text back, using UTF-8 bytes for both the text
 * and the key.
 */
package com.selnotix.ekp.android.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密(DES/ECB/PKCS5Padding，密钥取key的前8个字节，密文为Base64文本)
 */
public class DES {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 加密
	 * 
	 * @return Base64编码的密文
	 */
	public String getStrMi(String key, String plain)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		byte[] data = cipher.doFinal(plain.getBytes(UTF8));
		// NO_WRAP leaves out line breaks, so the text stays one line and must be decoded with the
		// same flag, as getDesStrMi does.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解密getStrMi的结果
	 * 
	 * @return 明文，无法解密时为""
	 */
	public String getDesStrMi(String key, String cipherText, Context ctx) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			byte[] data = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(data, UTF8);
		} catch (Exception e) {
			// Any failure, such as bad Base64, a wrong key or broken padding, yields the empty
			// string instead of an exception.
			return "";
		}
	}

	private static SecretKeySpec secretKey(String key) {
		// Arrays.copyOf truncates a longer key and pads a shorter one with zero bytes, so keys
		// that share their first 8 UTF-8 bytes encrypt identically.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8), "DES");
	}
}
