/*
 * Exercises the default manager against the shared ZooKeeper and the test property files: lookup
 * order for strings, typed parsing with defaults, and JSON decoding.
 */
package com.renlaria.lion.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlaria.lion.ZkTestServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads from config/applicationContext.properties and its _qa file, in the qa environment.
 */
public class ConfigManagerTest {

	/**
	 * Public fields let Jackson fill it from test.bean without setters.
	 */
	public static class Item {
		public String name;
		public int size;
	}

	@BeforeClass
	public static void startZookeeper() throws Exception {
		// The default manager reads through ZooKeeper, so the server must be up before the first
		// read.
		ZkTestServer.start();
	}

	@Test
	public void readsStrings() {
		ConfigManager manager = ConfigManagerFactory.getConfigManager();
		assertEquals("qa", manager.get("test.overridden"));
		// test.local is null for the default manager but is read by the manager built below from
		// the named file.
		assertNull(manager.get("test.local"));
		assertEquals("default", manager.get("test.absent", "default"));

		// A system property answers for a key the files lack, and setProperties then overrides it
		// for this manager.
		System.setProperty("test.user", "system");
		try {
			assertEquals("system", manager.get("test.user"));
			manager.setProperties(Collections.singletonMap("test.user", "user"));
			assertEquals("user", manager.get("test.user"));
		} finally {
			// Cleared in finally so a failed assertion leaves no stray property for other tests.
			System.clearProperty("test.user");
		}

		manager = ConfigManagerFactory.getConfigManager("config/applicationContext.properties", true);
		assertEquals("local", manager.get("test.local"));
	}

	@Test
	public void readsTypedValues() {
		ConfigManager manager = ConfigManagerFactory.getConfigManager();
		assertEquals(Integer.valueOf(42), manager.getIntValue("test.int"));
		// 9000000000 exceeds Integer.MAX_VALUE, so this value can only be read as a Long.
		assertEquals(Long.valueOf(9000000000L), manager.getLongValue("test.long"));
		assertEquals(Short.valueOf((short) 7), manager.getShortValue("test.short"));
		assertEquals(Byte.valueOf((byte) 8), manager.getByteValue("test.byte"));
		assertEquals(Float.valueOf(1.5f), manager.getFloatValue("test.float"));
		assertEquals(Double.valueOf(2.25), manager.getDoubleValue("test.double"));
		assertEquals(Boolean.TRUE, manager.getBooleanValue("test.boolean"));
		assertNull(manager.getIntValue("test.absent"));

		// The default applies only to a missing key, so the present test.int keeps 42 over 1.
		assertEquals(42, manager.getIntValue("test.int", 1));
		assertEquals(5, manager.getIntValue("test.absent", 5));
		assertEquals(6L, manager.getLongValue("test.absent", 6L));
		assertEquals(3, manager.getShortValue("test.absent", (short) 3));
		assertEquals(4, manager.getByteValue("test.absent", (byte) 4));
		assertEquals(0.5f, manager.getFloatValue("test.absent", 0.5f), 0);
		assertEquals(0.25, manager.getDoubleValue("test.absent", 0.25), 0);
		assertTrue(manager.getBooleanValue("test.absent", true));
	}

	@Test
	public void readsJson() {
		ConfigManager manager = ConfigManagerFactory.getConfigManager();
		assertEquals(Arrays.asList("a", "b"), manager.getList("test.list"));
		assertEquals(Collections.singletonMap("k", "v"), manager.getMap("test.map"));
		Item item = manager.getBean("test.bean", Item.class);
		assertEquals("n", item.name);
		assertEquals(3, item.size);
		// Absent JSON keys give null, or the default passed in.
		assertNull(manager.getMap("test.absent"));
		List<String> defaultList = Collections.singletonList("d");
		assertEquals(defaultList, manager.getList("test.absent", String.class, defaultList));
		try {
			// test.bad holds text Jackson can't decode, so readJson must wrap the failure in
			// LionException.
			manager.getBean("test.bad", Item.class);
			fail();
		} catch (LionException e) {
			// expected
		}
	}
}
