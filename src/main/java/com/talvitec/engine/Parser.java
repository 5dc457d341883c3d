package com.talvitec.engine;

import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.Transition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

/**
 * Reads XTR traces as TraceModel.saveTrace writes them: the initial state, then for every step
 * its target state and its edges ("process edge" with the edge counted from 1) closed by ".",
 * and a final ".". A state is the location index of every process, one a line, closed by ".".
 */
public class Parser {
	private final BufferedReader reader;

	public Parser(InputStream in) {
		// Reads with the platform's default charset; the format holds only numbers and dots.
		this.reader = new BufferedReader(new InputStreamReader(in));
	}

	/** The trace as TraceModel.setTrace takes it: a Transition(null, null, initial state) first. */
	public final Vector parseXTRTrace(TalvitecSystem system) throws ProtocolException, IOException {
		Vector trace = new Vector();
		SystemState state = readState(system, next());
		trace.add(new Transition(null, null, state));
		// A "." where a state would start ends the trace.
		for (String line = next(); !line.equals("."); line = next()) {
			SystemState target = readState(system, line);
			Vector edges = new Vector();
			for (String edge = next(); !edge.equals("."); edge = next()) {
				String[] parts = edge.split("\\s+");
				if (parts.length != 2)
					throw new ProtocolException("Expected a process and an edge in the trace, got '" + edge + "'.");
				// Processes count from 0, edges from 1. "1 3" is the third edge of process 1, list
				// index 2.
				List list = system.getProcess(index(parts[0], 0, system.getNoOfProcesses() - 1)).getEdges();
				edges.add(list.get(index(parts[1], 1, list.size()) - 1));
			}
			// Each step starts at the previous step's target.
			trace.add(new Transition(state, (SystemEdge[]) edges.toArray(new SystemEdge[edges.size()]), target));
			state = target;
		}
		return trace;
	}

	private SystemState readState(TalvitecSystem system, String line) throws ProtocolException, IOException {
		SystemLocation[] locations = new SystemLocation[system.getNoOfProcesses()];
		// After each location the next line is read, so when the loop ends the line must be the
		// ".". With two processes this is "0", "4", ".".
		for (int i = 0; i < locations.length; i++, line = next()) {
			List list = system.getProcess(i).getLocations();
			locations[i] = (SystemLocation) list.get(index(line, 0, list.size() - 1));
		}
		// Catches a state with more lines than the system has processes.
		if (!line.equals("."))
			throw new ProtocolException("The trace does not fit the system: '" + line + "' after a state.");
		return new SystemState(locations);
	}

	/** A number from low to high. */
	private static int index(String text, int low, int high) throws ProtocolException {
		// Both bounds are inclusive. Text that is not a number and a number out of range give the
		// same exception.
		try {
			int index = Integer.parseInt(text);
			if (index >= low && index <= high)
				return index;
		} catch (NumberFormatException e) {
		}
		throw new ProtocolException("The trace does not fit the system: '" + text + "'.");
	}

	private String next() throws ProtocolException, IOException {
		String line = reader.readLine();
		// Running out of input is an error anywhere, even just before the final ".".
		if (line == null)
			throw new ProtocolException("The trace ends too early.");
		// Whitespace around a line is ignored.
		return line.trim();
	}
}
