/*
 * Starts one in-process ZooKeeper for the whole test JVM, plus a client that writes nodes. start
 * runs only once and seeds a probe node. stop and restart let tests simulate an outage and wait
 * until the clients notice it.
 */
package com.renlaria.lion;

import com.renlaria.lion.client.ConfigManager;
import com.renlaria.lion.client.ConfigManagerFactory;

import java.nio.charset.StandardCharsets;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;

/**
 * One in-process ZooKeeper on 127.0.0.1:2181, the zkserver of /data/webapps/appenv, shared by all
 * tests, and a client that writes its nodes.
 */
public class ZkTestServer {

	private static TestingServer server;

	private static CuratorFramework client;

	public static synchronized CuratorFramework start() throws Exception {
		if (server == null) {
			// The fixed port 2181 matches what the test environment points managers at, so
			// managers built by the factory connect to this server.
			server = new TestingServer(2181, true);
			client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
			client.start();
			client.blockUntilConnected();
			set("/RENLARIA/CONFIG/test.probe", "up");
		}
		return client;
	}

	public static void set(String path, String value) throws Exception {
		// Creates the node or overwrites its data, making parent nodes as needed.
		client.create().orSetData().creatingParentsIfNeeded().forPath(path, value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Stops the server and waits until clients see it gone.
	 */
	public static void stop() throws Exception {
		server.stop();
		// Spins until this client sees the connection loss, so the next read in a test behaves as
		// if the server were down.
		while (client.getZookeeperClient().isConnected()) {
			Thread.sleep(10);
		}
	}

	/**
	 * Restarts the server and waits until the config loader reads from it again.
	 */
	public static void restart() throws Exception {
		server.restart();
		// The cache is off so each get reaches the loader. It tries up to 100 times at 100 ms,
		// about 10 s, and then returns even if the probe never read "up".
		ConfigManager probe = ConfigManagerFactory.builder().useCache(false).build();
		for (int i = 0; i < 100 && !"up".equals(probe.get("test.probe")); i++) {
			Thread.sleep(100);
		}
	}
}
