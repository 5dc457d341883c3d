/*
 * Traversal that asks the owner listener's painter to refresh every visited edge whose source or
 * target is the owner's element, compared by identity.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

final public class IncidentEdgeVisitor extends AbstractVisitor {
    public final TemplateRefreshListener owner;

    public IncidentEdgeVisitor(TemplateRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public final void visitEdge(Edge edge) {
        if ((edge.getSource() == owner.element) || (edge.getTarget() == owner.element))
            owner.painter.refresh(edge);
    }
}
