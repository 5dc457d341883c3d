package com.talvitec.model.system;

public class TalvitecSystem {
	public final int getNoOfProcesses() { throw new UnsupportedOperationException("issue #6"); }
	public final SystemProcess getProcess(int i) { throw new UnsupportedOperationException("issue #6"); }
}
