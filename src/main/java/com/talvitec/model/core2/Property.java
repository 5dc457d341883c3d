package com.talvitec.model.core2;

/**
 * A named value of an element; a property has properties of its own (such as a label's position).
 */
public final class Property extends Element {
    private final String name;
    Object value;

    Property(Element parent, String name) {
        // The prototype is the property of the same name on the owner's prototype, created there
        // on demand. Property chains therefore follow element chains.
        super(parent.getPrototype() == null ? null : parent.getPrototype().getProperty(name));
        this.parent = parent;
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** The value set here or, if none, the prototype's value. */
    public final Object getValue() {
        // The cast holds because the constructor only ever gives a Property as prototype.
        return value != null || getPrototype() == null ? value : ((Property) getPrototype()).getValue();
    }

    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitProperty(this);
    }
}
