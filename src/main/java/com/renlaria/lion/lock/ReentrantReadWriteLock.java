/*
 * Distributed read-write lock built on one Curator InterProcessReadWriteLock at the path from
 * ZkClientManager.generateLockPath. Its read and write views are each wrapped in
 * ReadWriteLockInternal, which adds logging and, when a LockStateListener was given, a connection
 * listener kept from acquire until that view's final release in this process. Both views share the
 * LockStateListener but keep separate connection listeners, so a process holding both gets each
 * state change reported twice.
 */
package com.renlaria.lion.lock;

import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessLock;
import org.apache.curator.framework.recipes.locks.InterProcessReadWriteLock;

public class ReentrantReadWriteLock implements ReadWriteLock {

	private InterProcessReadWriteLock lock;

	private Lock readLock;

	private Lock writeLock;

	private String path;

	private CuratorFramework client;

	private String lockName;

	public ReentrantReadWriteLock(String name) throws Exception {

		this(name, null);
	}

	public ReentrantReadWriteLock(String name, LockStateListener listener) throws Exception {

		lockName = name;
		path = ZkClientManager.generateLockPath(name);
		client = ZkClientManager.getClient();

		setLock(listener);

	}

	/**
	 * Both views come from the same InterProcessReadWriteLock, so they coordinate on one node
	 * path.
	 */
	private void setLock(LockStateListener listener) throws Exception {

		InterProcessReadWriteLock lock = new InterProcessReadWriteLock(client, path);

		readLock = new ReadWriteLockInternal(lock.readLock(), "readLock", lockName, listener);
		writeLock = new ReadWriteLockInternal(lock.writeLock(), "writeLock", lockName, listener);
		this.lock = lock;

	}

	@Override
	public Lock readLock() {
		return this.readLock;
	}

	@Override
	public Lock writeLock() {

		return this.writeLock;
	}

	/**
	 * Adapts one InterProcessLock view to Lock; type only labels log messages.
	 */
	public static class ReadWriteLockInternal implements Lock {

		private static Logger logger = LoggerFactory.getLogger(ReadWriteLockInternal.class);

		private InterProcessLock lock;

		private String lockName;

		private String type;

		/**
		 * Per view; created on the first acquire with a state listener and created again after it
		 * goes LOST.
		 */
		private LockConnectionListener connectionListener;
		private LockStateListener stateListener;

		public ReadWriteLockInternal(InterProcessLock lock, String type, String lockName, LockStateListener listener)
				throws Exception {

			this.lock = lock;
			this.lockName = lockName;
			this.type = type;
			stateListener = listener;

		}

		@Override
		public void lock() throws Exception {

			lock.acquire();

			addListener();

			logger.info("get " + lockName + " " + type + " success");

		}

		@Override
		public void unlock() throws Exception {

			lock.release();

			// The listener stays while this view is still held in this process.
			if (!lock.isAcquiredInThisProcess()) {
				removeListener();
			}

			logger.info("release " + lockName + " " + type + " success");
		}

		@Override
		public boolean trylock(long time, TimeUnit unit) throws Exception {

			boolean flag = lock.acquire(time, unit);

			if (flag) {

				addListener();

				logger.info("get " + lockName + " " + type + " success");

			} else {

				logger.info("get " + lockName + " " + type + " failed");

			}
			return flag;
		}

		@Override
		public boolean trylock() throws Exception {

			// A zero wait gives one attempt that does not block waiting for a holder to release.
			boolean flag = lock.acquire(0, TimeUnit.MICROSECONDS);

			if (flag) {

				addListener();

				logger.info("get " + lockName + " " + type + " success");

			} else {

				logger.info("get " + lockName + " " + type + " failed");

			}
			return flag;
		}

		private void addListener() throws Exception {

			// Skips registration while a listener from an earlier acquire is still active, so
			// reentrant acquires register only once.
			if (stateListener != null
					&& (connectionListener == null || connectionListener.getState() == LockState.LOST)) {

				connectionListener = new LockConnectionListener(stateListener);

				ZkClientManager.getClient().getConnectionStateListenable().addListener(connectionListener);

				// Set after registering; until then the LOST start state makes the listener ignore
				// events.
				connectionListener.setState(LockState.GET);
			}

		}

		private void removeListener() throws Exception {

			if (stateListener != null) {
				ZkClientManager.getClient().getConnectionStateListenable().removeListener(connectionListener);

				connectionListener.setState(LockState.LOST);
			}

		}

	}

}
