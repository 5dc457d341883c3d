/*
 * Swing action that zooms the owner SystemInspector's current tab to a scale of 0.63, but only
 * when that tab's canZoom flag is set.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom63Action extends AbstractAction {
	public final SystemInspector owner;

	public Zoom63Action(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		if (SystemInspector.getCurrentTab(this.owner).canZoom) {
			SystemInspector.getCurrentTab(this.owner).zoom(0.63D);
		}

	}
}
