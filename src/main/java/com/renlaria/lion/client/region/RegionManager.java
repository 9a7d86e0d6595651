/*
 * Reports the local region by reading the region property through Environment.
 */
package com.renlaria.lion.client.region;

import com.renlaria.lion.Environment;

/**
 * 区域管理器
 */
public class RegionManager {

	/**
	 * The region entry of app.properties.
	 */
	public String getLocalRegion() {
		return Environment.getProperty("region");
	}
}
