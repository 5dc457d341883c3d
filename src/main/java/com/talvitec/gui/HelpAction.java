/*
 * Swing action that opens the help viewer at its top page.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class HelpAction extends AbstractAction {
	public final SystemInspector owner;

	public HelpAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		// The page is set before the viewer is shown, so the viewer appears already on the top
		// entry.
		SystemInspector.getHelpViewer(this.owner).setCurrentID("top");
		SystemInspector.getHelpViewer(this.owner).setDisplayed(true);
	}
}
