/*
 * Menu action that zooms the current tab to 150% with the factor 1.5, and does nothing when that
 * tab cannot zoom.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom150Action extends AbstractAction {
	public final SystemInspector owner;

	public Zoom150Action(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		if (SystemInspector.getCurrentTab(this.owner).canZoom) {
			SystemInspector.getCurrentTab(this.owner).zoom(1.5D);
		}

	}
}
