/*
 * Save As menu action. It clears the file bound to the open dialog, so afterSave asks for a new
 * file and then saves to it.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SaveAsAction extends AbstractAction {
	public final SystemInspector owner;

	public SaveAsAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Nothing happens unless a document exists and the engine reports a connection.
		if (SystemInspector.hasSystem(this.owner) && SystemInspector.getServerTab(this.owner).isConnected()) {
			SystemInspector.getOpenDialog(this.owner).clearFile();
			this.owner.afterSave();
		}

	}
}
