/*
 * Carries one change: a key and its new value, which may be null.
 */
package com.renlaria.lion.client;

/**
 * 配置变化事件
 */
public class ConfigEvent {

	private String key;

	private String value;

	public ConfigEvent(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
