/*
 * Swing action that opens a system file in the owner, but only while the owner has a system and
 * the server tab reports a connection.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

public final class OpenAction extends AbstractAction {
	public final SystemInspector owner;

	public OpenAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			if (SystemInspector.hasSystem(this.owner) && SystemInspector.getServerTab(this.owner).isConnected()) {
				// Clearing the file first makes the dialog start with no file chosen.
				SystemInspector.getOpenDialog(this.owner).setFile(null);
				if (SystemInspector.getOpenDialog(this.owner).openFile("Open System")) {
					this.owner.openSystem(
						new URL("file:" + SystemInspector.getOpenDialog(this.owner).getFilePath()));
				}
			}

		} catch (MalformedURLException e) {
			// A path that gives a malformed file URL is passed on unchecked, as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
