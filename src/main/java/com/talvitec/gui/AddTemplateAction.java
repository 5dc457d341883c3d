package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that adds a template in the owner's editor tab.
 */
public final class AddTemplateAction extends AbstractAction {
	public final SystemInspector owner;

	public AddTemplateAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Delegates entirely to the editor tab, which adds the template as one undoable command.
		SystemInspector.getEditorTab(this.owner).addTemplate();
	}
}
