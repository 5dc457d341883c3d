package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspectorClosure10 extends AbstractAction {
	public final SystemInspector owner;

	public SystemInspectorClosure10(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Delegates entirely to the editor tab, which adds the template as one undoable command.
		SystemInspector.getEditorTab(this.owner).addTemplate();
	}
}
