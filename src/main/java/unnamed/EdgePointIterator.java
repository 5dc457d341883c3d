/*
 * Walks the points of an edge's polyline for drawing. setEdge must run first: it starts at the
 * source location and moves 13 units toward the first node, or toward the target if there are no
 * nodes. Each nextPoint call then returns the current point and moves to the next node. After the
 * last node it moves to the target, pulled back 13 units toward the point just returned, and then
 * to null. For example, source (0,0) and target (100,0) with no nodes yield (13,0), then (87,0),
 * then nothing.
 */
package unnamed;

import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;

import java.awt.geom.Point2D;

public final class EdgePointIterator
  implements Constants {

  public Point2D     point;
  public Node        nextNode;
  public Edge        edge;
  /**
   * Set once the target point has been produced, so the following nextPoint call ends the walk
   * with null.
   */
  public boolean     endReached;

  /**
   * Moves exactly 13 units along the direction to p2, whatever the distance; if p2 equals the
   * current point, nothing changes.
   */
  private void advanceToward(final Point2D p2) {
    final double x = p2.getX() - point.getX();
    final double y = p2.getY() - point.getY();
    final double len = Math.sqrt(x*x+y*y);
    if (len > 0) {
      final double scale = 13.0/len;
      point = new Point2D.Double(point.getX()+scale*x,point.getY()+scale*y);
    }
  }

  public final void setEdge(final Edge edge) {
    final Location source = edge.getSource();
    final Location target = edge.getTarget();
    this.edge = edge;
    point = new Point2D.Float(source.getX(),source.getY());
    nextNode = edge.getFirst();
    if (nextNode!=null) {
      advanceToward(new Point2D.Float(nextNode.getX(),nextNode.getY()));
    } else if (target!=null) {
      advanceToward(new Point2D.Float(target.getX(),target.getY()));
    } else {
      // With neither nodes nor a target there is nothing to draw, so hasPoint is false at once.
      point = null;
    }
    endReached = false;
  }

  public final boolean hasPoint() {
    return point != null;
  }

  public final Point2D nextPoint() {
    final Point2D res = point;
    if (nextNode != null) {
      point = new Point2D.Float(nextNode.getX(), nextNode.getY());
      nextNode = nextNode.getNext();
    } else {
      if (!endReached) {
        endReached = true;
        final Location loc = edge.getTarget();
        if (loc != null) {
          point = new Point2D.Float(loc.getX(), loc.getY());
          advanceToward(res);
        } else {
          point = null;
        }
      } else {
        point = null;
      }
    }
    return res;
  }

}
