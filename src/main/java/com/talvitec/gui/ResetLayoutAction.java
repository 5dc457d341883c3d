/*
 * Menu action that has the inspector's editor tab reset its layout, even when another tab is the
 * current one.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ResetLayoutAction extends AbstractAction {
	public final SystemInspector owner;

	public ResetLayoutAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.getEditorTab(this.owner).resetLayout();
	}
}
