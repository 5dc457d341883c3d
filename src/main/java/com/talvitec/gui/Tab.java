/*
 * Swing panel base for a tab: zoom and activation hooks do nothing here, and two public flags
 * report zoom support, with setters that notify property-change listeners.
 */
package com.talvitec.gui;

import javax.swing.JPanel;

public class Tab extends JPanel {
	public boolean canZoom = false;
	public boolean canZoomToFit = false;

	/**
	 * Writing the public field directly skips the event; firePropertyChange sends nothing when the
	 * old and new values are equal.
	 */
	public final void setCanZoom(boolean canZoom) {
		boolean oldValue = this.canZoom;
		this.canZoom = canZoom;
		this.firePropertyChange("canZoom", oldValue, this.canZoom);
	}

	public void zoom(double factor) {
	}

	public final void setCanZoomToFit(boolean canZoomToFit) {
		boolean oldValue = this.canZoomToFit;
		this.canZoomToFit = canZoomToFit;
		this.firePropertyChange("canZoomToFit", oldValue, this.canZoomToFit);
	}

	public void zoomToFit() {
	}

	public void zoomOut() {
	}

	public void resetZoom() {
	}

	public void activate() {
	}

	public void deactivate() {
	}
}
