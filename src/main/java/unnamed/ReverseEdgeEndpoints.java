/*
 * Edge layout that runs an edge backwards: it starts at the edge's target, or at its last child
 * node when there is no target, and ends at its last child node, or at the source when it has
 * none.
 */
package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;

public final class ReverseEdgeEndpoints extends EdgeArrowLayout {

    public ReverseEdgeEndpoints(int tag) {
        super(tag);
    }

    @Override
    public final Element getSource(Edge edge) {
        Location location = edge.getTarget();
        return location == null ? edge.getLast() : location;
    }

    @Override
    public final Element getTarget(Edge edge) {
        Node node = edge.getLast();
        return node == null ? edge.getSource() : node;
    }
}
