/*
 * Resolves configuration values for the application and keeps them in step with change events from
 * config loaders. A lookup tries user-provided values first, then the in-memory cache, then the
 * loader manager, and caches what the manager returns. When a cached value changes and persistence
 * is on, a background task writes it to a per-key file in the persist directory, using the same
 * layout LastWorkingConfigLoader reads. Loaders report changes through configChanged, which
 * updates the cache and then hands the event to global and per-key listeners, each on its own
 * executor.
 */
package com.renlaria.lion.client;

import com.renlaria.lion.Constants;
import com.renlaria.lion.Environment;
import com.renlaria.lion.client.region.RegionManager;
import com.renlaria.lion.client.region.RegionManagerLoader;
import com.renlaria.lion.client.spi.ConfigLoader;
import com.renlaria.lion.client.spi.ConfigLoaderListener;
import com.renlaria.lion.client.util.CodecUtils;
import com.renlaria.lion.client.util.FileUtils;
import com.renlaria.lion.client.util.KeyUtils;
import com.renlaria.lion.client.util.NamedThreadFactory;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态配置实现类
 */
public class ConfigManagerImpl extends AbstractConfigManager implements ConfigLoaderListener {

	/**
	 * Keys read from the constructor's properties to build the default context; both fall back to
	 * true when absent.
	 */
	private static final String KEY_SWIMLANE_FALLBACK = "swimlaneFallback";
	private static final String KEY_USE_CACHE = "useCache";
	private static final boolean DEFAULT_SWIMLANE_FALLBACK = true;
	private static final boolean DEFAULT_USE_CACHE = true;
	
	/**
	 * 应用名称
	 */
	private String appName = Environment.getAppName();
	
	/**
	 * Constructor properties, kept so initPersistInfo can read lastWorkingConfigDir from them.
	 */
	private Map<String, String> metaConfig;
	
	/**
	 * Used by doGet whenever the caller passes no context.
	 */
	private ConfigContext defaultContext;
	
	private String persistDir;
	
	/**
	 * Cleared by initPersistInfo when the directory can't be created or written, which turns off
	 * every disk write from writeCache.
	 */
	private boolean enablePersist = true;
	
	/**
	 * 区域管理器
	 */
	private RegionManager regionManager = RegionManagerLoader.getRegionManager();
	
	/**
	 * 配置加载器管理器
	 */
	private ConfigLoaderManager configLoaderManager;
	
	/**
	 * 用户程序直接设置的属性
	 */
	private Map<String, String> userProvidedConfig = new ConcurrentHashMap<String, String>();
	
	/**
	 * 从配置加载器获取的配置值
	 */
	private Map<String, ConfigValue> loadedConfig = new ConcurrentHashMap<String, ConfigValue>();
	
	/**
	 * 全局配置变化监听器
	 */
	private ConcurrentMap<ConfigListener, ExecutorService> globalListeners = new ConcurrentHashMap<ConfigListener, ExecutorService>();
	
	/**
	 * 配置Key与对应的监听器列表的映射
	 */
	private ConcurrentMap<String, ConcurrentMap<ConfigListener, ExecutorService>> keyListenersMap = new ConcurrentHashMap<String, ConcurrentMap<ConfigListener, ExecutorService>>();
	
