package com.talvitec.model.system;

public class SystemState {
	public final SystemLocation[] getLocationVector() { throw new UnsupportedOperationException("issue #6"); }
	public final String toXTRFormat() { throw new UnsupportedOperationException("issue #6"); }
}
