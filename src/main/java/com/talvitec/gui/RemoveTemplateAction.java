package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Always acts on the editor tab, even while the Verifier or Server tab is current.
 */
public final class RemoveTemplateAction extends AbstractAction {
	public final SystemInspector owner;

	public RemoveTemplateAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Removes the template of the editor's selection; without one nothing happens.
		SystemInspector.getEditorTab(this.owner).removeSelectedTemplate();
	}
}
