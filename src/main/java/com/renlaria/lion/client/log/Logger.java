/*
 * Thin wrapper over java.util.logging. Each call goes through logp with the logger name as the
 * source class and no source method, so JUL does not infer the caller. warn maps to WARNING and
 * error maps to SEVERE.
 */
package com.renlaria.lion.client.log;

import java.util.logging.Level;

/**
 * 日志记录器，将日志交给java.util.logging输出
 */
public class Logger {

	private java.util.logging.Logger logger;

	private String name;

	Logger(String name) {
		this.logger = java.util.logging.Logger.getLogger(name);
		this.name = name;
	}

	public void info(String msg) {
		logger.logp(Level.INFO, name, null, msg);
	}

	public void warn(String msg) {
		logger.logp(Level.WARNING, name, null, msg);
	}

	public void error(String msg) {
		logger.logp(Level.SEVERE, name, null, msg);
	}

	public void error(String msg, Throwable t) {
		logger.logp(Level.SEVERE, name, null, msg, t);
	}
}
