/*
 * Tests ReentrantLock and ReentrantReadWriteLock against a ZooKeeper server that is started once
 * for the class. Each test builds two lock objects on the same name: one is used on the test
 * thread and the other on a single-thread executor. The shared Curator client reads the lock nodes
 * directly, so the tests can see whether a holder or waiter is present. One test stops and
 * restarts the server, so the other tests depend on that restart.
 */
package com.renlaria.lion.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlaria.lion.ZkTestServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Locks on the shared server, which ZkClientManager finds through Lion and the appenv. A lock is
 * released by the thread that took it, so the other holder works on its own thread.
 */
public class LockTest {

	private static CuratorFramework client;

	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets a fresh executor, and
	 * stopOther shuts it down.
	 */
	private ExecutorService other = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void startZookeeper() throws Exception {
		client = ZkTestServer.start();
	}

	@After
	public void stopOther() {
		other.shutdownNow();
	}

	private <T> T inOther(Callable<T> task) throws Exception {
		// The 30-second limit makes a stuck task fail the test instead of hanging it. Exceptions
		// thrown by the task come back wrapped in an ExecutionException.
		return other.submit(task).get(30, TimeUnit.SECONDS);
	}

	@Test
	public void reentrantLock() throws Exception {
		ReentrantLock lock = new ReentrantLock("test-lock");
		final ReentrantLock otherLock = new ReentrantLock("test-lock");
		lock.lock();
		assertFalse(inOther(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return otherLock.trylock();
			}
		}));
		// The start time is taken before the task is submitted, so the elapsed time covers the
		// full 300 ms timed wait.
		long start = System.currentTimeMillis();
		assertFalse(inOther(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return otherLock.trylock(300, TimeUnit.MILLISECONDS);
			}
		}));
		assertTrue(System.currentTimeMillis() - start >= 300);
		lock.unlock();
		assertTrue(inOther(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				boolean got = otherLock.trylock();
				// The unlock happens inside the task, on the thread that took the lock.
				otherLock.unlock();
				return got;
			}
		}));

		ReentrantLock simple = new ReentrantLock("test-simple", true);
		final ReentrantLock otherSimple = new ReentrantLock("test-simple", true);
		simple.lock();
		// While the lock is held, its node exists under the lion-test prefix.
		assertTrue(client.checkExists().forPath("/dp/lock/lion-test/test-simple") != null);
		Future<Object> waiting = other.submit(new Callable<Object>() {
			public Object call() throws Exception {
				otherSimple.lock();
				otherSimple.unlock();
				return null;
			}
		});
		// The loop waits until the other thread's waiter is queued next to the holder, which makes
		// two children. Only then does unlock hand the lock over, rather than racing with it.
		while (client.getChildren().forPath("/dp/lock/lion-test/test-simple").size() < 2) {
			Thread.sleep(10);
		}
		simple.unlock();
		waiting.get(30, TimeUnit.SECONDS);
		// Once both holders have released, the lock node itself is gone.
		assertNull(client.checkExists().forPath("/dp/lock/lion-test/test-simple"));
	}

	@Test
	public void readersShareAndWriterWaits() throws Exception {
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock("test-rw");
		final ReentrantReadWriteLock otherLock = new ReentrantReadWriteLock("test-rw");
		lock.readLock().lock();
		assertTrue(inOther(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return otherLock.readLock().trylock();
			}
		}));
		// A third instance is used on the test thread. Its write trylock fails while two readers
		// hold the lock.
		assertFalse(new ReentrantReadWriteLock("test-rw").writeLock().trylock());
		lock.readLock().unlock();
		inOther(new Callable<Object>() {
			public Object call() throws Exception {
				otherLock.readLock().unlock();
				return null;
			}
		});
	}

	@Test
	public void listenerHearsConnectionLossAndReturn() throws Exception {
		final BlockingQueue<LockState> states = new LinkedBlockingQueue<LockState>();
		LockStateListener listener = new LockStateListener() {
			public void stateChanged(LockState newState) {
				states.add(newState);
			}
		};
		ReentrantLock lock = new ReentrantLock("test-state", false, listener);
		Lock readLock = new ReentrantReadWriteLock("test-state-rw", listener).readLock();
		// each is taken twice and released once, so both are still held
		for (Lock held : new Lock[] { lock, readLock }) {
			held.lock();
			held.lock();
			held.unlock();
		}
		// Each lock held through the listener reports MAYLOSS once when the server stops, and GET
		// once after the restart.
		ZkTestServer.stop();
		try {
			assertEquals(LockState.MAYLOSS, states.poll(10, TimeUnit.SECONDS));
			assertEquals(LockState.MAYLOSS, states.poll(10, TimeUnit.SECONDS));
		} finally {
			// The restart is in finally so that later tests still have a server if the asserts
			// fail.
			ZkTestServer.restart();
		}
		assertEquals(LockState.GET, states.poll(10, TimeUnit.SECONDS));
		assertEquals(LockState.GET, states.poll(10, TimeUnit.SECONDS));
		lock.unlock();
		readLock.unlock();
	}

	@Test
	public void lockPathRules() throws Exception {
		assertEquals("/dp/lock/lion-test/a", ZkClientManager.generateLockPath("a"));
		// A leading slash puts the name straight under /dp/lock, without the lion-test part.
		assertEquals("/dp/lock/a", ZkClientManager.generateLockPath("/a"));
		// A null name, a trailing slash or a star makes generateLockPath throw, and any exception
		// type passes.
		for (String name : new String[] { null, "a/", "a*b" }) {
			try {
				ZkClientManager.generateLockPath(name);
				fail(name);
			} catch (Exception e) {
				// expected
			}
		}
	}
}
