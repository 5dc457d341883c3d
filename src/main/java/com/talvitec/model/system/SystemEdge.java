package com.talvitec.model.system;

public class SystemEdge {
	public final int getIndex() { throw new UnsupportedOperationException("issue #6"); }
	public final String getName() { throw new UnsupportedOperationException("issue #6"); }
	public final SystemProcess getProcess() { throw new UnsupportedOperationException("issue #6"); }
}
