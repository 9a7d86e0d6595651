/*
 * Reads config values from ZooKeeper through a Curator client and turns node changes into change
 * events. Each get checks the connection, reuses one watcher per key, and reads the swimlane node
 * before the key's own node, watching every path it touches. When a watch fires, the watcher reads
 * the key again with its stored context and passes the fresh value to fireConfigChanged.
 */
package com.renlaria.lion.client.zookeeper;

import com.renlaria.lion.Environment;
import com.renlaria.lion.client.ConfigContext;
import com.renlaria.lion.client.ConfigEvent;
import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;
import com.renlaria.lion.client.spi.AbstractConfigLoader;
import com.renlaria.lion.client.spi.Order;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * ZooKeeper配置加载器，读取/RENLARIA/CONFIG/<key>节点，泳道的配置在/RENLARIA/CONFIG/<key>/<swimlane>。
 * 每次读取都留下watch，节点变化时重新读取并通知监听器。
 */
@Order(1)
public class ZookeeperConfigLoader extends AbstractConfigLoader {

	private static final Logger logger = LoggerFactory.getLogger(ZookeeperConfigLoader.class);

	private CuratorFramework client;

	/**
	 * One watcher per key, so ZooKeeper tells a change of the key once.
	 */
	private ConcurrentMap<String, KeyWatcher> watchers = new ConcurrentHashMap<String, KeyWatcher>();

	public ZookeeperConfigLoader(CuratorFramework client) {
		this.client = client;
	}

	/**
	 * The swimlane's node wins; the key's own node is read when the swimlane has none and the
	 * context allows the fallback. Throws at once when the client is not connected.
	 */
	@Override
	public String get(String key, ConfigContext context) throws Exception {
		if (!client.getZookeeperClient().isConnected()) {
			throw new IllegalStateException("zookeeper is not connected: " + client.getZookeeperClient().getCurrentConnectionString());
		}
		// putIfAbsent followed by get gives every caller the same watcher for a key, so the first
		// context seen for that key is the one reused on reload.
		watchers.putIfAbsent(key, new KeyWatcher(key, context));
		KeyWatcher watcher = watchers.get(key);
		String swimlane = Environment.getSwimlane();
		if (swimlane != null) {
			String value = read(ZookeeperUtils.getConfigPath(key, swimlane), watcher);
			// A found lane value wins; with fallback off, a missing lane value returns null
			// without reading the key's own node.
			if (value != null || !context.isSwimlaneFallback()) {
				return value;
			}
		}
		return read(ZookeeperUtils.getConfigPath(key), watcher);
	}

	private String read(String path, Watcher watcher) throws Exception {
		try {
			// checkExists leaves a watch even on a missing node, so creating that node later still
			// fires a reload.
			if (client.checkExists().usingWatcher(watcher).forPath(path) == null) {
				return null;
			}
			byte[] data = client.getData().usingWatcher(watcher).forPath(path);
			return data == null ? null : new String(data, "UTF-8");
		} catch (KeeperException.NoNodeException e) {
			return null;
		}
	}

	private class KeyWatcher implements Watcher {

		private String key;

		private ConfigContext context;

		KeyWatcher(String key, ConfigContext context) {
			this.key = key;
			this.context = context;
		}

		@Override
		public void process(WatchedEvent event) {
			// An event of type None reports a connection state change, not a node change, so it
			// triggers no reload.
			if (event.getType() == Event.EventType.None) {
				return;
			}
			try {
				// ZooKeeper watches fire once, so this get both reloads the value and sets the
				// watch again.
				fireConfigChanged(new ConfigEvent(key, get(key, context)));
			} catch (Exception e) {
				logger.error("failed to reload key: " + key, e);
			}
		}
	}
}
