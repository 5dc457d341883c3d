package com.talvitec.model.core2;

/**
 * A bend point of an edge, at its x and y properties.
 */
public final class Nail extends Node {
    Nail(Element prototype) {
        super(prototype);
    }

    /**
     * Sends visitors to visitNail, not to visitNode.
     */
    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitNail(this);
    }
}
