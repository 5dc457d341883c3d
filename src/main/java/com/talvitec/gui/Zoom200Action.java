/*
 * Menu action that zooms the current tab to 200% with the factor 2.0, and does nothing when that
 * tab cannot zoom.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom200Action extends AbstractAction {
	public final SystemInspector owner;

	public Zoom200Action(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		if (SystemInspector.getCurrentTab(this.owner).canZoom) {
			SystemInspector.getCurrentTab(this.owner).zoom(2.0D);
		}

	}
}
