/*
 * Holds two shared constants: the component names, now only "cache", and a thread-safe set backed
 * by a ConcurrentHashMap.
 */
package com.renlaria.lion;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Constants {

	/**
	 * 架构组件名称，应用可以在这些组件的配置Key前加上自己的应用名
	 */
	public static final String[] ARCH_COMPONENTS = { "cache" };

	/**
	 * Keys read under the "avatar-biz." prefix; empty until a caller fills it.
	 */
	public static final Set<String> avatarBizKeySet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
}
