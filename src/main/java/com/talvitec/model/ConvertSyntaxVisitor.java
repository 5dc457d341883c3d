package com.talvitec.model;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Property;

/**
 * Rewrites texts of the older syntax to the current one, in place and outside the undo history:
 * the older assignment operator ":=" becomes "=" in assignment labels, declarations and the
 * system declarations.
 */
public final class ConvertSyntaxVisitor extends AbstractVisitor {

    @Override
    public final void visitProperty(Property property) throws Exception {
        String name = property.getName();
        Object value = property.getValue();
        if ((name.equals("assignment") || name.equals("declaration") || name.equals("system"))
                && value instanceof String && ((String) value).indexOf(":=") >= 0)
            property.getParent().setProperty(name, ((String) value).replace(":=", "="));
        // This goes on into the property's own properties.
        super.visitProperty(property);
    }
}
