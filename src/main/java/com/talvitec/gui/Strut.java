package com.talvitec.gui;

import javax.swing.JPanel;

/**
 * Invisible spacer for the layouts (tag "strut"); its size is given there, e.g. by preferredSize.
 */
public class Strut extends JPanel {
	public Strut() {
		// Not opaque, so the parent's background shows through the spacer.
		this.setOpaque(false);
	}
}
