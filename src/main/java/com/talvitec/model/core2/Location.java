package com.talvitec.model.core2;

/**
 * A location of a template: x, y, flags and labels are its properties.
 */
public final class Location extends Node {
    Location(Element prototype) {
        super(prototype);
    }

    /**
     * Sends visitors to visitLocation, not to visitNode.
     */
    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitLocation(this);
    }
}
