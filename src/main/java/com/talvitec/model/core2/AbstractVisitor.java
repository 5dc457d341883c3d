package com.talvitec.model.core2;

/**
 * A visitor whose defaults walk the whole tree: each kind goes on to visitNode or visitElement,
 * visitElement goes into the element's properties, and documents, templates and edges go into
 * their children.
 */
public abstract class AbstractVisitor implements Visitor {
    public void visitElement(Element element) throws Exception {
        // Properties are elements too, so this reaches nested properties of properties as well.
        for (Property property : element.getProperties())
            property.accept(this);
    }

    public void visitNode(Node node) throws Exception {
        visitElement(node);
    }

    public void visitProperty(Property property) throws Exception {
        visitElement(property);
    }

    public void visitDocument(Document document) throws Exception {
        // The node's own properties are visited first, then its children.
        visitNode(document);
        visitChildren(document);
    }

    public void visitTemplate(Template template) throws Exception {
        visitNode(template);
        visitChildren(template);
    }

    public void visitLocation(Location location) throws Exception {
        // Locations and nails have their properties visited, but their children are not walked.
        visitNode(location);
    }

    public void visitEdge(Edge edge) throws Exception {
        visitNode(edge);
        visitChildren(edge);
    }

    public void visitNail(Nail nail) throws Exception {
        visitNode(nail);
    }

    // the next child is taken first, so a visit may remove the current one
    private void visitChildren(Node node) throws Exception {
        Node child = node.getFirst();
        while (child != null) {
            Node next = child.getNext();
            child.accept(this);
            child = next;
        }
    }
}
