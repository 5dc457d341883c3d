package com.talvitec.engine;

import java.util.Vector;

/**
 * Receives the progress and the trace of a query while the engine checks it.
 */
public interface QueryFeedback {
	/**
	 * Gets the announced number of steps before any step arrives.
	 */
	void setLength(int length);

	/**
	 * The count so far, including the initial entry.
	 */
	void setCurrent(int current);

	/**
	 * Called outside the engine lock, so it may wait for the user; query passes index 0.
	 */
	void setTrace(char result, Vector trace, int index);
}
