package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.PrototypeVisitor;

/**
 * This visitor walks through a prototype and reports every element that has a <code>#tree.label</code> property.
 */
public abstract class LabelVisitor extends PrototypeVisitor {

    public abstract void onLabel(Element elem, String label);

    /**
     * Called when traversing an element.
     */
    @Override
    public final void visitElement(Element elem) throws Exception {

        // The label is reported before delegating to the superclass visit.
        String label = (String) elem.getPropertyValue("#tree.label");
        if (label != null) {
            onLabel(elem, label);
        }
        super.visitElement(elem);
    }
}
