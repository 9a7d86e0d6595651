/*
 * Callback for a loader's events: a key's new value, or a new state code.
 */
package com.renlaria.lion.client.spi;

import com.renlaria.lion.client.ConfigEvent;

/**
 * 配置加载器的监听器
 */
public interface ConfigLoaderListener {

	void configChanged(ConfigLoader configLoader, ConfigEvent configEvent);

	void stateChanged(ConfigLoader configLoader, int state);
}
