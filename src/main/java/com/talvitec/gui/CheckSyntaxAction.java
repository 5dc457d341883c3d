/*
 * Swing action that calls SystemInspector.apply on its inspector with both boolean arguments
 * false; the action keeps no state of its own.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class CheckSyntaxAction extends AbstractAction {
	public final SystemInspector owner;

	public CheckSyntaxAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		SystemInspector.apply(this.owner, false, false);
	}
}
