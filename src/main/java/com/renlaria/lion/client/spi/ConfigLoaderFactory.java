/*
 * Returns a ConfigLoader for the given loader settings.
 */
package com.renlaria.lion.client.spi;

import java.util.Map;

/**
 * 配置加载器工厂，通过META-INF/services注册
 */
public interface ConfigLoaderFactory {

	ConfigLoader getConfigLoader(Map<String, String> loaderConfigs);
}
