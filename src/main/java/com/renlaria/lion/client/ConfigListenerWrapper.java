/*
 * Adapts a ConfigChange callback to ConfigListener by passing each event's key and value to
 * onChange.
 */
package com.renlaria.lion.client;

public class ConfigListenerWrapper implements ConfigListener {
	
	private ConfigChange configChange;
	
	public ConfigListenerWrapper(ConfigChange configChange) {
		// Rejecting null here keeps equals and hashCode from failing on the wrapped field.
		if (configChange == null) {
			throw new NullPointerException("config change is null");
		}
		this.configChange = configChange;
	}
	
	@Override
	public void configChanged(ConfigEvent configEvent) {
		configChange.onChange(configEvent.getKey(), configEvent.getValue());
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality and hash follow the wrapped callback, so a new wrapper around the same callback
		// matches an earlier one.
		if (object instanceof ConfigListenerWrapper) {
			ConfigChange configChange2 = ((ConfigListenerWrapper)object).configChange;
			return configChange.equals(configChange2);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return configChange.hashCode();
	}
}
