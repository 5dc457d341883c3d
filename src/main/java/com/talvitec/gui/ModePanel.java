/*
 * Plain JPanel subtype with no members of its own.
 */
package com.talvitec.gui;

import javax.swing.JPanel;

public class ModePanel extends JPanel {
}
