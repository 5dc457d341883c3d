/*
 * Keeps layout elements for nails in step with the model. onTemplateChanged visits the whole
 * template and calls update for every nail it finds. For each nail, addListeners looks up its edge
 * and that edge's "#nail" element, then hooks the edge listener to catch inserted or removed
 * subtrees and the nail listener to catch position changes and nail insertions or removals.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.Visitor;

public final class NailLayout extends EdgeLayoutBase
{
  public NailLayout(int elementType) { super(elementType); }
  public final void onTemplateChanged(Template template)
  {
    template.acceptSafe(nailAddVisitor);
  }
  
  public Visitor nailAddVisitor = new AbstractVisitor()
  {
    @Override
    public final void visitNail(Nail nail) throws Exception{ update(nail); }
  };
  
  public Visitor nailRemoveVisitor = new AbstractVisitor()
  {
    @Override
    public final void visitNail(Nail nail) throws Exception{ removeElement(nail); }
  };
  
  public EventListener edgeListener = new AbstractEventListener()
  {
    @Override
    public final void afterInsertion(Node owner, Node inserted)
    {
      // Inserted subtrees are visited, so nails nested inside the inserted node are also updated.
      inserted.acceptSafe(nailAddVisitor);
    }
    
    @Override
    public final void beforeRemoval(Node owner, Node removed)
    {
      // This runs before the removal, so each nail in the removed subtree is still visited and
      // passed to removeElement.
      removed.acceptSafe(nailRemoveVisitor);
    }
  };
  
  public EventListener nailListener = new AbstractEventListener()
  {
    @Override
    public final void propertyChanged(Property property, String name, 
                                      Object oldValue, Object newValue)
    {
      Element nail = property.getParent(); //this is the nail
      refresh(nail);
    }

    @Override
    public final void afterInsertion(Node owner, Node inserted)
    {
      // The cast assumes only nails are inserted here; any other node type throws
      // ClassCastException.
      update((Nail)inserted);
    }

    @Override
    public final void beforeRemoval(Node owner, Node removed)
    {
      removeElement((Nail)removed);
    }
  };

  @Override
public final void addListeners(Element nail)
  {
    // Through "#edge", then "#nail", the nail reaches the shared element whose x and y properties
    // are watched.
    Element edge = (Element)nail.getPropertyValue("#edge"),
            nails = (Element)edge.getPropertyValue("#nail");
    edge.addListener(edgeListener);
    
    nails.addListener(nailListener);
    // Position changes of x and y trigger refresh on the nail that owns the changed
    // property.
    nails.getProperty("x").addListener(nailListener);
    nails.getProperty("y").addListener(nailListener);
  }
  
  @Override
public final void removeListeners(Element nail1)
  {
    // Resolves the same edge and "#nail" element as addListeners, so the same listener objects are
    // detached.
    Element edge = (Element)nail1.getPropertyValue("#edge");
    Element nails = (Element)edge.getPropertyValue("#nail");
    edge.removeListener(edgeListener);
    
    nails.removeListener(nailListener);
    
    nails.getProperty("x").removeListener(nailListener);
    nails.getProperty("y").removeListener(nailListener);
  }
}
