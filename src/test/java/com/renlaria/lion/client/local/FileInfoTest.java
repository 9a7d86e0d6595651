/*
 * Pins down how FileInfo splits a file name into folder, base, suffix and environment, and how it
 * rebuilds the name for another environment.
 */
package com.renlaria.lion.client.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FileInfoTest {

	@Test
	public void parsesNames() {
		FileInfo fi = new FileInfo("conf/app_alpha.properties");
		assertEquals("conf/", fi.getPath());
		assertEquals("app", fi.getBase());
		assertEquals(".properties", fi.getSuffix());
		assertEquals("alpha", fi.getEnv());
		assertEquals("conf/app.properties", fi.getDefaultFile());
		assertEquals("conf/app_qa.properties", fi.getFileForEnv("qa"));
		assertEquals("conf/app_alpha.properties", fi.getFileForEnv("alpha"));

		// Here the underscore part stays in the base and the environment is empty, unlike
		// app_alpha above.
		fi = new FileInfo("my_app.properties");
		assertEquals("my_app", fi.getBase());
		assertEquals("", fi.getEnv());
		assertEquals("my_app_qa.properties", fi.getFileForEnv("qa"));

		// A name with nothing before the suffix, or an empty base before the environment part,
		// must be rejected.
		for (String name : new String[] { ".properties", "conf/_alpha.properties" }) {
			try {
				new FileInfo(name);
				fail(name);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}
}
