/*
 * Distributed reentrant mutex backed by a Curator InterProcessMutex at the path from
 * ZkClientManager.generateLockPath, using the shared client for the ZooKeeper address. Acquiring
 * registers a LockConnectionListener when a LockStateListener was given, and the final release in
 * this process removes it. In simple mode that final release also tries to delete the lock node.
 */
package com.renlaria.lion.lock;

import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.zookeeper.KeeperException;

public class ReentrantLock implements Lock {

	private static Logger logger = LoggerFactory.getLogger(ReentrantLock.class);

	private InterProcessMutex lock;

	private String path;
	private CuratorFramework client;

	private String lockName;
	/**
	 * When true, the final release deletes the lock node if no other client waits on it.
	 */
	private boolean simple = false;

	/**
	 * Set on the first acquire with a listener; its state tells whether it is still in use, LOST
	 * meaning removed.
	 */
	private LockConnectionListener connectionListener;
	private LockStateListener stateListener;

	public ReentrantLock(String lockName, boolean isSimple, LockStateListener listener) throws Exception {

		simple = isSimple;
		this.lockName = lockName;

		client = ZkClientManager.getClient();
		path = ZkClientManager.generateLockPath(lockName);

		lock = new InterProcessMutex(client, path);

		stateListener = listener;
	}

	public ReentrantLock(String name) throws Exception {

		this(name, false, null);
		
	}

	public ReentrantLock(String name, boolean isSimple) throws Exception {

		this(name, isSimple, null);
	}

	@Override
	public void lock() throws Exception {

		lock.acquire();
		addListener();

		logger.info("get " + lockName + " lock success");

	}

	@Override
	public void unlock() throws Exception {

		// Release happens before the listener is removed and the node is deleted. A failed release
		// throws, so neither of those steps runs, and while the lock is still held in this process,
		// e.g. taken twice, neither runs either.
		lock.release();
		if (!lock.isAcquiredInThisProcess()) {
			removeListener();
			if (simple) {
				try {
					client.delete().forPath(path);
				} catch (KeeperException.NotEmptyException | KeeperException.NoNodeException e) {
					// other clients wait on the lock, or one of them already deleted the node
				}
			}
		}

		logger.info("release " + lockName + " lock success");

	}

	@Override
	public boolean trylock(long time, TimeUnit unit) throws Exception {

		if (lock.acquire(time, unit)) {

			logger.info("get " + lockName + " lock success");

			addListener();
			return true;

		} else {

			logger.info("get " + lockName + " lock failed");

			return false;

		}

	}

	@Override
	public boolean trylock() throws Exception {

		// A zero wait makes one attempt that fails at once if another holder exists.
		if (lock.acquire(0, TimeUnit.MILLISECONDS)) {

			logger.info("get " + lockName + " lock success");
			addListener();
			return true;

		} else {

			logger.info("get " + lockName + " lock failed");
			return false;

		}

	}

	private void addListener() throws Exception {

		// Registers only when no listener is active, so a reentrant acquire adds no second one; a
		// listener left LOST is replaced.
		if (stateListener != null && (connectionListener == null || connectionListener.getState() == LockState.LOST)) {
			connectionListener = new LockConnectionListener(stateListener);
			ZkClientManager.getClient().getConnectionStateListenable().addListener(connectionListener);
			// GET is set after registering, so events arriving in between are ignored because of
			// the LOST start state.
			connectionListener.setState(LockState.GET);
		}
	}

	private void removeListener() throws Exception {

		if (connectionListener != null) {
			ZkClientManager.getClient().getConnectionStateListenable().removeListener(connectionListener);
			connectionListener.setState(LockState.LOST);
		}
	}

}
