/*
 * Holds the single RegionManager, created when this class loads.
 */
package com.renlaria.lion.client.region;

public class RegionManagerLoader {

	private static final RegionManager regionManager = new RegionManager();

	public static RegionManager getRegionManager() {
		return regionManager;
	}
}
