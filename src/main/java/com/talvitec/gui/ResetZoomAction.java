/*
 * Menu action that resets the zoom of whichever tab is current, and does nothing when that tab
 * reports it cannot zoom.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ResetZoomAction extends AbstractAction {
	public final SystemInspector owner;

	public ResetZoomAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		if (SystemInspector.getCurrentTab(this.owner).canZoom) {
			SystemInspector.getCurrentTab(this.owner).resetZoom();
		}

	}
}
