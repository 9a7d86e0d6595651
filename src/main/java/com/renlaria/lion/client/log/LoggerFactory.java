/*
 * Returns a new Logger on every call, named by the class's full name.
 */
package com.renlaria.lion.client.log;

/**
 * 日志记录器工厂
 */
public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}
}
