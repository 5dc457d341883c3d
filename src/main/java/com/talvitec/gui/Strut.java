package com.talvitec.gui;

import javax.swing.JPanel;

public class Strut extends JPanel {
}
