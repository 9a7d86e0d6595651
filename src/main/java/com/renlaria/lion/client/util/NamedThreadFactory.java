/*
 * Makes threads named from a prefix and a per-factory counter, all with the same daemon flag.
 */
package com.renlaria.lion.client.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads name-1, name-2, ...
 */
public class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger();

	private String name;

	private boolean daemon;

	public NamedThreadFactory(String name, boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// incrementAndGet starts at 1 and is atomic, so threads created at the same moment still
		// get distinct names.
		Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
		thread.setDaemon(daemon);
		return thread;
	}
}
