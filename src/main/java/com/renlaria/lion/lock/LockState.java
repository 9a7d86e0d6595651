/*
 * How healthy a held lock is, as judged from its ZooKeeper connection.
 */
package com.renlaria.lion.lock;

public enum LockState {

	/**
	 * 表示当前已获得锁,正常情况。
	 */
	GET,

	/**
	 * 表示连接zookeeper已断开
	 */
	MAYLOSS,

	/**
	 * 表示连接zookeeper已断开且超过sessionTimeout
	 */
	LOST

}
