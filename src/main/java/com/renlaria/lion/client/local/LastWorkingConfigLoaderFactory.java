/*
 * Hands out one shared LastWorkingConfigLoader per persist directory, taken from
 * lastWorkingConfigDir or the default path.
 */
package com.renlaria.lion.client.local;

import com.renlaria.lion.client.spi.ConfigLoader;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LastWorkingConfigLoaderFactory {

	private static Map<String, ConfigLoader> configLoaders = new ConcurrentHashMap<String, ConfigLoader>();
	
	public static ConfigLoader getConfigLoader(Map<String, String> loaderConfigs) {
		String dir = PropertiesUtils.get(loaderConfigs, "lastWorkingConfigDir",
				"/data/appdatas/lion/lastWorkingConfig");
		ConfigLoader cl = configLoaders.get(dir);
		if (cl == null) {
			synchronized (LastWorkingConfigLoaderFactory.class) {
				// Checked again under the class lock so concurrent first calls for the same
				// directory create and store just one loader.
				cl = configLoaders.get(dir);
				if (cl == null) {
					cl = new LastWorkingConfigLoader(dir);
					configLoaders.put(dir, cl);
				}
			}
		}
		return cl;
	}

}
