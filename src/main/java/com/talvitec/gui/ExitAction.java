/*
 * Swing action that hands the exit request to SystemInspector.close for its owner; it holds no
 * state beyond that reference.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ExitAction extends AbstractAction {
	public final SystemInspector owner;

	public ExitAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.close(this.owner);
	}
}
