/*
 * Swing action that lets the user pick a file and replaces the owner's document with the one the
 * loader reads from it.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;

public final class ImportAction extends AbstractAction {
	public final SystemInspector owner;

	public ImportAction(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			if (SystemInspector.getImportDialog(this.owner).openFile("Import From")) {
				// The chosen path is turned into a URL by putting file: in front of it, the form
				// the loader takes.
				URL url = new URL("file:" + SystemInspector.getImportDialog(this.owner).getFilePath());
				this.owner.setDocument(this.owner.getLoader().load(url));
			}
		} catch (IOException e) {
			// A read failure is shown in the error dialog, and the current document stays, since
			// setDocument is not reached.
			Main.infoError.accepts(e.getMessage());
		}

	}
}
