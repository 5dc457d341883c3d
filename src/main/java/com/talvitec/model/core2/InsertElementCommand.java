package com.talvitec.model.core2;

/**
 * Puts a node into parent after the given child (first when that is null); undo takes it out.
 */
public final class InsertElementCommand implements Command {
    private final Node parent;
    private final Node after;
    private final Node node;

    public InsertElementCommand(Node parent, Node after, Node node) {
        this.parent = parent;
        this.after = after;
        this.node = node;
    }

    public final void execute() {
        // after must be null or a child of parent.
        parent.insert(after, node);
    }

    public final void undo() {
        // Undo relies on the node still being a child of parent, where execute put it.
        parent.remove(node);
    }
}
