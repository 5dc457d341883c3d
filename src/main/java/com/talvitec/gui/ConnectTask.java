package com.talvitec.gui;

import com.talvitec.engine.EngineException;

import java.awt.EventQueue;
import java.io.IOException;

/**
 * Connects the engine; runs on the engine thread. The engine reports a connection itself
 * (ServerTabEngine); a failure is reported here, in the server tab.
 */
public final class ConnectTask implements Runnable {
	public final SystemInspector owner;

	public ConnectTask(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void run() {
		try {
			// Engine.connect is synchronized, so it waits until a running engine call returns.
			SystemInspector.getEngine(this.owner).connect();
		} catch (IOException | EngineException e) {
			// The message is shown on the event thread, since the server tab is Swing.
			EventQueue.invokeLater(new Runnable() {
				public final void run() {
					SystemInspector.getServerTab(owner).appendMessage("Could not connect to the server: " + e.getMessage());
				}
			});
		}

	}
}
