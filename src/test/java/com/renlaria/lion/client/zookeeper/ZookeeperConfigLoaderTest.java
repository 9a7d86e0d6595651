/*
 * Runs the ZooKeeper loader end to end against the shared server as swimlane blue. It covers plain
 * and referenced values, swimlane precedence, change events to key and global listeners, and
 * falling back to a saved copy while the server is down.
 */
package com.renlaria.lion.client.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlaria.lion.ZkTestServer;
import com.renlaria.lion.client.ConfigChange;
import com.renlaria.lion.client.ConfigEvent;
import com.renlaria.lion.client.ConfigListener;
import com.renlaria.lion.client.ConfigListenerWrapper;
import com.renlaria.lion.client.ConfigManager;
import com.renlaria.lion.client.ConfigManagerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads /RENLARIA/CONFIG from the shared server, as swimlane blue of /data/webapps/appenv.
 */
public class ZookeeperConfigLoaderTest {

	/**
	 * A fresh folder per test holds the saved copies and is removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startZookeeper() throws Exception {
		ZkTestServer.start();
	}

	@Test
	public void readsValueAndReference() throws Exception {
		ZkTestServer.set("/RENLARIA/CONFIG/test.zk", "zk");
		ConfigManager manager = ConfigManagerFactory.getConfigManager();
		assertEquals("zk", manager.get("test.zk"));
		// test.ref is not written in this test; it is expected to resolve through a reference to
		// test.zk.
		assertEquals("zk", manager.get("test.ref"));
		ZkTestServer.set("/RENLARIA/CONFIG/test.zkref", "${test.zk}");
		// A ${...} value stored in ZooKeeper yields the default here rather than test.zk's value.
		assertEquals("default", manager.get("test.zkref", "default"));
	}

	@Test
	public void swimlaneNodeWins() throws Exception {
		ZkTestServer.set("/RENLARIA/CONFIG/test.lane", "own");
		ZkTestServer.set("/RENLARIA/CONFIG/test.lane/blue", "blue");
		ZkTestServer.set("/RENLARIA/CONFIG/test.nolane", "own");
		// The blue node wins over the key's own node.
		assertEquals("blue", ConfigManagerFactory.getConfigManager().get("test.lane"));
		ConfigManager noFallback = ConfigManagerFactory.builder().swimlaneFallback(false).build();
		// test.nolane has no blue node; with fallback off the key's own node is not read, so the
		// default comes back.
		assertEquals("default", noFallback.get("test.nolane", "default"));
	}

	@Test
	public void changeReachesListeners() throws Exception {
		ZkTestServer.set("/RENLARIA/CONFIG/test.watch", "v1");
		ConfigManager manager = ConfigManagerFactory.getConfigManager();
		final BlockingQueue<String> keyEvents = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> globalEvents = new LinkedBlockingQueue<String>();
		manager.addConfigListener("test.watch", new ConfigListenerWrapper(new ConfigChange() {
			public void onChange(String key, String value) {
				keyEvents.add(value);
			}
		}));
		manager.addConfigListener(new ConfigListener() {
			public void configChanged(ConfigEvent configEvent) {
				if ("test.watch".equals(configEvent.getKey())) {
					globalEvents.add(configEvent.getValue());
				}
			}
		});
		ZkTestServer.set("/RENLARIA/CONFIG/test.watch", "v2");
		// Both listeners must see v2 within 10 s of the write that fires the watch.
		assertEquals("v2", keyEvents.poll(10, TimeUnit.SECONDS));
		assertEquals("v2", globalEvents.poll(10, TimeUnit.SECONDS));
		assertEquals("v2", manager.get("test.watch"));
		// No second event may arrive for the same change within 300 ms.
		assertNull(keyEvents.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void fallsBackToLastWorkingCopy() throws Exception {
		String dir = folder.getRoot().getPath();
		ZkTestServer.set("/RENLARIA/CONFIG/test.db.password", "secret");
		// A read through a manager with lastWorkingConfigDir set is expected to save a copy named
		// after the key; the copy may appear later, hence the polling below.
		ConfigManagerFactory.builder().setProperty("lastWorkingConfigDir", dir).build().get("test.db.password");
		File file = new File(dir, "test.db.password");
		for (int i = 0; i < 50 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(file.exists());
		// The saved copy must not contain the plain secret, because the key contains "password".
		assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("secret"));

		// With the server gone, a new manager can answer only from the saved copy, which must give
		// back the original value.
		ZkTestServer.stop();
		try {
			ConfigManager manager = ConfigManagerFactory.builder().setProperty("lastWorkingConfigDir", dir).build();
			assertEquals("secret", manager.get("test.db.password"));
		} finally {
			// The restart sits in finally so later tests find the server up.
			ZkTestServer.restart();
		}
	}
}
