/*
 * Receives each new LockState reported for a held lock.
 */
package com.renlaria.lion.lock;

public interface LockStateListener {
	
	void stateChanged(LockState newState);
	
}
