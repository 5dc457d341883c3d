/*
 * Swing action that fits the owner SystemInspector's current tab to its contents, but only when
 * that tab's canZoomToFit flag is set.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomToFitAction extends AbstractAction {
	public final SystemInspector owner;

	public ZoomToFitAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		if (SystemInspector.getCurrentTab(this.owner).canZoomToFit) {
			SystemInspector.getCurrentTab(this.owner).zoomToFit();
		}

	}
}
