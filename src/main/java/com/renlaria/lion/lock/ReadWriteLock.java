/*
 * Supplies separate read and write Lock views of one lock.
 */
package com.renlaria.lion.lock;

public interface ReadWriteLock {

	Lock readLock();

	Lock writeLock();

}
