package com.talvitec.model.system;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A process of a system: an instance of a template. Its locations and edges are those of the
 * template, in document order, as they were when the system was compiled.
 */
public class SystemProcess {
	private final int index;
	private final String name;
	private final Template template;
	private final Translator translator;
	private final List locations = new ArrayList();
	private final List edges = new ArrayList();

	public SystemProcess(int index, String name, Template template, Translator translator) {
		this.index = index;
		this.name = name;
		this.template = template;
		this.translator = translator;
		// Keyed by node identity, so two nodes that compare equal still map to their own
		// SystemLocation.
		IdentityHashMap map = new IdentityHashMap();
		// All locations are made first, so both endpoints of every edge are in the map before any
		// edge is built.
		for (Node node = template.getFirst(); node != null; node = node.getNext()) {
			if (node instanceof Location) {
				SystemLocation location = new SystemLocation(this, locations.size(), (Location) node);
				locations.add(location);
				map.put(node, location);
			}
		}
		for (Node node = template.getFirst(); node != null; node = node.getNext()) {
			if (node instanceof Edge) {
				Edge edge = (Edge) node;
				// The index counts only edges, not all nodes. An endpoint that is not a location
				// of this template maps to null.
				edges.add(new SystemEdge(this, edges.size(), edge, (SystemLocation) map.get(edge.getSource()), (SystemLocation) map.get(edge.getTarget())));
			}
		}
	}

	public final int getIndex() {
		return index;
	}

	public final String getName() {
		return name;
	}

	/** The SystemLocations of the process. */
	public final List getLocations() {
		// This is the list itself, not a copy. Adding to or removing from it changes the process.
		return locations;
	}

	/** The SystemEdges of the process. */
	public final List getEdges() {
		// This is the live list of edges, not a copy.
		return edges;
	}

	public final Template getTemplate() {
		return template;
	}

	public final Translator getTranslator() {
		return translator;
	}
}
