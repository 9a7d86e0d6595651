package com.renlaria.lion.client;

import com.renlaria.lion.client.local.LastWorkingConfigLoaderFactory;
import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;
import com.renlaria.lion.client.spi.ConfigLoader;
import com.renlaria.lion.client.spi.ConfigLoaderFactory;
import com.renlaria.lion.client.spi.ConfigLoaderListener;
import com.renlaria.lion.client.spi.OrderComparator;
import com.renlaria.lion.client.util.ExtensionLoader;
import com.renlaria.lion.client.util.KeyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ConfigLoaderManager {
	private static final Logger logger = LoggerFactory.getLogger(ConfigLoaderManager.class);
	
	/**
	 * Factories are discovered once per class and shared by every manager.
	 */
	private static List<ConfigLoaderFactory> configLoaderFactorys = ExtensionLoader.getExtensionList(ConfigLoaderFactory.class);
	/** 配置管理器 */
	private ConfigLoaderListener configManager;
	/** 配置读取参数 */
	private Map<String, String> loaderConfigs;
	/** 配置读取器列表 */
	private List<ConfigLoader> configLoaders;
	/** 最后一个配置读取器 */
	private ConfigLoader lastConfigLoader;
	/** 最后一次工作的配置读取器 */
	private ConfigLoader lastWorkingConfigLoader;
	
	public ConfigLoaderManager(ConfigLoaderListener configManager, Map<String, String> loaderConfigs) {
		this.configManager = configManager;
		this.loaderConfigs = loaderConfigs;
		// The field is never null after this, even when the caller passes null.
		if (this.loaderConfigs == null) {
			this.loaderConfigs = Collections.emptyMap();
		}
		this.configLoaders = init(this.loaderConfigs);
	}
	
	/**
	 * 初始化配置读取器，包括删除无效的读取器，添加兜底的配置读取器
	 * @param loaderConfigs
	 * @return
	 */
	public List<ConfigLoader> init(Map<String, String> loaderConfigs) {
		// At least one loader must initialise, because an empty list makes get(-1) throw
		// IndexOutOfBoundsException. After sorting, the last loader is the one whose failure
		// triggers the last-working fallback.
		List<ConfigLoader> configLoaders = initConfigLoaders(configLoaderFactorys, loaderConfigs);
		Collections.sort(configLoaders, OrderComparator.INSTANCE);
		lastConfigLoader = configLoaders.get(configLoaders.size() - 1);
		this.lastWorkingConfigLoader = LastWorkingConfigLoaderFactory.getConfigLoader(loaderConfigs);
		return configLoaders;
	}
	
	private List<ConfigLoader> initConfigLoaders(List<ConfigLoaderFactory> configLoaderFactorys, Map<String, String> loaderConfigs) {
		List<ConfigLoader> configLoaders = new ArrayList<ConfigLoader>();
		// A factory that throws is logged and skipped, so the remaining loaders still start.
		for (ConfigLoaderFactory configLoaderFactory : configLoaderFactorys) {
			try {
				ConfigLoader configLoader = configLoaderFactory.getConfigLoader(loaderConfigs);
				configLoader.addConfigLoaderListener(configManager);
				configLoaders.add(configLoader);
			} catch (Exception e) {
				logger.error("failed to initialize config loader", e);
			}
		}
		return configLoaders;
	}
	
	/**
	 * 读取指定key的配置项
	 * @param key
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public ConfigValue get(String key, ConfigContext context) throws Exception {
		String value = null;
		ConfigLoader sourceLoader = null;
		// Loaders are tried in sorted order, and the first plain non-null value wins. A reference
		// value replaces the key and moves on to the next loader without restarting, so the
		// referenced key is only looked up in later loaders. If every loader returns null, or no
		// later loader resolves a reference, both value and source stay null.
		for (ConfigLoader configLoader : configLoaders) {
			try {
				value = configLoader.get(key, context);
				if (value != null) {
					if (KeyUtils.isReferenceValue(value)) {
						key = KeyUtils.getReferencedKey(value);
						value = null;
						continue;
					} else {
						sourceLoader = configLoader;
						break;
					}
				}
			} catch (Exception e) {
				// Only a failure of the last loader falls back, using the current key, which may
				// already be a referenced one. Failures of earlier loaders are only logged.
				if (configLoader == lastConfigLoader) {
					value = lastWorkingConfigLoader.get(key, null);
					sourceLoader = lastWorkingConfigLoader;
				} else {
					logger.error("failed to load key from: " + configLoader, e);
				}
			}
		}
		logger.info("loaded config: " + key + " => " + KeyUtils.escape(key, value) + " from: " + sourceLoader);
		// The flag marks values served by the last-working loader.
		return new ConfigValue(value, sourceLoader, sourceLoader == lastWorkingConfigLoader);
	}
	
}
