package com.talvitec.engine;

/**
 * Raised when a trace or a server answer does not follow the expected format.
 */
public class ProtocolException extends Exception {
	/**
	 * Parser raises this for traces; Engine reports its own failures as EngineException.
	 */
	public ProtocolException(String message) {
		super(message);
	}
}
