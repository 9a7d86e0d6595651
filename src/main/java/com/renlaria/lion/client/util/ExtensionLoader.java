/*
 * Collects every ServiceLoader provider of a type into a list, in the order ServiceLoader finds
 * them; the list is empty when none is registered.
 */
package com.renlaria.lion.client.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ExtensionLoader {

	/**
	 * The implementations registered under META-INF/services.
	 */
	public static <T> List<T> getExtensionList(Class<T> type) {
		List<T> extensions = new ArrayList<T>();
		for (T extension : ServiceLoader.load(type)) {
			extensions.add(extension);
		}
		return extensions;
	}
}
