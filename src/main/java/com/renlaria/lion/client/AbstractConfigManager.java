/*
 * Builds every typed and JSON read on one abstract doGet, so subclasses supply only the raw string
 * lookup. Number and boolean reads trim the string and parse it with the wrapper type's valueOf.
 * The boxed form returns null for a missing key, and the primitive form swaps in the caller's
 * default. List, map and bean reads build a Jackson JavaType and decode the raw text through one
 * shared ObjectMapper.
 */
package com.renlaria.lion.client;

import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 配置管理器基类：所有读取都经过doGet，类型转换与JSON解析在此完成
 */
public abstract class AbstractConfigManager implements ConfigManager {

	/**
	 * Named after the runtime subclass, so log lines show the concrete manager.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * One static mapper shared by all managers; it is never reconfigured after creation, so
	 * concurrent reads can share it.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 读取配置值，context为null时使用默认的ConfigContext
	 */
	protected abstract String doGet(String key, String defaultValue, ConfigContext context);

	@Override
	public String get(String key) {
		return doGet(key, null, null);
	}

	@Override
	public String get(String key, String defaultValue) {
		return doGet(key, defaultValue, null);
	}

	@Override
	public String get(String key, String defaultValue, ConfigContext context) {
		return doGet(key, defaultValue, context);
	}

	/**
	 * Calls get(key) with no default, so a missing key stays null here and each typed getter picks
	 * its own fallback; trimming lets " 42 " parse as 42.
	 */
	private String getTrimmed(String key) {
		String value = get(key);
		return value == null ? null : value.trim();
	}

	@Override
	public Byte getByteValue(String key) {
		String value = getTrimmed(key);
		// valueOf throws NumberFormatException on text like "abc" or on an out-of-range value such
		// as 200, and nothing here catches it.
		return value == null ? null : Byte.valueOf(value);
	}

	@Override
	public byte getByteValue(String key, byte defaultValue) {
		// Only a missing key gives defaultValue; a present but unparsable value still throws from
		// getByteValue(key).
		Byte value = getByteValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Short getShortValue(String key) {
		String value = getTrimmed(key);
		return value == null ? null : Short.valueOf(value);
	}

	@Override
	public short getShortValue(String key, short defaultValue) {
		Short value = getShortValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Integer getIntValue(String key) {
		String value = getTrimmed(key);
		return value == null ? null : Integer.valueOf(value);
	}

	@Override
	public int getIntValue(String key, int defaultValue) {
		Integer value = getIntValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Long getLongValue(String key) {
		String value = getTrimmed(key);
		return value == null ? null : Long.valueOf(value);
	}

	@Override
	public long getLongValue(String key, long defaultValue) {
		Long value = getLongValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Float getFloatValue(String key) {
		String value = getTrimmed(key);
		return value == null ? null : Float.valueOf(value);
	}

	@Override
	public float getFloatValue(String key, float defaultValue) {
		Float value = getFloatValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Double getDoubleValue(String key) {
		String value = getTrimmed(key);
		return value == null ? null : Double.valueOf(value);
	}

	@Override
	public double getDoubleValue(String key, double defaultValue) {
		Double value = getDoubleValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Boolean getBooleanValue(String key) {
		String value = getTrimmed(key);
		// Boolean.valueOf never throws: any text other than "true" in any case, for example "yes",
		// gives false.
		return value == null ? null : Boolean.valueOf(value);
	}

	@Override
	public boolean getBooleanValue(String key, boolean defaultValue) {
		Boolean value = getBooleanValue(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public List<String> getList(String key) {
		return getList(key, String.class);
	}

	@Override
	public <T> List<T> getList(String key, Class<T> type) {
		return getList(key, type, null);
	}

	@Override
	public <T> List<T> getList(String key, Class<T> type, List<T> defaultValue) {
		// The collection type makes Jackson convert each element to T, so "[1,2]" with
		// Integer.class gives a list of Integer.
		return readJson(key, objectMapper.getTypeFactory().constructCollectionType(List.class, type), defaultValue);
	}

	@Override
	public Map<String, String> getMap(String key) {
		return getMap(key, String.class);
	}

	@Override
	public <T> Map<String, T> getMap(String key, Class<T> type) {
		return getMap(key, type, null);
	}

	@Override
	public <T> Map<String, T> getMap(String key, Class<T> type, Map<String, T> defaultValue) {
		// Map keys are always strings; only the values are decoded as T.
		return readJson(key, objectMapper.getTypeFactory().constructMapType(Map.class, String.class, type), defaultValue);
	}

	@Override
	public <T> T getBean(String key, Class<T> type) {
		return getBean(key, type, null);
	}

	@Override
	public <T> T getBean(String key, Class<T> type, T defaultValue) {
		return readJson(key, objectMapper.getTypeFactory().constructType(type), defaultValue);
	}

	/**
	 * An absent value gives the default; malformed JSON throws LionException.
	 */
	private <T> T readJson(String key, JavaType type, T defaultValue) {
		// The default is applied here rather than passed to doGet, so it can be any T rather than
		// a string.
		String value = get(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return objectMapper.readValue(value, type);
		} catch (IOException e) {
			// Wraps the checked IOException in the unchecked LionException so the getters need no
			// throws clause.
			throw new LionException(e);
		}
	}
}
