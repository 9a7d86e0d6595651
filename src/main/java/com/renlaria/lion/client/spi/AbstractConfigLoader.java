/*
 * Keeps a loader's listeners and lets subclasses broadcast a change to each one, passing the
 * loader itself as the source.
 */
package com.renlaria.lion.client.spi;

import com.renlaria.lion.client.ConfigEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置加载器基类，保存监听器并向其通知配置变化
 */
public abstract class AbstractConfigLoader implements ConfigLoader {

	/**
	 * Copy-on-write lets fireConfigChanged iterate while another thread adds a listener, without a
	 * ConcurrentModificationException.
	 */
	private List<ConfigLoaderListener> listeners = new CopyOnWriteArrayList<ConfigLoaderListener>();

	@Override
	public void addConfigLoaderListener(ConfigLoaderListener listener) {
		listeners.add(listener);
	}

	protected void fireConfigChanged(ConfigEvent configEvent) {
		for (ConfigLoaderListener listener : listeners) {
			listener.configChanged(this, configEvent);
		}
	}
}
