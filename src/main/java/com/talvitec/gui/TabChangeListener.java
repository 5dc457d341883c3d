/*
 * Keeps the inspector's current tab in step with the tabbed pane. On each selection change the old
 * tab loses the zoom listener and is deactivated. The new tab is chosen by index, gets the
 * listener and is activated. Its canZoom and canZoomToFit flags then enable or disable the zoom
 * actions.
 */
package com.talvitec.gui;

import java.awt.EventQueue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabChangeListener implements ChangeListener {
	public final SystemInspector owner;

	public TabChangeListener(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void stateChanged(ChangeEvent event) {
		// detach the previously active tab before switching
		SystemInspector.getCurrentTab(this.owner).removePropertyChangeListener(SystemInspector.getTabListener(this.owner));
		SystemInspector.getCurrentTab(this.owner).deactivate();
		switch (SystemInspector.getTabbedPane(this.owner).getSelectedIndex()) {
			case 0:
				SystemInspector.switchTab(this.owner, SystemInspector.getEditorTab(this.owner));
				break;
			case 1:
				// Committing the editor's edits is posted, so it runs only after this change
				// handling has finished.
				EventQueue.invokeLater(new Runnable() {
					public final void run() {
						SystemInspector.showVerifier(owner);
					}
				});
				SystemInspector.switchTab(this.owner, SystemInspector.getVerifierTab(this.owner));
				break;
			case 2:
				SystemInspector.switchTab(this.owner, SystemInspector.getServerTab(this.owner));
				break;
			// An unknown index leaves the old tab current, so that tab is reattached and
			// reactivated below.
			default:
				break;
		}

		SystemInspector.getCurrentTab(this.owner).addPropertyChangeListener(SystemInspector.getTabListener(this.owner));
		SystemInspector.getCurrentTab(this.owner).activate();
		this.owner.setZoomEnabled(SystemInspector.getCurrentTab(this.owner).canZoom);
		this.owner.setZoomToFitEnabled(SystemInspector.getCurrentTab(this.owner).canZoomToFit);
	}
}
