package com.talvitec.model.core2;

/**
 * Hears the changes of an element and of every element that has it as prototype.
 */
public interface EventListener {
    /** The node has been put into parent. */
    void afterInsertion(Node parent, Node node);

    /** The node is about to be taken out of parent. */
    void beforeRemoval(Node parent, Node node);

    /** The node has been taken out of parent. */
    void afterRemoval(Node parent, Node node);

    /**
     * Sent after the edge's source changed; the arguments are the source locations before and
     * after.
     */
    void edgeSourceChanged(Edge edge, Location oldSource, Location newSource);

    /**
     * Sent after the edge's target changed; the arguments are the target locations before and
     * after.
     */
    void edgeTargetChanged(Edge edge, Location oldTarget, Location newTarget);

    /** The local value of the property changed; null stands for no local value. */
    void propertyChanged(Property property, String name, Object oldValue, Object newValue);
}
