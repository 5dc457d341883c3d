/*
 * Swing action that empties the inspector by calling SystemInspector.clearSystem on its owner,
 * with no checks of its own.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class NewAction extends AbstractAction {
	public final SystemInspector owner;

	public NewAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.clearSystem(this.owner);
	}
}
