/*
 * Maps Curator connection events onto LockState for a held lock and passes each change to the
 * wrapped LockStateListener. It starts in LOST and reacts only while GET or MAYLOSS, so its owner
 * must set GET after registering it; after a LOST event it ignores all later events.
 */
package com.renlaria.lion.lock;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;

class LockConnectionListener implements ConnectionStateListener {

	private LockStateListener listener;
	private LockState state = LockState.LOST;
	
	LockConnectionListener(LockStateListener listener) {
		this.listener=listener;
	}

	public void setState(LockState state) {
		this.state = state;
	}

	public LockState getState() {
		return state;
	}

	@Override
	public void stateChanged(CuratorFramework client, ConnectionState newState) {
		if (state == LockState.GET || state == LockState.MAYLOSS) {
			// E.g. GET then SUSPENDED gives MAYLOSS and a notice; a following RECONNECTED returns
			// to GET with another notice.
			if (newState == ConnectionState.SUSPENDED) {
				state = LockState.MAYLOSS;
				listener.stateChanged(state);
			} else if (newState == ConnectionState.LOST) {
				state = LockState.LOST;
				listener.stateChanged(state);
			} else if (newState == ConnectionState.RECONNECTED) {
				state = LockState.GET;
				listener.stateChanged(state);
			} else if (newState == ConnectionState.CONNECTED) {
				state = LockState.GET;
				listener.stateChanged(state);
			}
		}
	}

}
