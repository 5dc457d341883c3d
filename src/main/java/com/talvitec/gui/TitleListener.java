/*
 * Sets the window title from the new value of the document's #name property each time it changes.
 */
package com.talvitec.gui;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

import unnamed.Platform;

public final class TitleListener extends AbstractEventListener {
	public final SystemInspector owner;

	public TitleListener(SystemInspector inspector) {
		this.owner = inspector;
	}

	public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
		String title = (String)newValue;
		// on macOS the application name is not repeated in the window title
		if (Platform.isMacOSX()) {
			// For example, an empty name gives "Untitled" on macOS and "TALVITEC" elsewhere, while
			// "model.xml" gives "model.xml - TALVITEC" off macOS.
			if (title == null || title.length() == 0) {
				title = "Untitled";
			}
		} else if (title == null || title.length() <= 0) {
			title = "TALVITEC";
		} else {
			title = title + " - TALVITEC";
		}

		this.owner.setTitle(title);
	}
}
