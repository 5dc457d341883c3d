package com.talvitec.model.core2;

/**
 * An edge between its source and target locations (properties); its children are its nails.
 */
public final class Edge extends Node {
    Edge(Element prototype) {
        super(prototype);
    }

    public final Location getSource() {
        return (Location) getPropertyValue("source");
    }

    public final Location getTarget() {
        return (Location) getPropertyValue("target");
    }

    /** A new detached nail with the nail prototype. */
    public final Nail createNail() {
        // The nail prototype is the "#nail" property of this edge's prototype.
        return new Nail((Element) getPropertyValue("#nail"));
    }

    @Override
    final void changed(String name, Object old, Object value) {
        // Only source and target changes are reported. Other property names are ignored here.
        if (name.equals("source"))
            fire(this, l -> l.edgeSourceChanged(this, (Location) old, (Location) value));
        else if (name.equals("target"))
            fire(this, l -> l.edgeTargetChanged(this, (Location) old, (Location) value));
    }

    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitEdge(this);
    }
}
