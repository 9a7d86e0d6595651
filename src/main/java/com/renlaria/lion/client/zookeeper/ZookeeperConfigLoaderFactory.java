/*
 * Keeps one ZookeeperConfigLoader per ZooKeeper address, so every caller using an address shares
 * one started Curator client. The address comes from the loader settings, or else from
 * Environment. An account and password become digest authorization only when both are set.
 */
package com.renlaria.lion.client.zookeeper;

import com.renlaria.lion.Environment;
import com.renlaria.lion.client.spi.AbstractConfigLoaderFactory;
import com.renlaria.lion.client.spi.ConfigLoader;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * ZooKeeper配置加载器工厂，每个地址一个加载器
 */
public class ZookeeperConfigLoaderFactory extends AbstractConfigLoaderFactory {

	private static final String KEY_ZOOKEEPER_ADDRESS = "zookeeperAddress";
	private static final String KEY_ZOOKEEPER_ACCOUNT = "zookeeperAccount";
	private static final String KEY_ZOOKEEPER_PASSWORD = "zookeeperPassword";

	/**
	 * How long a new loader waits for its first connection, so a manager starts soon when the
	 * server is down.
	 */
	private static final int CONNECT_WAIT_SECONDS = 3;

	/**
	 * Keyed by address and touched only inside the synchronized getConfigLoader, so a plain
	 * HashMap is enough.
	 */
	private Map<String, ConfigLoader> configLoaders = new HashMap<String, ConfigLoader>();

	@Override
	public synchronized ConfigLoader getConfigLoader(Map<String, String> loaderConfigs) {
		String address = PropertiesUtils.get(loaderConfigs, KEY_ZOOKEEPER_ADDRESS, Environment.getZKAddress());
		ConfigLoader configLoader = configLoaders.get(address);
		if (configLoader == null) {
			// Credentials are not part of the cache key, so a later call with the same address
			// gets the first client and its credentials.
			configLoader = new ZookeeperConfigLoader(createClient(address, loaderConfigs));
			configLoaders.put(address, configLoader);
		}
		return configLoader;
	}

	private CuratorFramework createClient(String address, Map<String, String> loaderConfigs) {
		CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder().connectString(address)
				.retryPolicy(new ExponentialBackoffRetry(1000, 3));
		String account = PropertiesUtils.get(loaderConfigs, KEY_ZOOKEEPER_ACCOUNT, null);
		String password = PropertiesUtils.get(loaderConfigs, KEY_ZOOKEEPER_PASSWORD, null);
		if (account != null && password != null) {
			builder.authorization("digest", (account + ":" + password).getBytes(StandardCharsets.UTF_8));
		}
		CuratorFramework client = builder.build();
		client.start();
		try {
			// Failing to connect in time only logs a warning; the client is still returned, and
			// the loader's get throws until the client connects.
			if (!client.blockUntilConnected(CONNECT_WAIT_SECONDS, TimeUnit.SECONDS)) {
				logger.warn("zookeeper is not connected yet: " + address);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interrupt; the client
			// may be returned unconnected.
			Thread.currentThread().interrupt();
		}
		return client;
	}
}
