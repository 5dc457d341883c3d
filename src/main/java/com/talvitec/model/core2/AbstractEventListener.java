/*
 * Supplies empty bodies for the listener callbacks, so a subclass overrides only the events it
 * handles.
 */
package com.talvitec.model.core2;

/**
 * An EventListener that ignores every event; subclasses override the ones they need.
 */
public abstract class AbstractEventListener implements EventListener {
    public void afterInsertion(Node parent, Node node) {
    }

    public void beforeRemoval(Node parent, Node node) {
    }

    public void afterRemoval(Node parent, Node node) {
    }

    /**
     * Edge.changed fires this when the edge's source property is set, passing the old and new
     * locations.
     */
    public void edgeSourceChanged(Edge edge, Location oldSource, Location newSource) {
    }

    public void edgeTargetChanged(Edge edge, Location oldTarget, Location newTarget) {
    }

    public void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
    }
}
