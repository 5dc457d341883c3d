/*
 * Routes the window's close button to SystemInspector.close, which keeps the window open if the
 * user declines to discard queries.
 */
package com.talvitec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowCloseListener extends WindowAdapter {
	public final SystemInspector owner;

	public WindowCloseListener(SystemInspector inspector) {
		this.owner = inspector;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		SystemInspector.close(this.owner);
	}
}
