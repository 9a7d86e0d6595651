/*
 * Immutable pair of lookup flags, swimlane fallback and cache use, with value-based equality; the
 * no-arg constructor and DEFAULT_CONTEXT enable both.
 */
package com.renlaria.lion.client;

public class ConfigContext {
	public static final ConfigContext DEFAULT_CONTEXT = new ConfigContext();
	
	private boolean swimlaneFallback;
	private boolean useCache;
	
	public ConfigContext() {
		this(true, true);
	}
	public ConfigContext(boolean swimlaneFallback, boolean useCache) {
		this.swimlaneFallback = swimlaneFallback;
		this.useCache = useCache;
	}

	public boolean isSwimlaneFallback() {
		return swimlaneFallback;
	}

	public boolean isUseCache() {
		return useCache;
	}

	@Override
	public int hashCode() {
		// Example: with both flags true, the result is 31*(31*13+1231)+1231 = 51885, using
		// Boolean.TRUE's hash of 1231.
		int hash = 13;
		hash = 31 * hash + Boolean.valueOf(swimlaneFallback).hashCode();
		hash = 31 * hash + Boolean.valueOf(useCache).hashCode();
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof ConfigContext) {
			ConfigContext cc = (ConfigContext)object;
			return cc.swimlaneFallback == swimlaneFallback && cc.useCache == useCache;
		} else {
			return false;
		}
	}
}
