package com.talvitec.model.core2;

/**
 * Takes a node out of its parent; undo puts it back in its place.
 */
public final class RemoveElementCommand implements Command {
    private final Node node;
    private Node parent;
    private Node after;

    public RemoveElementCommand(Node node) {
        this.node = node;
    }

    public final void execute() {
        // Parent and previous sibling are taken at execute time, so undo puts the node back in the
        // same slot. That needs the sibling still to be a child of parent.
        parent = (Node) node.getParent();
        after = node.getPrevious();
        parent.remove(node);
    }

    public final void undo() {
        parent.insert(after, node);
    }
}
