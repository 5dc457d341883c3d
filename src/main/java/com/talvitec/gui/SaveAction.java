package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Unlike Save As, it keeps the file the open dialog is already bound to.
 */
public final class SaveAction extends AbstractAction {
	public final SystemInspector owner;

	public SaveAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Saves to the bound file; afterSave asks for one when there is none.
		this.owner.afterSave();
	}
}
