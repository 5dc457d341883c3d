package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ConnectAction extends AbstractAction {
	public final SystemInspector owner;

	public ConnectAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Connecting is left to the engine thread; a live connection is kept as it is.
		if (!SystemInspector.getServerTab(this.owner).isConnected()) {
			// Skipped when connected, because Engine.connect would first close the live
			// connection.
			SystemInspector.connect(this.owner);
		}

	}
}
