/*
 * Simulate menu action. It commits the editor's edits and checks the document on the engine
 * thread, and the simulator shows the system when it compiles.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SimulateAction extends AbstractAction {
	public final SystemInspector owner;

	public SimulateAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.apply(this.owner, true, false);
	}
}
