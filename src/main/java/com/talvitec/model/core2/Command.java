package com.talvitec.model.core2;

/**
 * An undoable change of the model, run through Document.execute.
 */
public interface Command {
    void execute();

    /**
     * This must reverse execute. Document.redo calls execute again on the same object.
     */
    void undo();
}
