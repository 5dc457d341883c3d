/*
 * Undo menu action that undoes the last change of the current document.
 */
package com.talvitec.gui;

import com.talvitec.model.core2.CannotUndoException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class UndoAction extends AbstractAction {
	public final SystemInspector owner;

	public UndoAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// A CannotUndoException is swallowed, so with nothing to undo the click simply does
		// nothing.
		try {
			SystemInspector.getDocument(this.owner).undo();
		} catch (CannotUndoException e) {
			// nothing to undo
		}

	}
}
