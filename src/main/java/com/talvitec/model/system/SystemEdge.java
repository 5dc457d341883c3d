package com.talvitec.model.system;

import com.talvitec.model.core2.Edge;

/**
 * An edge of a process. Equal to an edge with the same index in a process with the same index.
 */
public class SystemEdge {
	private final SystemProcess process;
	private final int index;
	private final Edge edge;
	private final String name;
	final SystemLocation source;
	final SystemLocation target;

	public SystemEdge(SystemProcess process, int index, Edge edge, SystemLocation source, SystemLocation target) {
		this.process = process;
		this.index = index;
		this.edge = edge;
		this.source = source;
		this.target = target;
		Object sync = edge.getPropertyValue("synchronisation");
		// A missing synchronisation property gives "". A present one is shown with this process's
		// arguments in place of the template's parameters, then trimmed.
		String text = sync == null ? null : process.getTranslator().translate(sync.toString());
		this.name = text == null ? "" : text.trim();
	}

	/** The index among the edges of the template. */
	public final int getIndex() {
		return index;
	}

	/** The synchronisation label with the process's arguments, or "". */
	public final String getName() {
		return name;
	}

	public final SystemProcess getProcess() {
		return process;
	}

	public final Edge getEdge() {
		return edge;
	}

	public final boolean equals(Object object) {
		// Equality rests on the process index and the edge index only, never on the Edge object.
		// The same template edge in two processes gives two unequal SystemEdges.
		return object instanceof SystemEdge && ((SystemEdge) object).index == index && ((SystemEdge) object).process.getIndex() == process.getIndex();
	}

	public final int hashCode() {
		// This agrees with equals. For example, process 2 and edge 3 hash to 2 * 1009 + 3 = 2021.
		return process.getIndex() * 1009 + index;
	}

	/** "P.a -> P.b  c!": the process, its source and target location and the synchronisation. */
	final String getDescription() {
		String text = process.getName() + "." + source.getName() + " -> " + process.getName() + "." + target.getName();
		// The two spaces and the label are added only when there is a synchronisation.
		return name.length() > 0 ? text + "  " + name : text;
	}
}
