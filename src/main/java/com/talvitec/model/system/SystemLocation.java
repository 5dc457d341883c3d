package com.talvitec.model.system;

import com.talvitec.model.core2.Location;

/**
 * A location of a process. An unnamed location gets the name "_L" and its index.
 */
public class SystemLocation {
	private final SystemProcess process;
	private final int index;
	private final Location location;
	private final String name;

	public SystemLocation(SystemProcess process, int index, Location location) {
		this.process = process;
		this.index = index;
		this.location = location;
		Object value = location.getPropertyValue("name");
		String text = value == null ? "" : value.toString().trim();
		// A missing or blank name becomes "_L" plus the index, so the location at index 2 is
		// "_L2". Because a given name is trimmed, " a " is "a".
		this.name = text.length() > 0 ? text : "_L" + index;
	}

	public final String getName() {
		return name;
	}

	/** The index among the locations of the process. */
	public final int getIndex() {
		return index;
	}

	public final SystemProcess getProcess() {
		return process;
	}

	public final Location getLocation() {
		return location;
	}
}
