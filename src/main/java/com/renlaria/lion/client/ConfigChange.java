package com.renlaria.lion.client;

/**
 * 配置改变的回调方法
 *
 */
public interface ConfigChange {

	/**
	 * 配置改变事件
	 * @param key 配置项
	 * @param value 配置项的新值
	 */
	public void onChange(String key, String value);
}
