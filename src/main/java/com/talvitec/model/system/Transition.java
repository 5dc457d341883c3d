package com.talvitec.model.system;

public class Transition {
	public Transition(SystemState source, SystemEdge[] edges, SystemState target) { throw new UnsupportedOperationException("issue #6"); }
	public final String getEdgeDescription() { throw new UnsupportedOperationException("issue #6"); }
	public final SystemEdge[] getEdges() { throw new UnsupportedOperationException("issue #6"); }
	public final SystemState getTarget() { throw new UnsupportedOperationException("issue #6"); }
}
