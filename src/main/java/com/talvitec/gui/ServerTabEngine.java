/*
 * Engine whose connection callbacks report to the inspector's server tab. When a connection is
 * made, it reads the options text and version from the server and builds a message for a remote or
 * a local connection. It then posts all three to the tab on the Swing event thread. When the
 * connection ends, it posts a short note to the same tab.
 */
package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;

import java.awt.EventQueue;
import java.io.IOException;

public final class ServerTabEngine extends Engine {
	public final SystemInspector owner;

	public ServerTabEngine(SystemInspector inspector) throws IOException, EngineException {
		this.owner = inspector;
	}

	public final void connected() throws IOException, EngineException {
		// Both server queries run here, on the calling thread, so only finished strings are handed
		// to the event thread.
		String optionsInfo = this.getOptionsInfo();
		String version = this.getVersion();
		String message;
		if (this.stub.isRemoteConnection()) {
			message = "Established connection to server at " + this.stub.getServerHost() + " on port " + this.stub.getConnectedPort() + ".";
		} else {
			message = "Established direct connection to local server.";
		}

		// the server tab is a Swing component, so update it on the event thread
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				// Clearing first drops the messages and options of any earlier connection before
				// the new ones are shown.
				SystemInspector.getServerTab(owner).clear();
				SystemInspector.getServerTab(owner).appendMessage(message);
				SystemInspector.getServerTab(owner).appendMessage(version);
				SystemInspector.getServerTab(owner).showOptions(optionsInfo);
			}
		});
	}

	public final void disconnected() {
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				SystemInspector.getServerTab(owner).appendMessage("Disconnected.");
			}
		});
	}
}
