package com.talvitec.model.system;

/**
 * A step from a state to a state along one edge, or a synchronising pair (sender first).
 * The first entry of a trace has no edges; the source is the target of the entry before.
 */
public class Transition {
	private final SystemEdge[] edges;
	private final SystemState target;

	/**
	 * The source is not kept. A trace takes it from the target of the entry before.
	 */
	public Transition(SystemState source, SystemEdge[] edges, SystemState target) {
		this.edges = edges;
		this.target = target;
	}

	/** For example "P.a -> P.b  c!, Q.x -> Q.y  c?". */
	public final String getEdgeDescription() {
		StringBuffer buffer = new StringBuffer();
		// Null edges, as in the first entry of a trace, give "".
		for (int i = 0; edges != null && i < edges.length; i++)
			buffer.append(i > 0 ? ", " : "").append(edges[i].getDescription());
		return buffer.toString();
	}

	/** As the trace list shows it. */
	public final String toString() {
		return getEdgeDescription();
	}

	public final SystemEdge[] getEdges() {
		return edges;
	}

	public final SystemState getTarget() {
		return target;
	}
}
