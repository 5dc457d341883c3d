package com.talvitec.model.core2;

/**
 * Walks through a prototype: besides properties, it goes into the prototypes held as property
 * values (a document's prototype holds #template, which holds #location and #edge, and so on).
 */
public class PrototypeVisitor extends AbstractVisitor {
    @Override
    public void visitElement(Element element) throws Exception {
        super.visitElement(element);
        // getValue also follows the property's prototype, so element values inherited from further
        // up the chain are walked as well.
        if (element instanceof Property && ((Property) element).getValue() instanceof Element)
            ((Element) ((Property) element).getValue()).accept(this);
    }
}
