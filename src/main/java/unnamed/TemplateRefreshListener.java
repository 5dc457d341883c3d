package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Visitor;

// Listens for location coordinate changes and walks the template of the changed location with the refresh visitor.
public final class TemplateRefreshListener extends AbstractEventListener {

  public Element element;
  /**
   * The visitor receives this listener when it is created.
   */
  public Visitor refreshVisitor = new IncidentEdgeVisitor(this);

  public final EdgePainter painter;

  public TemplateRefreshListener(EdgePainter edge2) {
    this.painter = edge2;
  }

  public final void propertyChanged(Property prop, String id, Object oldValue, Object newValue) {
    // The parent of the x or y property is the location that moved. It is kept in element for the
    // duration of the walk.
    element = prop.getParent();
    // The whole template is walked for each single coordinate change.
    element.getTemplate().acceptSafe(refreshVisitor);
  }

}
