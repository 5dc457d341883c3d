package com.talvitec.engine;

public class Connection {
	public final boolean isRemoteConnection() { throw new UnsupportedOperationException("issue #6"); }
	public final String getServerHost() { throw new UnsupportedOperationException("issue #6"); }
	public final int getConnectedPort() { throw new UnsupportedOperationException("issue #6"); }
}
