/*
 * One source of raw config strings, queried by key and context, that can report changes to
 * registered listeners.
 */
package com.renlaria.lion.client.spi;

import com.renlaria.lion.client.ConfigContext;

/**
 * 配置加载器
 */
public interface ConfigLoader {

	/**
	 * 读取指定key的配置值，没有则返回null
	 */
	String get(String key, ConfigContext context) throws Exception;

	void addConfigLoaderListener(ConfigLoaderListener listener);
}
