package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

/**
 * Removes every edge that starts or ends at the listener's target.
 */
public final class EdgeRemovalVisitor extends AbstractVisitor {
public final LocationListener listener;

public EdgeRemovalVisitor(LocationListener listener) {
  super();
  this.listener=listener;
}

@Override
public final void visitEdge(Edge edge) throws Exception {
  if (this.listener.owner.sourceOf(edge)== this.listener.target||this.listener.owner.targetOf(edge)== this.listener.target)
    this.listener.owner.removeEdge(edge);
}
}
