package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspectorClosure6 extends AbstractAction {
	public final SystemInspector owner;

	public SystemInspectorClosure6(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Saves to the bound file; afterSave asks for one when there is none.
		this.owner.afterSave();
	}
}
