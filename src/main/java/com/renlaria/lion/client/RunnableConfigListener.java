/*
 * Packages one listener call with its event as a Runnable, so the call can run on another thread.
 */
package com.renlaria.lion.client;

import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;

/**
 * Hands one event to one listener; what the listener throws is logged.
 */
public class RunnableConfigListener implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(RunnableConfigListener.class);

	private ConfigListener configListener;

	private ConfigEvent configEvent;

	public RunnableConfigListener(ConfigListener configListener, ConfigEvent configEvent) {
		this.configListener = configListener;
		this.configEvent = configEvent;
	}

	@Override
	public void run() {
		// Catching Throwable keeps a failing listener from escaping run(), so the thread running
		// it is not ended by it.
		try {
			configListener.configChanged(configEvent);
		} catch (Throwable t) {
			logger.error("failed to notify config listener of key: " + configEvent.getKey(), t);
		}
	}
}
