/*
 * Loads Properties from the classpath or the file system, and reads string and boolean settings
 * from a map with defaults.
 */
package com.renlaria.lion.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * 属性文件与配置参数的读取工具
 */
public class PropertiesUtils {

	/**
	 * Returns null when the classpath holds no such resource.
	 */
	public static Properties loadFromClassPath(String path) throws IOException {
		// Resolved by this class's own ClassLoader, whose resource names are relative to the
		// classpath root.
		InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(path);
		return in == null ? null : load(in);
	}

	/**
	 * Returns null when there is no such file.
	 */
	public static Properties loadFromFileSystem(String file) throws IOException {
		// Only a regular file is loaded; a missing path or a folder gives null.
		return new File(file).isFile() ? load(new FileInputStream(file)) : null;
	}

	private static Properties load(InputStream in) throws IOException {
		try {
			Properties props = new Properties();
			props.load(in);
			return props;
		} finally {
			// Closes the stream for both callers, even when parsing fails.
			in.close();
		}
	}

	/**
	 * A null map or an absent key gives the default.
	 */
	public static String get(Map<String, String> properties, String key, String defaultValue) {
		String value = properties == null ? null : properties.get(key);
		return value == null ? defaultValue : value;
	}

	public static boolean getBoolean(Map<String, String> properties, String key, boolean defaultValue) {
		String value = get(properties, key, null);
		// Trims first, so " true " counts; any other text gives false, not the default.
		return value == null ? defaultValue : Boolean.valueOf(value.trim());
	}
}
