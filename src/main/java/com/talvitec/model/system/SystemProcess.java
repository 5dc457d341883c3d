package com.talvitec.model.system;

import java.util.List;

public class SystemProcess {
	public final int getIndex() { throw new UnsupportedOperationException("issue #6"); }
	public final String getName() { throw new UnsupportedOperationException("issue #6"); }
	public final List getLocations() { throw new UnsupportedOperationException("issue #6"); }
}
