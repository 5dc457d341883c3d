/*
 * Swing action that hides five label kinds in the editor: guard, select, sync, assign and
 * invariant.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class HideAllLabelsAction extends AbstractAction {
	public final SystemInspector owner;

	public HideAllLabelsAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// Unchecks the five show items first so the menu agrees with the editor; the editor tab is
		// then told about each kind in turn.
		this.owner.showGuardItem.setSelected(false);
		this.owner.showSelectionItem.setSelected(false);
		this.owner.showSyncItem.setSelected(false);
		this.owner.showUpdateItem.setSelected(false);
		this.owner.showInvariantItem.setSelected(false);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("guard", false);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("select", false);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("sync", false);
		// The update item pairs with the label kind named assign, not update.
		SystemInspector.getEditorTab(this.owner).setLabelVisible("assign", false);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("invariant", false);
	}
}
