package com.talvitec.model.core2;

import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * A model element with named properties. A property that is not set here is read from the
 * prototype chain; listeners of an element also hear the events of every element that has it as
 * prototype. Events are sent only for elements that belong to a document.
 */
public class Element {
    /**
     * Set by Node.insert and Node.remove and by the Property constructor; getTemplate and
     * getDocument walk up through it.
     */
    Element parent;
    private final Element prototype;
    private final LinkedHashMap<String, Property> properties = new LinkedHashMap<>();
    /**
     * fire iterates over a copy of this list, so a listener may add or remove listeners while an
     * event is being handed out.
     */
    private final Vector<EventListener> listeners = new Vector<>();

    Element(Element prototype) {
        this.prototype = prototype;
    }

    public final Element getParent() {
        return parent;
    }

    public final Element getPrototype() {
        return prototype;
    }

    /**
     * Returns the local property, creating an empty one on demand; its prototype is the property
     * of the same name of this element's prototype.
     */
    public final Property getProperty(String name) {
        Property property = properties.get(name);
        if (property == null) {
            property = new Property(this, name);
            properties.put(name, property);
        }
        return property;
    }

    /** Returns the local property, or null when no value is set on this element itself. */
    public final Property getLocalProperty(String name) {
        Property property = properties.get(name);
        // A property that getProperty created but that holds no value counts as not set on this
        // element.
        return property != null && property.value != null ? property : null;
    }

    public final boolean isPropertyLocal(String name) {
        return getLocalProperty(name) != null;
    }

    /** Returns the value set here or, if none, on the nearest prototype; null when none has one. */
    public final Object getPropertyValue(String name) {
        for (Element element = this; element != null; element = element.prototype) {
            Property property = element.properties.get(name);
            if (property != null && property.value != null)
                return property.value;
        }
        return null;
    }

    /**
     * Sets a local value and tells the listeners; this is not undoable (commands are). A null
     * value removes the local value, so the prototype's value shows through again.
     */
    public final Property setProperty(String name, Object value) {
        // Clearing a value that was never set creates no property and returns null, so callers
        // must allow for a null result.
        if (value == null && properties.get(name) == null)
            return null;
        final Property property = getProperty(name);
        Object old = property.value;
        // Setting an equal value fires no event.
        if (old == null ? value == null : old.equals(value))
            return property;
        property.value = value;
        // A detached element, such as one the loader is still building, changes without events.
        if (getDocument() != null) {
            fire(property, l -> l.propertyChanged(property, name, old, value));
            // The changed hook runs after every listener has heard propertyChanged.
            changed(name, old, value);
        }
        return property;
    }

    /** Called after a property of this element changed, for events beyond propertyChanged. */
    void changed(String name, Object old, Object value) {
    }

    final Object localValue(String name) {
        Property property = properties.get(name);
        return property == null ? null : property.value;
    }

    final Property[] getProperties() {
        return properties.values().toArray(new Property[0]);
    }

    /** True when the value is Boolean.TRUE. */
    public final boolean hasFlag(String name) {
        return Boolean.TRUE.equals(getPropertyValue(name));
    }

    public final int getX() {
        Object x = getPropertyValue("x");
        // A set x must be an Integer; any other type throws ClassCastException.
        return x == null ? 0 : ((Integer) x).intValue();
    }

    public final int getY() {
        Object y = getPropertyValue("y");
        return y == null ? 0 : ((Integer) y).intValue();
    }

    public final Template getTemplate() {
        Element element = this;
        while (element != null && !(element instanceof Template))
            element = element.parent;
        return (Template) element;
    }

    public final Document getDocument() {
        Element element = this;
        while (element != null && !(element instanceof Document))
            element = element.parent;
        return (Document) element;
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Hands an event to the listeners of the source and of its prototypes. */
    static void fire(Element source, Consumer<EventListener> event) {
        // The source's own listeners hear the event first, then the listeners of each prototype in
        // turn.
        for (Element element = source; element != null; element = element.prototype)
            for (EventListener listener : element.listeners.toArray(new EventListener[0]))
                event.accept(listener);
    }

    public void accept(Visitor visitor) throws Exception {
        visitor.visitElement(this);
    }

    /** Like accept, with checked exceptions wrapped in a RuntimeException. */
    public final void acceptSafe(Visitor visitor) {
        try {
            accept(visitor);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
