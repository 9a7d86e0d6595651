package com.renlaria.lion.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 配置管理器接口，提供了获取单个配置项、获取配置项列表、获取配置bean对象等方法。
 * <p>
 * 获取单个配置项：get(String key)方法等
 * <p>
 * 获取配置项列表：getList(String key)方法等
 * <p>
 * 获取配置bean对象：getBean(String key, Class<T> type)方法等
 * <p>
 * 注册配置项的监听函数：addConfigListener(String key, ConfigListener listener)方法等
 * <p>
 * 取消配置项的监听函数：removeConfigListener(String key, ConfigListener listener)方法等
 * <p>
 * 设置配置项的属性列表，这通常用于为配置项的动态配置提供变量的替换值。
 *
 */
public interface ConfigManager {

	/**
	 * 获取指定key的字符串配置项，如果指定key没有对应的配置项，则返回null
	 * @param key 指定key
	 * @return 指定key的配置项
	 */
	String get(String key);
	
	/**
	 * 获取指定key的字符串配置项，如果指定key没有对应的配置项，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key的字符串配置项
	 */
	String get(String key, String defaultValue);
	
	/**
	 * 获取指定key的字节型的配置项，如果指定key没有对应的配置项，则返回null
	 * @param key 指定key
	 * @return 指定key字节型的配置项
	 */
	Byte getByteValue(String key);
	
	/**
	 * 获取指定key的字节型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key字节型的配置项
	 */
	byte getByteValue(String key, byte defaultValue);
	
	/**
	 * 获取指定key的短整型的配置项，如果指定key没有对应的配置项，则返回null
	 * @param key 指定key
	 * @return 指定key的短整型的配置项
	 */
	Short getShortValue(String key);
	
	/**
	 * 获取指定key的短整型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key短整型的配置项
	 */
	short getShortValue(String key, short defaultValue);
	
	/**
	 * 获取指定key的整型的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key整型的配置项
	 */
	Integer getIntValue(String key);
	
	/**
	 * 获取指定key的整型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key整型的配置项
	 */
	int getIntValue(String key, int defaultValue);
	
	/**
	 * 获取指定key的长整型的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key长整型的配置项
	 */
	Long getLongValue(String key);
	
	/**
	 * 获取指定key的长整型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key长整型的配置项
	 */
	long getLongValue(String key, long defaultValue);
	
	/**
	 * 获取指定key的浮点型的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key浮点型的配置项
	 */
	Float getFloatValue(String key);
	
	/**
	 * 获取指定key的浮点型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key浮点型的配置项
	 */
	float getFloatValue(String key, float defaultValue);
	
	/**
	 * 获取指定key的双精度型的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key双精度型的配置项
	 */
	Double getDoubleValue(String key);
	
	/**
	 * 获取指定key的双精度型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key双精度型的配置项
	 */
	double getDoubleValue(String key, double defaultValue);
	
	/**
	 * 获取指定key的布尔型的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key布尔型的配置项
	 */
	Boolean getBooleanValue(String key);
	
	/**
	 * 获取指定key的布尔型的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @return 指定key布尔型的配置项
	 */
	boolean getBooleanValue(String key, boolean defaultValue);
	
	/**
	 * 获取指定key的字符串列表的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key字符串列表的配置项
	 */
	List<String> getList(String key);
	
	/**
	 * 获取指定key的对象列表的配置项，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @param type 列表存放的类型
	 * @return 指定key对象列表的配置项
	 */
	<T> List<T> getList(String key, Class<T> type);
	
	/**
	 * 获取指定key的对象列表的配置项，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param type 列表存放的类型
	 * @param defaultValue 默认值
	 * @return 指定key对象列表的配置项
	 */
	<T> List<T> getList(String key, Class<T> type, List<T> defaultValue);
	
	/**
	 * 获取指定key的配置项为字符串的Map集合，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @return 指定key的字符串Map集合
	 */
	Map<String, String> getMap(String key);
	
	/**
	 * 获取指定key的配置项为key/value形式为字符串key和Object类型的value的Map集合，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @param type Map中value的值
	 * @return 指定key的Map集合
	 */
	<T> Map<String, T> getMap(String key, Class<T> type);
	
	/**
	 * 获取指定key的配置项为key/value形式为字符串key和Object类型的value的Map集合，如果指定key的配置项为空，
	 * 则返回默认值defaultValue
	 * @param key 指定key
	 * @param type Map中value的值
	 * @param defaultValue 默认值
	 * @return 指定key的Map集合
	 */
	<T> Map<String, T> getMap(String key, Class<T> type, Map<String, T> defaultValue);
	
	/**
	 * 获取指定key的配置bean对象，如果指定key的配置项为空，则返回null
	 * @param key 指定key
	 * @param type 配置bean对象的类型
	 * @return 指定key的配置bean对象
	 */
	<T> T getBean(String key, Class<T> type);
	
	/**
	 * 获取指定key的配置bean对象，如果指定key的配置项为空，则返回默认值defaultValue
	 * @param key 指定key
	 * @param type 配置bean对象的类型
	 * @param defaultValue 默认值
	 * @return 指定key的配置bean对象
	 */
	<T> T getBean(String key, Class<T> type, T defaultValue);
	
	/**
	 * 获取指定key的配置项，如果指定key的配置项为空，则返回默认值defaultValue，根据
	 * config context的参数确定是否使用本地缓存，以及是否使用泳道环境进行兜底。
	 * 
	 * @param key 指定key
	 * @param defaultValue 默认值
	 * @param context 配置内容的获取策略
	 * @return 指定key的配置项
	 */
	String get(String key, String defaultValue, ConfigContext context);
	
	/**
	 * 添加配置项的监听器，当该配置项的值发生变化时将会通过该监听器进行通知
	 * @param listener 配置项的监听器
	 */
	void addConfigListener(ConfigListener listener);
	
	/**
	 * 添加配置项的监听器，当该配置项的值发生变化时将会通过该监听器进行通知，并使用指定的线程池运行监听任务
	 * @param listener 配置项的监听器
	 * @param executor 执行监听任务的线程池
	 */
	void addConfigListener(ConfigListener listener, ExecutorService executor);
	
	/**
	 * 移除指定的配置项的监听器
	 * @param listener 配置项的监听器
	 */
	void removeConfigListener(ConfigListener listener);
	
	/**
	 * 添加指定key的配置项的监听器，当该配置项的值发生变化时将会通过该监听器进行通知
	 * @param key 指定key
	 * @param listener 配置项的监听器
	 */
	void addConfigListener(String key, ConfigListener listener);
	
	/**
	 * 添加指定key的配置项的监听器，当该配置项的值发生变化时将会通过该监听器进行通知，并使用指定的线程
	 * 池运行监听任务
	 * @param key 指定key
	 * @param listener 配置项的监听器
	 * @param executor 执行监听任务的线程池
	 */
	void addConfigListener(String key, ConfigListener listener, ExecutorService executor);
	
	/**
	 * 移除指定key的配置项的监听器
	 * @param key 指定key
	 * @param listener 配置项的监听器
	 */
	void removeConfigListener(String key, ConfigListener listener);
	
	/**
	 * 设置配置项的变量替换值，可以理解成配置占位符，当配置项使用${name}定义配置项的时候，此处名称
	 * 就是name，而变量就是能够被替换为${name}的值
	 * @param props 配置项的变量替换值
	 */
	void setProperties(Map<String, String> props);
}
