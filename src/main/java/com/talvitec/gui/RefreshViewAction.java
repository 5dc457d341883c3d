/*
 * Menu action that asks the inspector's editor tab to refresh its view, whichever tab is current
 * at the time.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RefreshViewAction extends AbstractAction {
	public final SystemInspector owner;

	public RefreshViewAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.getEditorTab(this.owner).refreshView();
	}
}
