/*
 * Swing action that asks the owner SystemInspector's current tab to zoom out one step, but only
 * when that tab's canZoom flag is set.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomOutAction extends AbstractAction {
	public final SystemInspector owner;

	public ZoomOutAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		if (SystemInspector.getCurrentTab(this.owner).canZoom) {
			SystemInspector.getCurrentTab(this.owner).zoomOut();
		}

	}
}
