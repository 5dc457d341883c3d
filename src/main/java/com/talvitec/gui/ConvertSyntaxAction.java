/*
 * Swing action that asks the user to confirm the convertAction.Warning text and, only when
 * Main.choiceError accepts, rewrites the owner's document with a ConvertSyntaxVisitor and
 * refreshes the inspector.
 */
package com.talvitec.gui;

import com.talvitec.model.ConvertSyntaxVisitor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ConvertSyntaxAction extends AbstractAction {
	public final SystemInspector owner;

	public ConvertSyntaxAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			String warning = Main.getMessage("convertAction.Warning");
			if (Main.choiceError.accepts(warning)) {
				SystemInspector.getDocument(this.owner).accept(new ConvertSyntaxVisitor());
				SystemInspector.refresh(this.owner);
			}
		} catch (Exception e) {
			// Any exception from the prompt, the visit or the refresh is printed and not passed on
			// to Swing.
			e.printStackTrace();
		}

	}
}
