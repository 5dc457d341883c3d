/*
 * Menu action that turns every label kind on at once. It ticks the five label check boxes of the
 * View menu, then tells the editor tab to show each kind.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ShowAllLabelsAction extends AbstractAction {
	public final SystemInspector owner;

	public ShowAllLabelsAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		this.owner.showGuardItem.setSelected(true);
		this.owner.showSelectionItem.setSelected(true);
		this.owner.showSyncItem.setSelected(true);
		this.owner.showUpdateItem.setSelected(true);
		this.owner.showInvariantItem.setSelected(true);
		// Ticking an item with setSelected fires no action event, so the editor is told directly;
		// the strings match the items' action commands.
		SystemInspector.getEditorTab(this.owner).setLabelVisible("guard", true);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("select", true);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("sync", true);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("assign", true);
		SystemInspector.getEditorTab(this.owner).setLabelVisible("invariant", true);
	}
}
