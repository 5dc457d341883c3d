package com.talvitec.model.core2;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The model: global declarations, the system line and the templates (its children). Changes made
 * through execute can be undone and redone.
 */
public final class Document extends Node {
    private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 12);
    private static final Pattern STEP = Pattern.compile("(\\w+)(?:\\[(?:(\\d+)|@kind='(\\w+)')\\])?");

    /**
     * These are stacks with their top at the end.
     */
    private final Vector<Command> undoList = new Vector<>();
    private final Vector<Command> redoList = new Vector<>();

    /** An empty document with its own standard prototypes. */
    public Document() {
        super(createPrototype());
    }

    // document -> #template -> #location, #edge -> #nail, with the label and tree defaults
    private static Element createPrototype() {
        // Prototypes have no prototype of their own.
        Element nail = new Element(null);

        Element edge = new Element(null);
        edge.setProperty("controllable", Boolean.TRUE);
        // Nested prototypes are stored as "#" properties of their parent. Edge.createNail reads
        // "#nail".
        edge.setProperty("#nail", nail);
        label(edge, "select", new Color(128, 128, 0));
        label(edge, "guard", new Color(0, 128, 0));
        label(edge, "synchronisation", new Color(0, 128, 128));
        label(edge, "assignment", new Color(0, 0, 192));

        Element location = new Element(null);
        label(location, "name", new Color(128, 0, 128));
        label(location, "invariant", new Color(128, 0, 0));

        Element template = new Element(null);
        template.setProperty("#tree.label", "name");
        template.setProperty("name", "");
        template.setProperty("parameter", "");
        treeText(template, "declaration", "Declarations");
        template.setProperty("#location", location);
        template.setProperty("#edge", edge);

        Element document = new Element(null);
        document.setProperty("#tree.label", "#tree.text");
        document.setProperty("#tree.text", "Project");
        document.setProperty("#name", "");
        treeText(document, "declaration", "Declarations");
        document.setProperty("#template", template);
        treeText(document, "system", "System declarations");
        return document;
    }

    private static void label(Element prototype, String name, Color color) {
        Property label = prototype.getProperty(name);
        label.setProperty("font", LABEL_FONT);
        label.setProperty("color", color);
    }

    // an empty text property shown in the template tree with a fixed text
    private static void treeText(Element prototype, String name, String text) {
        Property property = prototype.setProperty(name, "");
        property.setProperty("#tree.label", "#tree.text");
        property.setProperty("#tree.text", text);
    }

    public final Template createTemplate() {
        // Every new template gets the shared "#template" prototype.
        return new Template((Element) getPropertyValue("#template"));
    }

    /** Executes the command as one undo step. */
    public final void execute(Command command) {
        command.execute();
        undoList.add(command);
        // Redo is only valid directly after undo. A new change makes the redo list meaningless, so
        // it is cleared.
        redoList.clear();
    }

    /** Executes the commands in order as one undo step. */
    public final void execute(Command[] commands) {
        execute(new CompoundCommand(commands));
    }

    public final void undo() throws CannotUndoException {
        if (undoList.isEmpty())
            throw new CannotUndoException();
        // The most recent command is undone first.
        Command command = undoList.remove(undoList.size() - 1);
        command.undo();
        redoList.add(command);
    }

    public final void redo() throws CannotRedoException {
        if (redoList.isEmpty())
            throw new CannotRedoException();
        Command command = redoList.remove(redoList.size() - 1);
        command.execute();
        undoList.add(command);
    }

    /**
     * Resolves a path into the saved layout, such as /model/template[2]/edge[3]/label[@kind='guard']:
     * the text property for declaration, system, name, parameter and label steps, the node for
     * template, location and edge steps (1-based among the children of that kind); null when the
     * path names nothing.
     */
    public final Element resolveXPath(String path) {
        String[] steps = path.split("/");
        // The path must start with "/" (an empty first step) followed by "model". "/model" alone
        // resolves to the document itself.
        if (steps.length < 2 || steps[0].length() > 0 || !steps[1].equals("model"))
            return null;
        Element element = this;
        // The walk stops at the first step that names nothing.
        for (int i = 2; i < steps.length && element != null; i++)
            element = step(element, steps[i]);
        return element;
    }

    private static Element step(Element element, String step) {
        Matcher matcher = STEP.matcher(step);
        // Only nodes can be stepped into. A step after a text property gives null.
        if (!matcher.matches() || !(element instanceof Node))
            return null;
        String name = matcher.group(1);
        if (matcher.group(3) != null)
            return name.equals("label") ? text(element, matcher.group(3)) : null;
        if (matcher.group(2) == null)
            return text(element, name);
        Class<?> kind = name.equals("template") ? Template.class
            : name.equals("location") ? Location.class
            : name.equals("edge") ? Edge.class : null;
        // The index is counted down over children of the matching kind only. "edge[3]" is the
        // third edge, not the third child. An index of 0 never matches and gives null. For a name
        // with no node kind, the loop does not run.
        int index = Integer.parseInt(matcher.group(2));
        for (Node node = ((Node) element).getFirst(); node != null && kind != null; node = node.getNext())
            if (kind.isInstance(node) && --index == 0)
                return node;
        return null;
    }

    private static Property text(Element element, String name) {
        // Only string-valued properties count as text. A missing property or a non-text value
        // gives null.
        return element.getPropertyValue(name) instanceof String ? element.getProperty(name) : null;
    }

    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitDocument(this);
    }
}
