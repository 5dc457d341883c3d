/*
 * Swing action that redoes the last undone change of the owner's document.
 */
package com.talvitec.gui;

import com.talvitec.model.core2.CannotRedoException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RedoAction extends AbstractAction {
	public final SystemInspector owner;

	public RedoAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			// When nothing is left to redo, the document throws CannotRedoException, which is
			// dropped so the press does nothing.
			SystemInspector.getDocument(this.owner).redo();
		} catch (CannotRedoException e) {
			// nothing to redo
		}

	}
}
