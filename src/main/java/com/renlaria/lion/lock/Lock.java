/*
 * Lock contract: blocking lock, timed or immediate trylock reporting success, and unlock.
 */
package com.renlaria.lion.lock;

import java.util.concurrent.TimeUnit;

public interface Lock {

	void lock() throws Exception;

	boolean trylock(long time, TimeUnit timeUnit) throws Exception;

	boolean trylock() throws Exception;

	void unlock() throws Exception;

}
