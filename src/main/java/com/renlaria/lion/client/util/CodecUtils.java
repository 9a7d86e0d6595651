/*
 * Turns values into AES ciphertext carried as Base64 text and back again, building a new Cipher on
 * each call. Both directions catch every failure and return their input unchanged, so callers
 * never see an exception.
 */
package com.renlaria.lion.client.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 敏感配置的加解密工具，密文以Base64文本存储
 */
public class CodecUtils {

	private static final String ALGORITHM = "AES";

	private static final byte[] KEY = "lion-config-key!".getBytes();

	/**
	 * Gives back the value unchanged when it can't be encrypted.
	 */
	public static String tryEncode(String value) {
		try {
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (Exception e) {
			// A null value throws NullPointerException at getBytes, which is also caught, so null
			// comes back as null.
			return value;
		}
	}

	/**
	 * Gives back the value unchanged when it is not text that tryEncode made, so plain files still
	 * read.
	 */
	public static String tryDecode(String value) {
		try {
			// Text that is not Base64, or that fails padding after decryption, lands in the catch
			// and is returned as it was.
			byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}
}
