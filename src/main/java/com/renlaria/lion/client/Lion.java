/*
 * Static shortcut to the default manager. The manager is fetched on the first get and reused after
 * that, and synchronization makes concurrent first calls create only one.
 */
package com.renlaria.lion.client;

/**
 * 静态配置读取入口，使用默认的配置管理器
 */
public class Lion {

	private static ConfigManager configManager;

	public static String get(String key, String defaultValue) {
		return getConfigManager().get(key, defaultValue);
	}

	private static synchronized ConfigManager getConfigManager() {
		if (configManager == null) {
			configManager = ConfigManagerFactory.getConfigManager();
		}
		return configManager;
	}
}
