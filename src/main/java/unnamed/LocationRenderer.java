/*
 * Draws locations as circles of radius 12 and hit-tests them. It keeps their painted state current
 * through one shared listener. addListeners and removeListeners attach and detach that listener on
 * the element held under "#location" and on five of its properties. Property changes refresh the
 * parent, insertions update, and removals drop the element. Selection is passed on to the name and
 * invariant labels at the positions given to the constructor.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

public class LocationRenderer
  extends ElementPainter {

  /**
   * Shape objects are reused and reset on every draw call, so painting changes their state instead
   * of allocating new shapes.
   */
  public Arc2D              arc     = new Arc2D.Double(Arc2D.OPEN);
  public Ellipse2D          circle  = new Ellipse2D.Double();
  public int                invariantPos;
  public int                namePos;

  public EventListener      listener  = new AbstractEventListener() {
    public final void propertyChanged(final Property prop,final String name,final Object oldvalue,final Object newvalue) {
      LocationRenderer.this.refresh(prop.getParent());
    }
    public final void afterInsertion(final Node added,final Node inserted) {
      LocationRenderer.this.update(inserted);
    }
    public final void beforeRemoval(final Node parent,final Node child) {
      LocationRenderer.this.removeElement(child);
    }
  };

  public LocationRenderer(final int depth,final int invariantPos,final int namePos) {
    super(depth);
    this.invariantPos = invariantPos;
    this.namePos = namePos;
  }

  /**
   * Updates every location in the template. acceptSafe drives the visit.
   */
  public final void onTemplateChanged(final Template template) {
    template.acceptSafe(new AbstractVisitor() {
      public final void visitLocation(final Location loc) {
        LocationRenderer.this.update(loc);
      }
    });
  }

  @Override
  public final void addListeners(final Element element) {
    final Element t = ((Element)element.getPropertyValue("#location"));
    t.addListener(listener);
    t.getProperty("init").addListener(listener);
    t.getProperty("committed").addListener(listener);
    t.getProperty("urgent").addListener(listener);
    t.getProperty("x").addListener(listener);
    t.getProperty("y").addListener(listener);
  }

  @Override
  public final void removeListeners(final Element element) {
    // Must detach exactly the set addListeners attached, including the "#location" element itself,
    // or stale listeners keep firing.
    final Element t = ((Element)element.getPropertyValue("#location"));
    t.removeListener(listener);
    t.getProperty("init").removeListener(listener);
    t.getProperty("committed").removeListener(listener);
    t.getProperty("urgent").removeListener(listener);
    t.getProperty("x").removeListener(listener);
    t.getProperty("y").removeListener(listener);
  }

  private void drawCircle(final Graphics2D g, final double px,final double py, final int width,
                          final Color color) {
    // width acts as a radius: the frame starts width left and up of the center and is twice width
    // across, so radius 12 gives a 24 by 24 box.
    circle.setFrame(px-width,py-width,width+width,width+width);
    g.setColor(color);
    g.draw(circle);
  }

  private void drawArc(final Graphics2D g, final double px,final double py, final int width,
                       final Color color, final int start,final int stop) {
    // The last two angles are start and extent in degrees, so committed draws 260 degrees from 50
    // and urgent draws 240 degrees from 150.
    arc.setArcByCenter(px,py,width,start,stop,Arc2D.OPEN);
    g.setColor(color);
    g.draw(arc);
  }

  private void fillCircle(final Graphics2D g, final double px,final double py,final int width,
                         final Color lineColor, final Color fillColor) {
    circle.setFrame(px-width,py-width,width+width,width+width);
    g.setColor(fillColor);
    g.fill(circle);
    g.setColor(lineColor);
    g.draw(circle);
  }

  // bounding box of the location circle plus a one pixel margin
  @Override
  public final void updateBounds(final ObjectIndex view, final Element element, final int i) {
    // x and y are the top-left corner of the radius-12 circle. For a center of (100,50), the
    // bounds become 87,37 to 113,63.
    final double x = getX(element)-12;
    final double y = getY(element)-12;
    view.setBounds(i,x-1,y-1,x+12+12+1,y+12+12+1);
  }

  // draws the location circle and its initial, committed or urgent marks
  @Override
  public final void paint(final ObjectIndex view, final int i, final Graphics2D g) {
    Element element = (Element)view.getObject(i);
    int x = getX(element);
    int y = getY(element);
    fillCircle(g,x,y,12,
                       STATE_OUTLINE_COL,chooseColor(view,i,STATE_FILL_COL));
    if (isPropertyTrue(element,"init"))
      drawCircle(g,x,y,8,STATE_INIT_OUTLINE_COL);
    // Committed takes precedence, so a location with both flags shows only the committed arc.
    if (isPropertyTrue(element,"committed"))
      drawArc(g,x,y,5,STATE_INIT_OUTLINE_COL,50,260);
    else if (isPropertyTrue(element,"urgent"))
      drawArc(g,x,y,5,STATE_INIT_OUTLINE_COL,150,240);
  }

  // true if the point lies inside the location circle
  @Override
  public final boolean contains(final ObjectIndex view, final int i, final double x, final double y) {
    final Element element = (Element)view.getObject(i);
    final double dx = x - getX(element);
    final double dy = y - getY(element);
    // The test is inclusive, so a point exactly 12 units from the center counts as inside.
    return dx*dx+dy*dy<=12*12;
  }


  @Override
  public final void setSelected(final ObjectIndex view, final int i, final boolean selected) {
	  Location location = (Location) view.getObject(i);
	  // The name and invariant labels get the same selection state as the location before the view
	  // records it and repaints.
	  setRelatedState(namePos,location.getLocalProperty("name"),selected);
	  setRelatedState(invariantPos,location.getLocalProperty("invariant"),selected);
	  view.setSelected(i,selected);
	  this.view.repaintElement(i); 
  }
}
