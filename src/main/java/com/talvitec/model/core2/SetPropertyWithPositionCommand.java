package com.talvitec.model.core2;

/**
 * Sets a label's text (null removes it). A label that had no text yet is also placed at (x, y);
 * an existing label keeps its position. The position is set before the text, so a new label is
 * shown where it belongs.
 */
public final class SetPropertyWithPositionCommand implements Command {
    private final Element element;
    private final String name;
    private final String value;
    private final Integer x;
    private final Integer y;
    private Object oldValue;
    private Object oldX;
    private Object oldY;

    public SetPropertyWithPositionCommand(Element element, String name, String value, int x, int y) {
        this.element = element;
        this.name = name;
        this.value = value;
        this.x = Integer.valueOf(x);
        this.y = Integer.valueOf(y);
    }

    public final void execute() {
        // getProperty creates the label property if needed, so x and y can be set before the label
        // has text.
        Property label = element.getProperty(name);
        oldValue = element.localValue(name);
        oldX = label.localValue("x");
        oldY = label.localValue("y");
        // Only a label with no local text gets the new position; a label that has text keeps its
        // own x and y.
        if (oldValue == null) {
            label.setProperty("x", x);
            label.setProperty("y", y);
        }
        element.setProperty(name, value);
    }

    public final void undo() {
        Property label = element.getProperty(name);
        // Restores the old local text first, then the old local position. A null x or y goes back
        // to the inherited one.
        element.setProperty(name, oldValue);
        label.setProperty("x", oldX);
        label.setProperty("y", oldY);
    }
}
