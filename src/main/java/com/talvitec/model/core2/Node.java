package com.talvitec.model.core2;

/**
 * An element in the document tree with a list of child nodes.
 */
public class Node extends Element {
    private Node first;
    private Node last;
    private Node next;
    private Node previous;

    Node(Element prototype) {
        super(prototype);
    }

    public final Node getFirst() {
        return first;
    }

    public final Node getLast() {
        return last;
    }

    public final Node getNext() {
        return next;
    }

    public final Node getPrevious() {
        return previous;
    }

    /**
     * Puts a node among the children after the given child (first when it is null); the
     * listeners of the node and its prototypes hear afterInsertion. This is not undoable.
     */
    public final void insert(Node after, Node node) {
        // The node must be detached first. insert does not unlink it from an old parent, so an
        // attached node would be left in two lists.
        node.parent = this;
        node.previous = after;
        node.next = after == null ? first : after.next;
        if (node.next == null)
            last = node;
        else
            node.next.previous = node;
        if (after == null)
            first = node;
        else
            after.next = node;
        // Fired after all links are set, so listeners see the node in its place.
        if (getDocument() != null)
            fire(node, l -> l.afterInsertion(this, node));
    }

    final void remove(Node node) {
        // Checked once, so beforeRemoval and afterRemoval are either both sent or both skipped.
        // beforeRemoval still sees the node linked.
        boolean attached = getDocument() != null;
        if (attached)
            fire(node, l -> l.beforeRemoval(this, node));
        if (node.previous == null)
            first = node.next;
        else
            node.previous.next = node.next;
        if (node.next == null)
            last = node.previous;
        else
            node.next.previous = node.previous;
        // The node leaves fully detached, so it can be inserted again, as
        // RemoveElementCommand.undo does.
        node.parent = null;
        node.next = node.previous = null;
        if (attached)
            fire(node, l -> l.afterRemoval(this, node));
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitNode(this);
    }
}
