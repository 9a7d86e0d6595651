package com.renlaria.lion.client;

/**
 * 配置监听器
 */
public interface ConfigListener {

	/**
	 * 配置项的变化事件通知
	 * @param configEvent
	 */
	void configChanged(ConfigEvent configEvent);
}
