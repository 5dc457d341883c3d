package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * This painter class knows all about drawing transitions.
 */
public class EdgePainter extends ElementPainter {

    private GeneralPath path;
    private int selectIndex;
    private int syncIndex;
    private int guardIndex;
    private int assignmentIndex;
    private int nailIndex;
    private int sourceEndIndex;
    private int targetEndIndex;

    // Determines what width the arrow heads should have (arrow angle of 15 degrees)
    private double arrowWing = 10.0 * Math.sin(0.2617993877991494);

    // Determines what length the arrow heads should have
    private double arrowLength = 10.0 * Math.cos(0.2617993877991494);

    // Walks an edge and returns connecting nail points.
    private EdgePointIterator pathWalker = new EdgePointIterator();

    private float[] dashPattern = new float[]{5, 5};

    // The stroke style of the exterior path
    private Stroke solidStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND);

    // Stroke style for dashed curves.
    private Stroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND, 0f, dashPattern, 0f);


    /**
     * Creates a new element painter for transitions.
     */
    public EdgePainter(int order, int sync, int select, int guard, int assign, int sourceEnd, int targetEnd,
                       int nail) {
        super(order);
        path = new GeneralPath();
        syncIndex = sync;
        selectIndex = select;
        guardIndex = guard;
        assignmentIndex = assign;
        nailIndex = nail;
        sourceEndIndex = sourceEnd;
        targetEndIndex = targetEnd;
    }

    /**
     * Adds all edges of the given template to this painter.
     */
    public final void onTemplateChanged(Template tmpl) {
        // Visits every edge of the template. update inserts new edges and re-indexes edges already
        // present.
        tmpl.acceptSafe(new AbstractVisitor() {
            @Override
            public final void visitEdge(Edge edge) throws Exception {
                update(edge);
            }
        });

    }

    /**
     * Adds listeners to the edge, nail and location prototypes under the given template prototype.
     */
    public final void addListeners(Element tmpl) {

        // Edge specific

        Element edge = (Element) tmpl.getPropertyValue("#edge");
        // The edge prototype listener receives insertions and removals. The "controllable"
        // property listener triggers a refresh when the dash style changes.
        edge.addListener(edgeListener);

        // add additional listener or properties
        edge.getProperty("controllable").addListener(edgeListener);

        // Nail specific
        Element nail = (Element) edge.getPropertyValue("#nail");

        nail.addListener(nailListener);
        nail.getProperty("x").addListener(nailListener);
        nail.getProperty("y").addListener(nailListener);

        //Location specific
        Element loc = (Element) tmpl.getPropertyValue("#location");
        // Moving a location changes the end points of its edges, so location coordinates are
        // watched too.
        loc.getProperty("x").addListener(locationListener);
        loc.getProperty("y").addListener(locationListener);
    }

    // Removes the listeners added by addListeners.
    public final void removeListeners(Element tmpl) {

        // Edge specific:
        Element edge = (Element) tmpl.getPropertyValue("#edge");
        // This must mirror addListeners exactly, or the listeners stay attached to the prototypes.
        edge.removeListener(edgeListener);
        edge.getProperty("controllable").removeListener(edgeListener);

        // Nail specific:
        Element nail = (Element) edge.getPropertyValue("#nail");
        nail.removeListener(nailListener);
        nail.getProperty("x").removeListener(nailListener);
        nail.getProperty("y").removeListener(nailListener);

        // Location specific
        Element loc = (Element) tmpl.getPropertyValue("#location");
        loc.getProperty("x").removeListener(locationListener);
        loc.getProperty("y").removeListener(locationListener);

    }

    /**
     * @return <code>true</code> if the specified edge is draw highlighted.
     */
    public boolean isHighlighted(Element e) {
        return false;
    }

    /**
     * Paints an edge to the specified graphics object.
     */
    public final void paint(ObjectIndex store, int i, Graphics2D g) {
        Edge edge = (Edge) store.getObject(i);

        // Store old stroke
        Stroke backup = g.getStroke();

        // If the edge is controllable then set controllable stroke style
        // else set uncontrollable stroke style
        g.setStroke(edge.hasFlag("controllable") ? solidStroke : dashedStroke);
        // Choose color for line if selcted then use else not selected
        // then choose else
        g.setColor(store.isSelected(i) ? SELECTED_COL
                : isHighlighted(edge) ? EMPH_COL
                : store.isRelated(i) ? MOUSE_OVER_REL_COL
                : store.isEmphasized(i) ? EMPH_COL
                : chooseColor(store, i, TRANS_COL));

        // Initialize edge walker
        pathWalker.setEdge(edge);
        path.reset();
        // The walker yields the source first, then each nail, and the target last.
        Point2D last = pathWalker.nextPoint(); //source
        Point2D current = pathWalker.nextPoint(); //first node();
        path.moveTo((float) last.getX(), (float) last.getY());


        // Each interior point becomes a rounded corner drawn with a quadratic curve.
        while (pathWalker.hasPoint()) {
            // Jump one further along
            Point2D next = pathWalker.nextPoint();

            // Compute distance to last and next to current
            double lx = (last.getX() - current.getX());
            double ly = (last.getY() - current.getY());

            double nx = (next.getX() - current.getX());
            double ny = (next.getY() - current.getY());
            double lastDist = Math.sqrt(lx * lx + ly * ly);
            double nextDist = Math.sqrt(nx * nx + ny * ny);

            // If nothing then just draw to current
            if (nextDist <= 0.0) {
                // If the next point coincides with current, a straight line avoids dividing by
                // nextDist = 0.
                path.lineTo((float) current.getX(), (float) current.getY());
                last = current;
                current = next;
                continue;
            }

            // Set offset distance
            if (lastDist >= 10.0) {
                // The straight part stops 10 px before the corner. Incoming segments shorter than
                // that go straight into the curve.
                path.lineTo((float) (current.getX() + (10.0 * lx / lastDist)),
                        (float) (current.getY() + (10.0 * ly / lastDist)));
            }

            // The curve ends at most 10 px along the outgoing segment and at most halfway along
            // it. For example, nextDist=30 gives 10 px and nextDist=8 gives 4 px.
            double px = Math.min(nextDist / 2, 10.0) * nx / nextDist;
            double py = Math.min(nextDist / 2, 10.0) * ny / nextDist;
            path.quadTo((float) (current.getX()), (float) (current.getY()),
                    (float) (current.getX() + px), (float) (current.getY() + py));
            // The curve's end point becomes last, so the next segment and the arrowhead continue
            // from where the curve ended.
            current.setLocation(current.getX() + px, current.getY() + py);
            last = current;
            current = next;
        }

        path.lineTo((float) current.getX(), (float) current.getY());
        g.draw(path);    // draw the edge path

        // Draw the arrow to the target location
        path.reset();

        // The direction runs from the target back toward the last drawn point.
        double lx = (last.getX() - current.getX());
        double ly = (last.getY() - current.getY());
        double ld = Math.sqrt(lx * lx + ly * ly);

        // A zero-length final segment gets no arrowhead.
        if (ld > 0) {
            // Normalize direction
            double nx = lx / ld;
            // With the 15-degree angle, arrowLength is about 9.66 and arrowWing about 2.59. So the
            // head's base sits about 9.66 px behind the target, and each wing tip lies about 2.59
            // px to one side of it.
            double ny = ly / ld;

            // Offset target with length of head
            double cx = (current.getX() + (arrowLength * nx));
            double cy = (current.getY() + (arrowLength * ny));

            // Offset point by half the arrow wing
            double ox = Math.round(nx * arrowWing);
            double oy = Math.round(ny * arrowWing);

            // Draw arrow head
            path.moveTo((float) (cx + oy), (float) (cy - ox));
            path.lineTo((float) (current.getX()), (float) (current.getY()));
            path.lineTo((float) (cx - oy), (float) (cy + ox));
        }

        // The arrowhead is drawn solid even on dashed (uncontrollable) edges.
        g.setStroke(solidStroke); // always solid arrow head
        g.draw(path);

        // We are done
        g.setStroke(backup);
    }

    /**
     * @return <code>true</code> if the point (<i>x</i>,<i>y</i>) is near the edge, meaning within a couple of pixels.
     */
    public final boolean contains(ObjectIndex store, int i, double x, double y) {
        // ptSegDistSq returns a squared distance, so 9 means within 3 px.
        double distn = 9.0;

        // Walk the edge and try find a sub segment close to the x,y coordinate
        pathWalker.setEdge((Edge) store.getObject(i));
        Point2D first = pathWalker.nextPoint();

        // The first segment is always tested, so the walker has to yield at least two points.
        do {
            Point2D second = pathWalker.nextPoint();
            if (Line2D.ptSegDistSq(first.getX(), first.getY(), second.getX(), second.getY(), x, y)
                    <= distn) {
                return true;
            }
            first = second;
        } while (pathWalker.hasPoint());

        // Not close to any segment
        return false;
    }

    public final void setSelected(ObjectIndex store, int i, boolean selected) {
        Edge edge = (Edge) store.getObject(i);

        // Update relations
        setRelatedState(selectIndex, edge.getLocalProperty("select"), selected);
        // The edge's label properties are marked related using their own painters' type ids.
        setRelatedState(guardIndex, edge.getLocalProperty("guard"), selected);
        setRelatedState(syncIndex, edge.getLocalProperty("synchronisation"), selected);
        setRelatedState(assignmentIndex, edge.getLocalProperty("assignment"), selected);
        // The end handles are indexed under the edge itself.
        setRelatedState(sourceEndIndex, edge, selected);
        setRelatedState(targetEndIndex, edge, selected);

        // Update nails;
        Node node = edge.getFirst();
        // Nails form a linked list starting at edge.getFirst().
        while (node != null) {
            setRelatedState(nailIndex, node, selected);
            node = node.getNext();
        }

        // The emphasized flag marks the edge itself as selected. removeElement relies on this.
        store.setEmphasized(i, selected);
        view.repaintElement(i);
    }

    public final void updateBounds(ObjectIndex store, Element elem, int i) {
        pathWalker.setEdge((Edge) elem);

        // Bounds are taken over the straight polyline points. Each rounded corner lies within the
        // box of its control point and end points, so the curves stay inside.
        Point2D next = pathWalker.nextPoint(); //source
        double minX = next.getX();
        double maxX = minX;
        double minY = next.getY();
        double maxY = minY;
        double last2X;
        double last2Y;
        do {
            last2X = next.getX();
            last2Y = next.getY();
            next = pathWalker.nextPoint();  // next nail pair

            minX = Math.min(minX, next.getX());
            minY = Math.min(minY, next.getY());
            maxX = Math.max(maxX, next.getX());
            maxY = Math.max(maxY, next.getY());
        } while (pathWalker.hasPoint());

        // Update bounds to contain the arrow head too.
        double lx = (last2X - next.getX());
        // This is the same arrowhead geometry as paint, from the last segment, here without
        // rounding.
        double ly = (last2Y - next.getY());
        double ld = Math.sqrt(lx * lx + ly * ly);
        if (ld > 0) {
            // Normalize direction
            double nx = lx / ld;
            double ny = ly / ld;

            // Offset target with length of head
            double cx = (next.getX() + (arrowLength * nx));
            double cy = (next.getY() + (arrowLength * ny));

            // Offset point by half the arrow wing
            double ox = nx * arrowWing;
            double oy = ny * arrowWing;

            // First wing tip
            double x = cx + oy;
            double y = cy - ox;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);

            // Second wing tip
            x = x - 2.0 * oy;
            // The second wing tip mirrors the first across the edge direction, which is an offset
            // of -2*oy and +2*ox.
            y = y + 2.0 * ox;

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);

        }

        // The margin is 1 px on the left and top and 3 px on the right and bottom, leaving room
        // for the stroke.
        store.setBounds(i, minX - 1.0, minY - 1.0, maxX + 3.0, maxY + 3.0);
    }

    // Listens for edge insertion, removal and changes.
    public EventListener edgeListener = new AbstractEventListener() {

        public final void afterInsertion(Node parent, Node child) {
            // child is the inserted edge.
            update(child);
        }

        public final void beforeRemoval(Node parent, Node child) {
            // This runs before removal, so the edge can still be found in the index.
            removeElement(child);
        }

        public final void edgeSourceChanged(Edge edgePeripheral, Location old, Location source) {
            refresh(edgePeripheral);
        }

        public final void edgeTargetChanged(Edge edgePeripheral, Location old, Location target) {
            refresh(edgePeripheral);
        }

        public final void propertyChanged(Property prop, String id, Object oldval, Object newval) {
            // The changed property belongs to the edge, so its parent is the edge.
            refresh(prop.getParent());
        }

    };

    public EventListener nailListener = new AbstractEventListener() {
        public final void propertyChanged(Property prop, String id, Object oldval, Object newval) {
            // prop belongs to a nail, so the nail's parent is the edge to refresh.
            Element elem = prop.getParent().getParent();
            refresh(elem);
        }

        public final void afterInsertion(Node parent, Node child) {
            // parent is the edge that gained or lost a nail.
            refresh(parent);
        }

        public final void afterRemoval(Node parent, Node child) {
            refresh(parent);
        }
    };

    public EventListener locationListener = new TemplateRefreshListener(this);

}
