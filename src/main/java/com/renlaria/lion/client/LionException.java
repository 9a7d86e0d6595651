/*
 * Unchecked wrapper that keeps the original failure as its cause.
 */
package com.renlaria.lion.client;

public class LionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LionException(Throwable cause) {
		super(cause);
	}
}
