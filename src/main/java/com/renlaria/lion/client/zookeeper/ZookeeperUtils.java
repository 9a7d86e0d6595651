package com.renlaria.lion.client.zookeeper;

public class ZookeeperUtils {

	public static String getConfigPath(String key) {

		return "/RENLARIA/CONFIG" + "/" + key;
	}

	/**
	 * A null group gives the same path as the one-argument overload, e.g. key a gives
	 * /RENLARIA/CONFIG/a.
	 */
	public static String getConfigPath(String key, String group) {

		String path = "/RENLARIA/CONFIG" + "/" + key;

		if (group != null) {

			path += "/" + group;
		}

		return path;
	}

	public static String getTimestampPath(String path) {

		return path + "/" + "TIMESTAMP";
	}
}
