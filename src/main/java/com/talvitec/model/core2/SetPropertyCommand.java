package com.talvitec.model.core2;

/**
 * Sets a local property value (null removes it); undo puts the old local value back.
 */
public final class SetPropertyCommand implements Command {
    private final Element element;
    private final String name;
    private final Object value;
    private Object oldValue;

    public SetPropertyCommand(Element element, String name, Object value) {
        this.element = element;
        this.name = name;
        this.value = value;
    }

    public final void execute() {
        // Only the local value is saved. If there was none, undo sets null, and the inherited
        // value shows again.
        oldValue = element.localValue(name);
        element.setProperty(name, value);
    }

    public final void undo() {
        element.setProperty(name, oldValue);
    }
}
