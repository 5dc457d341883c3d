/*
 * Finds edges touching the listener's target by comparing the source and target that the
 * listener's outer object reports for each visited edge.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

/**
 * Refreshes every edge that starts or ends at the listener's target.
 */
public final class EdgeRemovalVisitor extends AbstractVisitor {
public final LocationListener listener;

public EdgeRemovalVisitor(LocationListener listener) {
  super();
  this.listener=listener;
}

@Override
public final void visitEdge(Edge edge) throws Exception {
  // The comparison is by reference, so only the exact target object matches, not an equal copy.
  if (this.listener.outer.getSource(edge)== this.listener.target||this.listener.outer.getTarget(edge)== this.listener.target)
    this.listener.outer.refresh(edge);
}
}
