package com.talvitec.engine;

public class Problem {
	public final String getType() { throw new UnsupportedOperationException("issue #6"); }
	public final String getPath() { throw new UnsupportedOperationException("issue #6"); }
	public final String getMessage() { throw new UnsupportedOperationException("issue #6"); }
	public final int getFirstLine() { throw new UnsupportedOperationException("issue #6"); }
	public final int getFirstColumn() { throw new UnsupportedOperationException("issue #6"); }
	public final int getLastLine() { throw new UnsupportedOperationException("issue #6"); }
	public final int getLastColumn() { throw new UnsupportedOperationException("issue #6"); }
}
