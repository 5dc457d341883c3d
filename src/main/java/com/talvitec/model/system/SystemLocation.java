package com.talvitec.model.system;

public class SystemLocation {
	public final String getName() { throw new UnsupportedOperationException("issue #6"); }
}
