package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Visitor;

/**
 * We watch changes in the position of a location and visit the
 * template it belongs to.
 */
public final class LocationListener extends AbstractEventListener
{
  //holds the location that has changed
  public Element target;
  //a visitor to call when a location has been moved
  public Visitor visitor = new EdgeRemovalVisitor(this);
  //the owning layout
  public final EdgeArrowLayout outer;

  /**
   * The owning layout is kept so the visitor can reach it through this listener.
   */
  public LocationListener(EdgeArrowLayout e){ outer=e; }

  /**
   * called when an element changes position
   */
  @Override
  public final void propertyChanged(Property prop, String attribute, Object oldValue, Object newValue)
  {
    //get the location that has changed
    target = prop.getParent();
    //visit the template of the location
    target.getTemplate().acceptSafe(visitor);
  }
}
