/*
 * Swing action that calls SystemInspector.refresh on its owner; all the refresh work is done
 * there, none in the action.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RefreshAction extends AbstractAction {
	public final SystemInspector owner;

	public RefreshAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.refresh(this.owner);
	}
}
