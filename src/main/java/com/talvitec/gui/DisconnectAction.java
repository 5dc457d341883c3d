/*
 * Swing action that closes the engine's connection and then tells the inspector.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class DisconnectAction extends AbstractAction {
	public final SystemInspector owner;

	public DisconnectAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Engine.disconnect returns at once when there is no connection, but the notice below is
		// still sent.
		SystemInspector.getEngine(this.owner).disconnect();
		SystemInspector.onEngineDisconnected(this.owner);
	}
}