	/**
	 * 全局配置变化监听器事件队列
	 */
	private static ExecutorService globalExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("lion-gconfig-listener", true));
	
	/**
	 * 配置Key对应的配置变化监听器事件队列
	 */
	private static ExecutorService keyExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("lion-kconfig-listener", true));
	
	/**
	 * 创建ConfigManagerImpl对象。
	 */
	public ConfigManagerImpl(Map<String, String> properties) {
		// metaConfig must be set before initPersistInfo reads it. The persist settings and the
		// default context are also ready before the loader manager is built, so a configChanged
		// callback or lookup made through this listener then finds them set.
		this.metaConfig = properties;
		initPersistInfo();
		this.defaultContext = createConfigContext(properties);
		this.configLoaderManager = new ConfigLoaderManager(this, properties);
		logStartupInfo();
	}
	
	private void initPersistInfo() {
		// Writability is probed by writing a file named test into the directory. Any failure only
		// disables persistence and is logged, so construction still succeeds.
		persistDir = PropertiesUtils.get(metaConfig, "lastWorkingConfigDir",
				"/data/appdatas/lion/lastWorkingConfig");
		try {
			FileUtils.ensureDir(persistDir);
			FileUtils.write(persistDir + "/test", "test");
			enablePersist = true;
		} catch (Exception e) {
			enablePersist = false;
			logger.error("failed to create persist dir or is not writable: " + persistDir);
		}
	}
	
	private void logStartupInfo() {
		logger.info(">>>>>>>>>>>app name: " + Environment.getAppName());
		logger.info(">>>>>>>>>>>environment: " + Environment.getEnv());
		logger.info(">>>>>>>>>>>swimlane: " + Environment.getSwimlane());
		logger.info(">>>>>>>>>>>region: " + regionManager.getLocalRegion());
		logger.info(">>>>>>>>>>>zookeeper address: " + Environment.getZKAddress());
	}
	
	private ConfigContext createConfigContext(Map<String, String> properties) {
		boolean swimlaneFallback = PropertiesUtils.getBoolean(properties, KEY_SWIMLANE_FALLBACK, DEFAULT_SWIMLANE_FALLBACK);
		boolean useCache = PropertiesUtils.getBoolean(properties, KEY_USE_CACHE, DEFAULT_USE_CACHE);
		
		return new ConfigContext(swimlaneFallback, useCache);
	}

	/**
	 * 读取配置值
	 * @param key 配置Key
	 * @param defaultValue 默认值
	 * @param context 配置上下文
	 * @return 配置值
	 */
	@Override
	protected String doGet(String key, String defaultValue, ConfigContext context) {
		key = fixKey(key);
		
		// Values set through setProperties win over every loader. The whole map is replaced by
		// setProperties and may be null after setProperties(null).
		if(userProvidedConfig != null) {
			String value = userProvidedConfig.get(key);
			if(value != null) {
				return value;
			}
		}
		
		ConfigValue configValue = null;
		// 使用默认的ConfigContext
		context = context == null ? defaultContext : context;
		
		// With caching off, every call goes to the loader manager and nothing is stored.
		if(context.isUseCache()) {
			configValue = readCache(key);
		}
		
		// 如果未进行缓存或未获取到，则通过配置加载器获取
		if(configValue == null) {
			try {
				// Any loader failure, checked or not, is rethrown as LionException. On a cache hit
				// the loaders are not consulted at all.
				configValue = configLoaderManager.get(key, context);
				if(context.isUseCache()) {
					writeCache(key, configValue);
				}
			} catch (Exception e) {
				throw new LionException(e);
			}
		}
		
		// A loaded value of null falls back to defaultValue; an empty string is returned as is.
		return configValue.getValue() == null ? defaultValue : configValue.getValue();
	}
	
	/**
	 * Example: with appName shop and c one of Constants.ARCH_COMPONENTS, shop.c.timeout becomes
	 * c.timeout, because substring(appName.length() + 1) drops the five characters of shop and the
	 * dot. Keys in avatarBizKeySet get the avatar-biz. prefix instead and skip this check.
	 */
	private String fixKey(String key) {
		if(Constants.avatarBizKeySet.contains(key)) {
			return "avatar-biz." + key;
		}
		
		if(appName == null) {
			return key;
		}
		
		// 去掉架构组件配置Key前面的应用名前缀
		for(String archComponent : Constants.ARCH_COMPONENTS) {
			if(key.startsWith(appName + "." + archComponent + ".")) {
				return key.substring(appName.length() + 1);
			}
		}
		
		return key;
	}

	/**
	 * 设置用户程序提供的配置信息
	 * @param userProvidedConfig 用户提供的配置
	 */
	@Override
	public void setProperties(Map<String, String> userProvidedConfig) {
		this.userProvidedConfig = userProvidedConfig;
	}

	/**
	 * 添加配置变更监听器
	 * @param configListener 监听器
	 */
	@Override
	public void addConfigListener(ConfigListener configListener) {
		addConfigListener(configListener, globalExecutor);
	}
	
	/**
	 * 添加配置变更监听器
	 * @param configListener 监听器
	 * @param executor 执行器
	 */
	@Override
    public void addConfigListener(ConfigListener configListener, ExecutorService executor) {
		// putIfAbsent keeps the first executor if the same listener is registered again. A null
		// executor falls back to the shared single-thread globalExecutor.
		globalListeners.putIfAbsent(configListener, (executor == null ? globalExecutor : executor));
	}

	/**
	 * 删除配置变更监听器
	 * @param configListener 监听器
	 */
	@Override
	public void removeConfigListener(ConfigListener configListener) {
		globalListeners.remove(configListener);
	}

	/**
	 * 添加配置变更监听器
	 * @param key 配置Key
	 * @param configListener 监听器
	 */
	@Override
	public void addConfigListener(String key, ConfigListener configListener) {
		addConfigListener(key, configListener, globalExecutor);
	}
	
	/**
	 * 添加配置变更监听器
	 * @param key 配置Key
	 * @param configListener 监听器
	 * @param executor 执行器
	 */
	@Override
	public void addConfigListener(String key, ConfigListener configListener, ExecutorService executor) {
		ConcurrentMap<ConfigListener, ExecutorService> keyListeners = keyListenersMap.get(key);
		// Two threads may both see no map here. putIfAbsent keeps only the first one and the
		// re-read returns it, so no registration is lost.
		if(keyListeners == null) {
			keyListenersMap.putIfAbsent(key, new ConcurrentHashMap<ConfigListener, ExecutorService>());
			keyListeners = keyListenersMap.get(key);
		}
		// Without an explicit executor, key listeners run one at a time on keyExecutor, the same
		// thread that performs persist writes.
		keyListeners.putIfAbsent(configListener, (executor == null ? keyExecutor : executor));
		
		get(key);
	}

	/**
	 * 删除配置变更监听器
	 * @param key 配置Key
	 * @param configListener 监听器
	 */
	@Override
	public void removeConfigListener(String key, ConfigListener configListener) {
		ConcurrentMap<ConfigListener, ExecutorService> keyListeners = keyListenersMap.get(key);
		if(keyListeners != null) {
			keyListeners.remove(configListener);
		}
	}

	/**
     * 从本地缓存中读取配置值
     * @param key 配置Key
     * @return 配置缓存值
     */
	private ConfigValue readCache(String key) {
		return loadedConfig.get(key);
	}

	/**
	 * 将配置值写入缓存，如果需要则异步持久化到本地磁盘
	 * @param key 配置Key
	 * @param newConfig 配置缓存值
	 */
	private void writeCache(String key, ConfigValue newConfig) {
		// put returns the previous entry, so the change check compares against exactly what this
		// write replaced.
		ConfigValue oldConfig = loadedConfig.put(key, newConfig);
		// 如果值有修改，则持久化到本地磁盘
		if (needPersist(newConfig, oldConfig)) {
			// Disk writes run on the shared keyExecutor, off the caller's thread and in submission
			// order, so a key's last change is written last.
			keyExecutor.submit(new PersistTask(key, newConfig.getValue()));
		}
	}
	
	private boolean needPersist(ConfigValue newConfig, ConfigValue oldConfig) {
		// Values that were themselves read back from the persisted files are not written again.
		return enablePersist && !newConfig.isLastWorkingConfig() && isConfigChanged(newConfig, oldConfig);
	}

	private boolean isConfigChanged(ConfigValue newConfig, ConfigValue oldConfig) {
		// Example: null to null, or a value of null to a value of null, counts as unchanged. a to
		// b, or null to a, counts as changed.
		if (oldConfig == null) {
			return newConfig != null;
		} else if (newConfig == null) {
			return oldConfig != null;
		}

		String oldValue = oldConfig.getValue();
		String newValue = newConfig.getValue();
		if (oldValue == null) {
			return newValue != null;
		} else {
			return !oldValue.equals(newValue);
		}
	}

	private void notifyGlobalListeners(ConfigEvent configEvent) {
		// Each listener's task goes to that listener's own executor; listeners sharing a default
		// executor run one after another.
		for(Map.Entry<ConfigListener, ExecutorService> entry :  globalListeners.entrySet()) {
			entry.getValue().submit(new RunnableConfigListener(entry.getKey(), configEvent));
		}
	}
	
	private void notifyKeyListeners(ConfigEvent configEvent) {
		ConcurrentMap<ConfigListener, ExecutorService> keyListeners = keyListenersMap.get(configEvent.getKey());
		if(keyListeners != null) {
			for(Map.Entry<ConfigListener, ExecutorService> entry :  keyListeners.entrySet()) {
				entry.getValue().submit(new RunnableConfigListener(entry.getKey(), configEvent));
			}
		}
	}
	
	/**
	 * Holds one key's value to persist. The file path is fixed when the task is created, from
	 * persistDir and the key as given.
	 */
	private class PersistTask implements Runnable {
		
		private String key;
		private String value;
		private String file;
		
		public PersistTask(String key, String value) {
			this.key = key;
			this.value = value;
			this.file = persistDir + "/" + key;
		}

		@Override
		public void run() {
			try {
				// A null value removes the file, so a key that went away is not read back later.
				if (value == null) {
					FileUtils.delete(file);
				} else {
					// 对敏感配置加密后再存储
					if (KeyUtils.isSecretKey(key)) {
						value = CodecUtils.tryEncode(value);
					}
					FileUtils.write(file, value);
				}
			} catch (Exception e) {
				// Failures are only logged, since the in-memory cache already holds the new value.
				logger.error("failed to persist key: " + key, e);
			}
		}
	}
	
	/**
     * 配置变化事件处理
     */
	@Override
	public void configChanged(ConfigLoader configLoader, ConfigEvent configEvent) {
		// 更新配置值缓存中的配置信息
		writeCache(configEvent.getKey(),
				new ConfigValue(configEvent.getValue(), configLoader));

		// 通知全局配置变化监听器
		notifyGlobalListeners(configEvent);
		
		// 通知配置Key对应的监听器
		notifyKeyListeners(configEvent);
	}

	/**
	 * Loader state changes are ignored. Only configChanged updates the cache, and it does so
	 * before notifying listeners, so a listener that looks the key up through the cache sees the
	 * new value.
	 */
	@Override
    public void stateChanged(ConfigLoader configLoader, int state) { }

}
