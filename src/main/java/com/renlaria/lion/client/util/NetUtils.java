/*
 * Looks up the local host name and turns any lookup failure into null.
 */
package com.renlaria.lion.client.util;

import java.net.InetAddress;

public class NetUtils {

	/**
	 * Returns null when the local host name can't be had.
	 */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return null;
		}
	}
}
