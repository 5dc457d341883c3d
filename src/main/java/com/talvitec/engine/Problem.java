package com.talvitec.engine;

/**
 * A problem the server found in a model: its type ("error" or "warning"), the path of the element
 * or text it is in, and its place in that text (1-based; the last position is just after it).
 */
public class Problem {
	private final String type;
	private final String path;
	private final String message;
	private final int firstLine, firstColumn, lastLine, lastColumn;

	public Problem(String type, String path, String message, int firstLine, int firstColumn, int lastLine, int lastColumn) {
		this.type = type;
		this.path = path;
		this.message = message;
		this.firstLine = firstLine;
		this.firstColumn = firstColumn;
		this.lastLine = lastLine;
		this.lastColumn = lastColumn;
	}

	public final String getType() {
		return type;
	}

	public final String getPath() {
		return path;
	}

	public final String getMessage() {
		return message;
	}

	public final int getFirstLine() {
		return firstLine;
	}

	public final int getFirstColumn() {
		return firstColumn;
	}

	public final int getLastLine() {
		return lastLine;
	}

	public final int getLastColumn() {
		return lastColumn;
	}
}
