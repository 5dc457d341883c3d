package com.talvitec.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener on the current tab: its canZoom and canZoomToFit changes enable the zoom menu items.
 */
public final class TabZoomListener implements PropertyChangeListener {
	/**
	 * Registered on whichever tab is current; TabChangeListener moves it between tabs.
	 */
	public final SystemInspector owner;

	public TabZoomListener(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// A tab fires many other property changes (it is a JPanel); only these two are followed.
		if (event.getPropertyName().equals("canZoom")) {
			// Both properties must be fired with non-null Boolean values, because the value is
			// unboxed.
			this.owner.setZoomEnabled(((Boolean) event.getNewValue()).booleanValue());
		} else if (event.getPropertyName().equals("canZoomToFit")) {
			this.owner.setZoomToFitEnabled(((Boolean) event.getNewValue()).booleanValue());
		}

	}
}
