/*
 * Supplies one shared, started CuratorFramework per ZooKeeper address and builds lock node paths.
 * The default address is looked up once in Lion config, with the environment address as fallback,
 * and then cached. Clients are created lazily, kept in a map and never replaced here. Lock names
 * are checked and placed under /dp/lock, either as given or inside an application namespace.
 */
package com.renlaria.lion.lock;

import com.renlaria.lion.Environment;
import com.renlaria.lion.client.Lion;
import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.ExponentialBackoffRetry;

public class ZkClientManager {

	/**
	 * Keyed by connect string; read without locking, written only under its own monitor in
	 * getClient.
	 */
	private static Map<String, CuratorFramework> ZkClientSingletonMap = new ConcurrentHashMap<String, CuratorFramework>();

	private static Logger logger = LoggerFactory.getLogger(ZkClientManager.class);

	private static String zookeeprAddress = null;

	private static String getZookeeperAddress() {

		// Cached after the first lookup, so later config changes to the address are not picked up.
		if (zookeeprAddress == null) {
			try {
				zookeeprAddress = Lion.get("lion.lock.zookeeper.address",Environment.getZKAddress());
			} catch (Exception e) {
				logger.error("failed to get lion.lock.zookeeper.address", e);
				zookeeprAddress = Environment.getZKAddress();
			}
		}

		return zookeeprAddress;
	}

	public static CuratorFramework getClient() throws Exception {
		return getClient(getZookeeperAddress());
	}

	public static CuratorFramework getClient(String zookeeperAddress) throws Exception {
		CuratorFramework client = ZkClientSingletonMap.get(zookeeperAddress);
		// Double-checked: the first read avoids locking, and the re-check under the monitor stops
		// two threads from creating clients for one address. If createZkClient throws, nothing is
		// cached.
		if (client == null) {
			synchronized (ZkClientSingletonMap) {
				client = ZkClientSingletonMap.get(zookeeperAddress);
				if (client == null) {
					client = createZkClient(zookeeperAddress);
					ZkClientSingletonMap.put(zookeeperAddress, client);
				}
			}
		}
		return client;
	}

	public static String generateLockPath(String tmpPath) throws Exception {
		String path = verifyPath(tmpPath);
		// A leading slash marks an absolute name, e.g. /orders gives /dp/lock/orders; otherwise
		// orders with app name shop gives /dp/lock/shop/orders, and dpApp stands in for a null app
		// name.
		if (path.charAt(0) == '/') {
			return "/dp/lock" + path;
		}
		if (Environment.getAppName() == null) {
			logger.warn("App name is null. Using public lock namespace");
			return "/dp/lock/dpApp/" + path;
		}
		return "/dp/lock/" + Environment.getAppName() + "/" + path;
	}

	private static String verifyPath(String path) throws Exception {
		// A null path or one ending in a slash is rejected, e.g. a/ throws.
		if (path == null || (path != "" && path.charAt(path.length() - 1) == '/')) {
			throw new Exception(path == null ? "invalid path: path is null" : "invalid path: " + path);
		}
		String legalChars = ".-_" + "/";
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			// Characters from A through z, digits and the characters . - _ / pass; anything else,
			// such as a space, throws.
			if ((c >= 'A') && (c <= 'z'))
				;
			else if ((c >= '0') && (c <= '9'))
				;
			else if (legalChars.indexOf(c) <= -1) {
				throw new Exception("invalid path: " + path);
			}
		}
		return path.trim();
	}

	private static CuratorFramework createZkClient(String zookeeperAddress) throws Exception {

		int baseSleepTimeMills = 1000;
		int maxRetries = 3;
		// Up to three retries, with exponential back-off starting near one second.
		RetryPolicy retryPolicy = new ExponentialBackoffRetry(baseSleepTimeMills, maxRetries);

		CuratorFramework client = CuratorFrameworkFactory.builder().connectString(zookeeperAddress)
				.retryPolicy(retryPolicy).connectionTimeoutMs(15 * 1000).sessionTimeoutMs(60 * 1000).build();

		client.start();
		// Waits for the connection, at most about the 15 s connection timeout, before the client
		// is returned and cached.
		client.getZookeeperClient().blockUntilConnectedOrTimedOut();

		client.getConnectionStateListenable().addListener(new ConnectionStateListener() {
			public void stateChanged(CuratorFramework client, ConnectionState newState) {

				logger.info("leader zookeeper state changed to " + newState);
			}
		});
		return client;

	}

}
