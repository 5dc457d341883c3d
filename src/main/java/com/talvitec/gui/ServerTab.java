package com.talvitec.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Tab showing the messages of the connection to the verification server and the options text
 * the server reports, with buttons to connect and disconnect.
 */
public class ServerTab extends Tab {
	/**
	 * Kept only so that isConnected can reach the engine.
	 */
	private SystemInspector inspector;
	private JTextArea messages = new JTextArea();
	private JTextArea options = new JTextArea();

	public ServerTab(SystemInspector inspector, Action connectAction, Action disconnectAction) {
		this.setLayout(new BorderLayout());
		this.inspector = inspector;
		// Both areas are read-only; they are filled only through clear, appendMessage and
		// showOptions.
		this.messages.setEditable(false);
		this.options.setEditable(false);
		this.options.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JScrollPane messagePane = new JScrollPane(this.messages);
		messagePane.setBorder(new TitledBorder("Messages"));
		JScrollPane optionsPane = new JScrollPane(this.options);
		optionsPane.setBorder(new TitledBorder("Server options"));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, messagePane, optionsPane);
		// The messages pane gets 30% of any extra height and the options pane gets 70%.
		split.setResizeWeight(0.3D);
		this.add(split, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new JButton(connectAction));
		buttons.add(new JButton(disconnectAction));
		this.add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Clears the messages and the options text.
	 */
	public final void clear() {
		this.messages.setText("");
		this.options.setText("");
	}

	public final void appendMessage(String message) {
		// Each message ends with a newline, so successive messages stay on separate lines.
		this.messages.append(message + "\n");
	}

	public final void showOptions(String text) {
		this.options.setText(text);
		// the options are read from the top
		this.options.setCaretPosition(0);
	}

	/**
	 * Asks the engine each time; the tab keeps no connection state of its own.
	 */
	public final boolean isConnected() {
		return SystemInspector.getEngine(this.inspector).isConnected();
	}
}
