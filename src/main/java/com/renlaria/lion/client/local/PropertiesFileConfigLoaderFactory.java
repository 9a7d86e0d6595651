/*
 * Factory that returns the same PropertiesFileConfigLoader on every call, first merging into it
 * the files named by propertiesPath in the given loader configuration. Each file is loaded at most
 * once per includeLocalProps value over the factory's lifetime.
 */
package com.renlaria.lion.client.local;

import com.renlaria.lion.client.spi.AbstractConfigLoaderFactory;
import com.renlaria.lion.client.spi.ConfigLoader;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地配置加载器工厂实现类
 */
public class PropertiesFileConfigLoaderFactory extends AbstractConfigLoaderFactory {
	
	private static final String KEY_PROPERTIES_PATH = "propertiesPath";
	private static final String KEY_INCLUDE_LOCAL_PROPS = "includeLocalProps";
	
	private static final String DEFAULT_PROPERTIES_PATH = "config/applicationContext.properties";
	private static final Boolean DEFAULT_INCLUDE_LOCAL_PROPS = Boolean.FALSE;
	
    /**
     * 单例加载器
     */
    private PropertiesFileConfigLoader configLoader = new PropertiesFileConfigLoader();
	
    /**
     * 根据配置加载参数，创建配置加载器或返回相应的配置加载器
     * @param loaderConfigs 配置加载器参数
     * @return 配置加载器
     */
    @Override
    public ConfigLoader getConfigLoader(Map<String, String> loaderConfigs) {
    	String propertiesFile = PropertiesUtils.get(loaderConfigs, KEY_PROPERTIES_PATH, DEFAULT_PROPERTIES_PATH);
    	Boolean includeLocalProps = PropertiesUtils.getBoolean(loaderConfigs, KEY_INCLUDE_LOCAL_PROPS, DEFAULT_INCLUDE_LOCAL_PROPS);
    	
		String[] propFiles = propertiesFile.split(",");
		
		for(String propFile : propFiles) {
			try {
				// A failed file is logged and not recorded as loaded, since the record is added
				// only after load succeeds, so a later call tries it again.
				load(propFile, includeLocalProps);
			} catch(Exception e) {
				logger.error("failed to load properties file: " + propFile, e);
			}
		}
		
    	return configLoader;
    }
    
    private Map<String, PropertiesFileConfigLoader> configLoaders = new ConcurrentHashMap<String, PropertiesFileConfigLoader>();
    
    private Set<String> loadedPropFiles = new HashSet<String>();
	
	/**
	 * 加载指定路径对应的properties文件
	 * 
	 * @param propFile
	 * @param includeLocalProps
	 * @throws IOException
	 */
	private synchronized void load(String propFile, Boolean includeLocalProps) throws IOException {
		// The record is the file name joined with the flag, for example config/a.propertiestrue.
		// The same file requested with the other flag therefore loads again, and its values
		// replace the earlier ones. synchronized guards the plain HashSet.
		if(!loadedPropFiles.contains(propFile + includeLocalProps)) {
			configLoader.load(propFile, includeLocalProps);
	    	loadedPropFiles.add(propFile + includeLocalProps);
		} else {
			logger.info("already loaed properties file: " + propFile);
		}
	}

}
