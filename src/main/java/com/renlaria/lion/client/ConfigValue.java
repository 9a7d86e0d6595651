package com.renlaria.lion.client;

import com.renlaria.lion.client.spi.ConfigLoader;

/**
 * 配置值
 */
public class ConfigValue {

	/**
	 * 配置值
	 */
	private String value;
	
	/**
	 * 加载配置的配置加载器
	 */
	private ConfigLoader source;
	
	/**
	 * 加载时间
	 */
	private long timestamp;
	
	/**
	 * True for values read back from the local last-working store. ConfigManagerImpl skips
	 * persisting such values so they are not written back to disk.
	 */
	private boolean isLastWorkingConfig = false;
	
	/**
	 * 创建ConfigValue对象。
	 * @param value 配置值
	 * @param source 配置加载器
	 */
	public ConfigValue(String value, ConfigLoader source) {
		this(value, source, false);
	}
	
	/**
	 * 创建ConfigValue对象。
	 * @param value 配置值
	 * @param source 配置加载器
	 * @param isLastWorkingConfig 是否为上一次正常的配置
	 */
	public ConfigValue(String value, ConfigLoader source, boolean isLastWorkingConfig) {
		this.value = value;
		this.source = source;
		this.isLastWorkingConfig = isLastWorkingConfig;
		// The timestamp is the creation time of this object in epoch milliseconds, not the time
		// the value changed at its source.
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * 获取配置值
	 * @return 配置值
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 设置配置值
	 * @param value 配置值
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 获取加载时间
	 * @return 加载时间
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 设置加载时间
	 * @param timestamp 加载时间
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 获取加载配置的配置加载器
	 * @return 配置加载器
	 */
	public ConfigLoader getSource() {
		return source;
	}

	/**
	 * 设置加载配置的配置加载器
	 * @param source 配置加载器
	 */
	public void setSource(ConfigLoader source) {
		this.source = source;
	}

	public boolean isLastWorkingConfig() {
		return isLastWorkingConfig;
	}
	
	public void setLastWorkingConfig(boolean isLastWorkingConfig) {
		this.isLastWorkingConfig = isLastWorkingConfig;
	}
	
}
