/*
 * One visit method per element kind; visitors such as PSWriter and PrototypeVisitor, built on
 * AbstractVisitor, override only the kinds they need and are reached through an element's accept.
 */
package com.talvitec.model.core2;

/**
 * Element.accept calls the visit method of the element's kind.
 */
public interface Visitor {
    void visitElement(Element element) throws Exception;

    void visitNode(Node node) throws Exception;

    void visitProperty(Property property) throws Exception;

    void visitDocument(Document document) throws Exception;

    void visitTemplate(Template template) throws Exception;

    void visitLocation(Location location) throws Exception;

    void visitEdge(Edge edge) throws Exception;

    void visitNail(Nail nail) throws Exception;
}
