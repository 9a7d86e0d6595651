/*
 * Checks the values Environment reads from the test setup, and how EnvironmentLoader takes a
 * swimlane out of a host name.
 */
package com.renlaria.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnvironmentTest {

	@Test
	public void readsAppenvAndAppName() {
		assertEquals("qa", Environment.getEnv());
		assertEquals("127.0.0.1:2181", Environment.getZKAddress());
		assertEquals("blue", Environment.getSwimlane());
		assertEquals("lion-test", Environment.getAppName());
	}

	@Test
	public void swimlaneFromHostName() {
		// The cases show the rule: the swimlane is the text between "-sl-" and the last dot, with
		// trailing digits dropped. Digits alone give an empty string, and a name with no "-sl-" or
		// no dot gives null.
		assertEquals("blue", EnvironmentLoader.getSwimlaneFromHost("app-sl-blue12.host"));
		assertEquals("", EnvironmentLoader.getSwimlaneFromHost("app-sl-42.host"));
		assertEquals("x1.b", EnvironmentLoader.getSwimlaneFromHost("a-sl-x1.b.c"));
		assertNull(EnvironmentLoader.getSwimlaneFromHost("app01.host"));
		assertNull(EnvironmentLoader.getSwimlaneFromHost("app-sl-blue"));
	}
}
