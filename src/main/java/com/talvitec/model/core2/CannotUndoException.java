package com.talvitec.model.core2;

/**
 * Thrown by Document.undo when there is nothing to undo.
 */
public final class CannotUndoException extends RuntimeException {
    public CannotUndoException() {
        // This is unchecked, so callers of undo need not catch it.
        super("nothing to undo");
    }
}
