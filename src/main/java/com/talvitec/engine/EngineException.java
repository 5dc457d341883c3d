package com.talvitec.engine;

/**
 * Raised when the verification server reports an error or cannot be reached.
 */
public class EngineException extends Exception {
	/**
	 * Carries either the server's error text or a message from this client.
	 */
	public EngineException(String message) {
		super(message);
	}
}
