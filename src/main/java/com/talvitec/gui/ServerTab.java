package com.talvitec.gui;

public class ServerTab extends Tab {
	public final void clear() { throw new UnsupportedOperationException("issue #4"); }
	public final void appendMessage(String message) { throw new UnsupportedOperationException("issue #4"); }
	public final void showOptions(String options) { throw new UnsupportedOperationException("issue #4"); }
	public final boolean isConnected() { throw new UnsupportedOperationException("issue #4"); }
}
