package com.talvitec.model.system;

/**
 * A compiled system: its processes, in the order of the system line.
 */
public class TalvitecSystem {
	private final SystemProcess[] processes;

	public TalvitecSystem(SystemProcess[] processes) {
		// Position i is the i-th process of the system line. getProcess throws outside 0 to length
		// - 1.
		this.processes = processes;
	}

	public final int getNoOfProcesses() {
		return processes.length;
	}

	public final SystemProcess getProcess(int i) {
		return processes[i];
	}
}
