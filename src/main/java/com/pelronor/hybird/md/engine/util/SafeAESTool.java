/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the secret's bytes
 * as both key and IV, and carries the ciphertext as unwrapped Base64. The secret must encode to 16
 * bytes, otherwise init throws and the failure path runs.
 */
package com.pelronor.hybird.md.engine.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class SafeAESTool {

	private static final String ALGORITHM = "AES";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	@SuppressLint("TrulyRandom")
	public static String encrypt(String secret, String content) {
		String value = "";
		try {
			if (MDTextUtil.isEmpty(secret))
				return value;
			SecretKeySpec key = new SecretKeySpec(secret.getBytes(), ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);

			cipher.init(Cipher.ENCRYPT_MODE, key,
					new IvParameterSpec(secret.getBytes()));
			byte[] result = cipher.doFinal(content.getBytes());
			value = Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns "" for an empty secret, but returns the input unchanged when decoding or decryption
	 * fails.
	 */
	public static String decrypt(String secret,String content) {
		if (MDTextUtil.isEmpty(secret))
			return "";
		SecretKeySpec key = new SecretKeySpec(secret.getBytes(), ALGORITHM);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key,
					new IvParameterSpec(secret.getBytes()));
			byte[] result = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
			return new String(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}


}
