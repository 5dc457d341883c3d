/*
 * Edge layout that starts at the edge's source and ends at its first child node when it has one,
 * otherwise at the edge's target.
 */
package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

public final class ForwardEdgeEndpoints extends EdgeArrowLayout {

    public ForwardEdgeEndpoints(int tag) {
        super(tag);
    }

    @Override
    public final Element getSource(Edge edge) {
        return edge.getSource();
    }

    @Override
    public final Element getTarget(Edge edge) {
        Node node = edge.getFirst();
        return node == null ? edge.getTarget() : node;
    }
}
