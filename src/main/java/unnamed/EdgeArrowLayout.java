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

/**
 * Layout implementation for edge arrows. This class attaches event listeners to 
 * the edges, their nails and locations, so when any of them changes, the element
 * of the edge is updated. Its position depends on the relative location between
 * source and target.
 */
public abstract class EdgeArrowLayout extends EdgeLayoutBase
{
  /**
   * Calculate the arrow X position. 
   */
  @Override
  public final int getX(Element arrow)
  {
    // The cast requires the arrow element to be an Edge; any other element type throws
    // ClassCastException.
    Edge edge = (Edge)arrow;
    Element target = getTarget(edge),
    source = getSource(edge);
    int  x1 = source.getX(),
         y1 = source.getY(),
         x2 = target.getX(),
         y2 = target.getY();

    // Worked example: source (0,0), target (30,40) gives len 50, so the arrow sits at x = 0 +
    // 18/50*30 = 10 (and y = 14.4, truncated to 14).
    double dx = x2 - x1,
           dy = y2 - y1,//the delta between target and source
           len = Math.sqrt( dx*dx + dy*dy); //length between source and target

    // When source and target coincide, len is 0 and the division would give NaN, so the arrow
    // falls back to the source point.
    if(len > 0)
      return (int)(x1 + (18.0/len*dx));//18 units from the source towards the target

      // Reached only for a zero-length edge; the arrow then sits exactly on the source.
      return x1;
  }

  /**
   * Calculate the arrow Y position. 
   */
  @Override
  public final int getY(Element arrow)
  {
    Edge edge = (Edge)arrow;
    Element target = getTarget(edge),
    source = getSource(edge);
    int  x1 = source.getX(),
         y1 = source.getY(),
         x2 = target.getX(),
         y2 = target.getY();

    double dx = x2 - x1,
           dy = y2 - y1,//the delta between target and source
           len = Math.sqrt( dx*dx + dy*dy); //length between source and target

    // Same zero-length guard as getX, so both coordinates fall back to the source together.
    if(len > 0)
      return (int)(y1 + (18.0/len*dy));//18 units from the source towards the target

    return y1;
  }

  /**
   * Adds all the edges of the template.
   */
  public final void onTemplateChanged(Template template)
  {
    // Every edge in the template becomes a layout element; acceptSafe is used because visitEdge is
    // declared to throw.
    template.acceptSafe(new AbstractVisitor()
    {
      @Override
      public final void visitEdge(Edge edge) throws Exception
      {
        update(edge);
      }
    });
  }

  /**
   * Registers all listeners, so when the edge, its nails or the location
   * change, the element is updated as well.
   */
  @Override
  public final void addListeners(Element arrow)
  {
    // The arrow must carry "#location" and "#edge" properties, and the edge must carry "#nail"; a
    // missing one makes the dereferences below throw.
    Element location = (Element)arrow.getPropertyValue("#location");
    Element edge     = (Element)arrow.getPropertyValue("#edge"); //get the edge of the arrow element.
    Element nail     = (Element)edge.getPropertyValue("#nail");

    // The edge listener covers insertions, removals and source or target changes; the nail x and y
    // property listeners cover nail moves.
    edge.addListener(edgeListener);
    nail.addListener(nailListener);
    nail.getProperty("x").addListener(nailListener);
    nail.getProperty("y").addListener(nailListener);

    // Only x and y of the location are watched, since the arrow position is computed from those
    // coordinates alone.
    location.getProperty("x").addListener(locationListener);
    location.getProperty("y").addListener(locationListener);
  }

  /**
   * Unregister all listeners.
   */
  @Override
  public final void removeListeners(Element arrow)
  {
    // Must resolve the same location, edge and nail as addListeners so that each registered
    // listener is removed.
    Element location = (Element)arrow.getPropertyValue("#location");
    Element edge = (Element)arrow.getPropertyValue("#edge");
    Element nail = (Element)edge.getPropertyValue("#nail");

    edge.removeListener(edgeListener);
    nail.removeListener(nailListener);
    nail.getProperty("x").removeListener(nailListener);
    nail.getProperty("y").removeListener(nailListener);
    location.getProperty("x").removeListener(locationListener);
    location.getProperty("y").removeListener(locationListener);
  }

  public EdgeArrowLayout(int elementType) { super(elementType); }
  public abstract Element getSource(Edge edge);
  public abstract Element getTarget(Edge edge);
  
  /**
   * Listener on edge change events.
   * Inserted elements are added, removed ones are removed, and when the
   * source or target location has been changed the edge is updated.
   */
  public EventListener edgeListener = new AbstractEventListener()
  {
    @Override
    public final void afterInsertion(Node owner, Node inserted)
    {
      update(inserted);
    }

    @Override
    public final void beforeRemoval(Node owner, Node removed)
    {
      removeElement(removed);
    }

    @Override
    public final void edgeSourceChanged(Edge edge, Location olds, Location source)
    {
      refresh(edge);
    }

    @Override
    public final void edgeTargetChanged(Edge edge, Location old, Location target)
    {
      refresh(edge);
    }
  };

  public EventListener nailListener = new AbstractEventListener()
  {
    @Override
    public final void propertyChanged(Property property, String name, 
                                      Object oldValue, Object newValue)
    {
      // The nail listener is attached to the x and y properties, so the property parent is the
      // nail and its parent is the edge.
      Element nail = property.getParent(); //this is the nail
      Element edge = nail.getParent();

      refresh(edge);
    }

    @Override
    public final void afterInsertion(Node owner, Node inserted)
    {
      // Nail insertions and removals are reported on the edge, so the owner is the edge whose
      // arrow must be recomputed.
      Element edge = owner;
      refresh(edge);
    }

    @Override
    public final void afterRemoval(Node owner, Node removed)
    {
      Element edge = owner;
      refresh(edge);
    }
  };

  /**
   * this listener is called whenever the x or y position of the location is changed.
   */
  public EventListener locationListener = new LocationListener(this);
}
