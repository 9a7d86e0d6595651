/*
 * Config loader backed by properties files on the classpath. For each listed file it loads the
 * default file and then the file for the current environment, merging both into one Properties
 * map. Outside dev and alpha, unless includeLocalProps is set, the default file keeps only values
 * in ${} reference form. Lookups check JVM system properties before the merged map. initialize
 * fills in unset settings from system properties and loads every listed file; load can also be
 * called directly to merge more files.
 */
package com.renlaria.lion.client.local;

import com.renlaria.lion.Environment;
import com.renlaria.lion.client.ConfigContext;
import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;
import com.renlaria.lion.client.spi.AbstractConfigLoader;
import com.renlaria.lion.client.spi.Order;
import com.renlaria.lion.client.util.KeyUtils;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 本地属性文件配置加载器。
 * 
 * 可通过设置propertiesPath属性来指定要加载的属性文件（多个文件以逗号分隔）。
 */
@Order(0)
public class PropertiesFileConfigLoader extends AbstractConfigLoader {
	
	private static Logger logger = LoggerFactory.getLogger(PropertiesFileConfigLoader.class);
	
	private static final String KEY_PROPERTIES_PATH = "propertiesPath";
	private static final String KEY_INCLUDE_LOCAL_PROPS = "includeLocalProps";
	
	private static final String DEFAULT_PROPERTIES_PATH = "config/applicationContext.properties";
	private static final String DEFAULT_INCLUDE_LOCAL_PROPS = "false";
	
	/**
	 * 当前环境
	 */
	private String environment = Environment.getEnv();
    
	/**
	 * properties文件路径
	 */
	private String propertiesPath;
	
	/**
	 * 是否包含本地配置文件
	 */
	private Boolean includeLocalProps;
	
	/**
	 * Properties属性列表
	 */
    private Properties properties = new Properties();

    /**
     * 初始化
     */
    public void initialize() {
    	// Values given through the setters before initialize win over system properties.
    	if(propertiesPath == null) {
            propertiesPath = System.getProperty(KEY_PROPERTIES_PATH, DEFAULT_PROPERTIES_PATH);
    	}
		
    	if(includeLocalProps == null) {
    		String includeLocalPropsValue = System.getProperty(KEY_INCLUDE_LOCAL_PROPS, DEFAULT_INCLUDE_LOCAL_PROPS);
    		includeLocalProps = Boolean.valueOf(includeLocalPropsValue);
    	}
		
		String[] propFiles = propertiesPath.split(",");
		
		// Each file is loaded independently. A failure, including an invalid name rejected by
		// FileInfo, is logged and the remaining files still load.
		for(String propFile : propFiles) {
			try {
				load(propFile, includeLocalProps);
			} catch(Throwable t) {
				logger.error("failed to load properties file: " + propFile, t);
			}
		}
    }
    
    /**
	 * 加载指定路径对应的properties文件
	 * 
	 * @param propFile
	 * @param includeLocalProps
	 * @throws IOException
	 */
	public void load(String propFile, Boolean includeLocalProps) throws IOException {
		// This uses the environment captured when the loader was created. With a null environment,
		// getFileForEnv returns the name as given, so the env step loads that same file again.
		Properties props = loadProperties(propFile, includeLocalProps, environment);
		if(props != null) {
			// putAll merges into the shared map, so a key in a later file replaces the same key
			// from an earlier one.
			properties.putAll(props);
		}
	}

	/**
	 * 加载指定路径的properties文件
	 * 
	 * @param propFile
	 * @param includeLocalProps
	 * @param environment
	 * @return
	 * @throws IOException
	 */
	private Properties loadProperties(String propFile, Boolean includeLocalProps, String environment) throws IOException {
		FileInfo fi = new FileInfo(propFile);
		Properties props = new Properties();
		
		// 先加载默认文件
		String defaultPropFile = fi.getDefaultFile();
		Properties loaded = loadDefaultProperties(defaultPropFile, includeLocalProps);
		if(loaded != null) {
			props.putAll(loaded);
		}
		
		logger.info("loaded " + (loaded == null ? 0 : loaded.size()) + " properties from " + defaultPropFile);

		// 再加载环境特定文件
		String envPropFile = fi.getFileForEnv(environment);
		// Entries from the environment file override the default file and are not filtered.
		// Example: config/app_alpha.properties in environment beta loads config/app.properties and
		// then config/app_beta.properties, not the named _alpha file.
		loaded = loadEnvProperties(envPropFile, environment);
		if(loaded != null) {
			props.putAll(loaded);
		}
		
		logger.info("loaded " + (loaded == null ? 0 : loaded.size()) + " properties from " + envPropFile);
		return props;
	}
	
	/**
	 * 加载properties文件，并过滤掉值不是${}占位符形式的配置
	 * 
	 * @param propFile
	 * @param includeLocalProps
	 * @return
	 * @throws IOException
	 */
	private Properties loadDefaultProperties(String propFile, Boolean includeLocalProps) throws IOException {
		// A null result is treated as a missing file and passed on as null.
		Properties props = PropertiesUtils.loadFromClassPath(propFile);
		if(props != null) {
			int size = props.size();
			
			// 过滤掉本地文件里值不是${}占位符形式的
			props = filterDefaultProperties(props, includeLocalProps);
			
			int filtered = size - props.size();
			logger.info("filtered " + filtered + " properties in file: " + propFile);
		} else {
			logger.info("file dose not exist: " + propFile);
		}
		
		return props;
	}
	
	/**
	 * 过滤掉本地文件里值不是${}占位符形式的
	 * 
	 * @param props
	 * @param includeLocalProps
	 * @return
	 */
	private Properties filterDefaultProperties(Properties props, Boolean includeLocalProps) {
		List<String> filterKeyList = new ArrayList<String>();
		
		// 开发环境和alpha环境都不过滤
		if(!includeLocalProps && !Environment.isDevEnv() && !Environment.isAlphaEnv()) {
			for(Object key : props.keySet()) {
				String value = props.getProperty((String)key);
				// 值不是${}占位符形式的过滤
				if(!KeyUtils.isReferenceValue(value)) {
					filterKeyList.add((String)key);
				}
			}
		}
		
		for(String key : filterKeyList) {
			props.remove(key);
			logger.info("filtered key " + key + " in env " + environment);
		}
		
		return props;
	}
	
	private Properties loadEnvProperties(String envPropFile, String environment) throws IOException {
		return PropertiesUtils.loadFromClassPath(envPropFile);
	}

	/**
	 * 获取配置值
	 * @param key 配置Key
	 * @param context 配置上下文
	 * @return 配置值
	 */
	@Override
    public String get(String key, ConfigContext context) {
		// A JVM system property with the same key overrides file values. The context argument is
		// not used.
		String value = System.getProperty(key);
		if(value != null) {
			return value;
		}
		
		if(properties != null) {
			return properties.getProperty(key);
		}
		
		return null;
	}

	/**
	 * 获取配置文件路径
	 * @return 配置文件路径
	 */
	public String getPropertiesPath() {
		return propertiesPath;
	}

	/**
	 * 设置配置文件路径
	 * @param propertiesPath 配置文件路径
	 */
	public void setPropertiesPath(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}

	/**
	 * 获取是否包含本地文件配置
	 * @return 是否包含本地文件配置
	 */
	public Boolean isIncludeLocalProps() {
		return includeLocalProps;
	}

	/**
	 * 设置是否包含本地文件配置
	 * @param includeLocalProps 是否包含本地文件配置
	 */
	public void setIncludeLocalProps(Boolean includeLocalProps) {
		this.includeLocalProps = includeLocalProps;
	}
	
	
}
