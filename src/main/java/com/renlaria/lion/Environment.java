/*
 * Loads app-level settings once, during class initialization, and exposes them through static
 * lookups. The static block reads app.properties from the classpath and then from a file path, and
 * keeps the trimmed app.name. It then asks EnvironmentLoader for the deploy environment, swimlane
 * and ZooKeeper address, which it holds in appenv. The environment checks compare that deploy name
 * case-insensitively against the six constants.
 */
package com.renlaria.lion;

import com.renlaria.lion.client.util.PropertiesUtils;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Environment {
	public static final String ENV_PRODUCT = "prod";
	public static final String ENV_PRELEASE = "prelease";
	public static final String ENV_PERFORMANCE = "performance";
	public static final String ENV_QA = "qa";
	public static final String ENV_ALPHA = "alpha";
	public static final String ENV_DEV = "dev";
	/**
	 * Never null after class initialization: it is replaced by an empty Properties when loading
	 * fails or finds nothing, so getProperty returns null instead of throwing.
	 */
	private static Properties props;
	private static String appName;
	private static EnvironmentLoader.Appenv appenv;
	static {
		try {
			props = PropertiesUtils.loadFromClassPath("META-INF/app.properties");
			// A throw from the classpath load jumps straight to the catch, so the file-system
			// attempt runs only when the classpath load returns null.
			if (props == null) {
				props = PropertiesUtils.loadFromFileSystem("/data/webapps/config/app.properties");
			}
		} catch (Throwable e) {
			System.err.println("failed to load app.properties");
			e.printStackTrace();
		}
		if (props != null) {
			appName = props.getProperty("app.name");
			// Blank or whitespace-only names become null.
			appName = StringUtils.trimToNull(appName);
		} else {
			props = new Properties();
		}
		appenv = EnvironmentLoader.loadAppenv();
	}
	public static String getProperty(String key) {
		return props.getProperty(key);
	}
	public static String getAppName() {
		return appName;
	}
	/**
	 * 获取部署环境名称，如dev, alpha, qa, prod, prelease等
	 * @return
	 */
	public static String getEnv() {
		return appenv.getDeployenv();
	}
	/**
	 * 获取泳道名称
	 * @return
	 */
	public static String getSwimlane() {
		return appenv.getSwimlane();
	}
	
	public static String getZKAddress() {
		return appenv.getZkserver();
	}
	/**
	 * prelease和prod是online环境，其它环境为offline环境
	 * @return
	 */
	public boolean isOnlineEnv() {
		return isProductEnv() || isPreleaseEnv();
	}
	/**
	 * others besides online environment, see #isOnlineEnv
	 * @return
	 */
	public boolean isOfflineEnv() {
		return !isOnlineEnv();
	}
	/**
	 * 开发环境
	 * @return
	 */
	public static boolean isDevEnv() {
		// A null deploy name, possible when the local appenv file has no env entry, makes each
		// such check false, since equalsIgnoreCase(null) is false.
		return ENV_DEV.equalsIgnoreCase(appenv.getDeployenv());
	}
	
	/**
	 * 系统测试环境
	 * @return
	 */
	public static boolean isAlphaEnv() {
		return ENV_ALPHA.equalsIgnoreCase(appenv.getDeployenv());
	}
	
	public static boolean isQaEnv() {
		return ENV_QA.equalsIgnoreCase(appenv.getDeployenv());
	}
	/**
	 * 性能测试环境
	 * @return
	 */
	public static boolean isPerformanceEnv() {
		return ENV_PERFORMANCE.equalsIgnoreCase(appenv.getDeployenv());
	}
	/**
	 * 预发布环境
	 * @return
	 */
	public static boolean isPreleaseEnv() {
		return ENV_PRELEASE.equalsIgnoreCase(appenv.getDeployenv());
	}
	/**
	 * 生产环境
	 * @return
	 */
	public static boolean isProductEnv() {
		return ENV_PRODUCT.equalsIgnoreCase(appenv.getDeployenv());
	}
	
	public static Set<String> getEnvNames() {
		// Builds a new mutable set on each call, so callers may change it without affecting later
		// results.
		Set<String> envs = new HashSet<String>();
		envs.add(ENV_DEV);
		envs.add(ENV_ALPHA);
		envs.add(ENV_QA);
		envs.add(ENV_PERFORMANCE);
		envs.add(ENV_PRELEASE);
		envs.add(ENV_PRODUCT);
		return envs;
	}
}
