/*
 * String rules for keys and values: spotting ${...} references, extracting their key, and masking
 * secret values.
 */
package com.renlaria.lion.client.util;

/**
 * 配置Key与配置值的规则
 */
public class KeyUtils {

	/**
	 * A value of the form ${key} refers to another key.
	 */
	public static boolean isReferenceValue(String value) {
		return value != null && value.startsWith("${") && value.endsWith("}");
	}

	public static String getReferencedKey(String value) {
		// Strips the leading "${" and the trailing "}", so "${test.zk}" gives "test.zk"; callers
		// check isReferenceValue first.
		return value.substring(2, value.length() - 1);
	}

	/**
	 * Keys that contain "password", in any case, hold secrets.
	 */
	public static boolean isSecretKey(String key) {
		return key != null && key.toLowerCase().contains("password");
	}

	/**
	 * Hides a secret key's value for the log.
	 */
	public static String escape(String key, String value) {
		return isSecretKey(key) ? "******" : value;
	}
}
