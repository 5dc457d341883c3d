package com.talvitec.model.core2;

/**
 * Thrown by Document.redo when there is nothing to redo.
 */
public final class CannotRedoException extends RuntimeException {
    public CannotRedoException() {
        // This is unchecked, so callers of redo need not catch it.
        super("nothing to redo");
    }
}
