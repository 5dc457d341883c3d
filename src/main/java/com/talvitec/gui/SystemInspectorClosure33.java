package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspectorClosure33 extends AbstractAction {
	public final SystemInspector owner;

	public SystemInspectorClosure33(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Delegates entirely to the owner's refresh.
		SystemInspector.refresh(this.owner);
	}
}
