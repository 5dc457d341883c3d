package com.talvitec.model.system;

/**
 * A state of a system: the current location of every process. Only locations are tracked.
 */
public class SystemState {
	private final SystemLocation[] locations;

	public SystemState(SystemLocation[] locations) {
		// The array is kept as given, so later writes to it change this state's equality and hash.
		this.locations = locations;
	}

	public final SystemLocation[] getLocationVector() {
		return locations;
	}

	/** The location index of every process, one a line, and a line ".". */
	public final String toXTRFormat() {
		// Each location index is on its own line, in process order, and "." ends the state. Two
		// processes at locations 0 and 1 give "0\n1\n.\n".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < locations.length; i++)
			buffer.append(locations[i].getIndex()).append('\n');
		return buffer.append(".\n").toString();
	}

	/** As the trace list shows it: "(P.a, Q.x)". */
	public final String toString() {
		StringBuffer buffer = new StringBuffer("(");
		for (int i = 0; i < locations.length; i++)
			buffer.append(i > 0 ? ", " : "").append(locations[i].getProcess().getName()).append('.').append(locations[i].getName());
		return buffer.append(')').toString();
	}

	public final boolean equals(Object object) {
		// Only location indices are compared, not processes, so states of the same system are
		// meant to be compared.
		if (!(object instanceof SystemState) || ((SystemState) object).locations.length != locations.length)
			return false;
		for (int i = 0; i < locations.length; i++)
			if (((SystemState) object).locations[i].getIndex() != locations[i].getIndex())
				return false;
		return true;
	}

	public final int hashCode() {
		int hash = 0;
		for (int i = 0; i < locations.length; i++)
			hash = hash * 31 + locations[i].getIndex();
		return hash;
	}
}
