/*
 * Creates ConfigManagerImpl instances from a string map of settings. A base map is gathered once
 * at class load from lion.-prefixed system properties and environment variables, then from
 * classpath lion.properties, lion_{env}.properties and a file on disk, with each later source
 * overwriting earlier keys. Every Builder starts from a copy of that base and lets typed setters
 * override single entries. The getConfigManager overloads fill in defaults, such as the
 * environment's ZooKeeper address, before building.
 */
package com.renlaria.lion.client;

import com.renlaria.lion.Environment;
import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;
import com.renlaria.lion.client.util.KeyUtils;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class ConfigManagerFactory {
	private static final Logger logger = LoggerFactory.getLogger(ConfigManagerFactory.class);
	
	private static final String LION_PROPERTY_PREFIX = "lion.";
	/**
	 * Filled during class initialization, which also triggers Environment's initialization through
	 * getEnv; each Builder copies it, so builders never change it.
	 */
	private static Map<String, String> lionProperties = loadLionProperties();

	public static ConfigManager getConfigManager() {
		return getConfigManager("config/applicationContext.properties", false, Environment.getZKAddress());
	}
	
	public static ConfigManager getConfigManager(String propertiesPath) {
		return getConfigManager(propertiesPath, false, Environment.getZKAddress());
	}
	
	public static ConfigManager getConfigManager(String propertiesPath, boolean includeLocalProps) {
		return getConfigManager(propertiesPath, includeLocalProps, Environment.getZKAddress());
	}
	
	public static ConfigManager getConfigManager(String propertiesPath,
			boolean includeLocalProps, String zookeeperAddress) {
		return getConfigManager(propertiesPath, includeLocalProps, zookeeperAddress, null, null);
	}
	
	public static ConfigManager getConfigManager(String propertiesPath,
			boolean includeLocalProps, String zookeeperAddress, String zookeeperAccount,
			String zookeeperPassword) {
		// Null account and password are skipped by setProperty, so values for those keys from the
		// base map survive this call.
		return builder().propertiesPath(propertiesPath)
				.includeLocalProps(includeLocalProps)
				.zookeeperAddress(zookeeperAddress)
				.zookeeperAccount(zookeeperAccount)
				.zookeeperPassword(zookeeperPassword).build();
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		private Map<String, String> properties;
		
		private Builder() {
			// Copied so that per-builder overrides don't leak into the shared base map or into
			// other builders.
			properties = new HashMap<String, String>(lionProperties);
		}
		
		public ConfigManager build() {
			return new ConfigManagerImpl(properties);
		}
		
		public Builder setProperty(String key, String value) {
			// Blank or null keys and values are dropped rather than stored, so a setter can't
			// clear an entry; for example, setProperty("useCache", " ") leaves any loaded useCache
			// untouched.
			key = StringUtils.trimToNull(key);
			value = StringUtils.trimToNull(value);
			if (key != null && value != null) {
				properties.put(key, value);
			}
			return this;
		}
		
		public Builder propertiesPath(String propertiesPath) {
			return setProperty("propertiesPath", propertiesPath);
		}
		
		public Builder includeLocalProps(boolean includeLocalProps) {
			// Always stores true or false, so this setter overrides a loaded value even when
			// false.
			return setProperty("includeLocalProps", ""+includeLocalProps);
		}
		
		public Builder zookeeperAddress(String zookeeperAddress) {
			return setProperty("zookeeperAddress", zookeeperAddress);
		}
		
		public Builder zookeeperAccount(String zookeeperAccount) {
			return setProperty("zookeeperAccount", zookeeperAccount);
		}
		
		public Builder zookeeperPassword(String zookeeperPassword) {
			return setProperty("zookeeperPassword", zookeeperPassword);
		}
		
		public Builder swimlaneFallback(boolean swimlaneFallback) {
			return setProperty("swimlaneFallback", ""+swimlaneFallback);
		}
		
		public Builder useCache(boolean useCache) {
			return setProperty("useCache", ""+useCache);
		}
	}

	private static Map<String, String> loadLionProperties() {
		Map<String, String> properties = new HashMap<String, String>();
		// Java system properties, e.g.:
		// -Dlion.propertiesPath=config/lion-inner.properties
		Properties props = System.getProperties();
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(LION_PROPERTY_PREFIX)) {
				// The prefix is stripped from the key; environment variables below overwrite a
				// system property with the same stripped name.
				properties.put(key.substring(LION_PROPERTY_PREFIX.length()), props.getProperty(key));
			}
		}
		
		// 操作系统环境变量
		Map<String, String> envProps = System.getenv();
		for (String key : envProps.keySet()) {
			if (key.startsWith(LION_PROPERTY_PREFIX)) {
				properties.put(key.substring(LION_PROPERTY_PREFIX.length()), envProps.get(key));
			}
		}
		
		// lion.properties in classpath
		try {
			props = PropertiesUtils.loadFromClassPath("lion.properties");
			if (props != null) {
				for (String key : props.stringPropertyNames()) {
					// File keys are used as written, with no prefix stripping, and overwrite any
					// same-named value from system properties or environment variables.
					properties.put(key, props.getProperty(key));
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		// lion_{env}.properties
		try {
			// Loaded after lion.properties, so environment-specific entries win; a null
			// environment name is concatenated as the text null.
			props = PropertiesUtils.loadFromClassPath("lion_" + Environment.getEnv() + ".properties");
			if (props != null) {
				for (String key : props.stringPropertyNames()) {
					properties.put(key, props.getProperty(key));
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		// lion.properties in file system
		try {
			// Applied last, so this on-disk file overrides all other sources; a missing file or a
			// read error is ignored, as for the other sources.
			props = PropertiesUtils.loadFromFileSystem("/data/appdatas/lion/lion.properties");
			if (props != null) {
				for (String key : props.stringPropertyNames()) {
					properties.put(key, props.getProperty(key));
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		for (String key : properties.keySet()) {
			// passwords are not written to the log
			String value = KeyUtils.escape(key, properties.get(key));
			logger.info(">>>>>>>>>>>" + key + ": " + value);
		}
		return properties;
	}
	
}
