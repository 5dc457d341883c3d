package com.talvitec.model.core2;

/**
 * A template: name, parameter and declaration properties; its children are its locations and edges.
 */
public final class Template extends Node {
    Template(Element prototype) {
        super(prototype);
    }

    /** A new detached location with the location prototype. */
    public final Location createLocation() {
        // #location may be set on this template or inherited. If neither has it, the location gets
        // a null prototype.
        return new Location((Element) getPropertyValue("#location"));
    }

    /** A new detached edge with the edge prototype. */
    public final Edge createEdge() {
        // The same rule applies to #edge. The caller must insert the new edge into the template.
        return new Edge((Element) getPropertyValue("#edge"));
    }

    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitTemplate(this);
    }
}
