package unnamed;

import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws elements of one kind to a given Graphics2D and keeps their entries in the element index up to date.
 */
public abstract class ElementPainter implements Drawable, Constants {

  /**
   * This is the type id this painter's elements are stored under in ObjectIndex, set by
   * onInserted.
   */
  public int index;
  public int order;        // sort key of the painted elements
  public EditorCanvas view;

  // Constructs a new element painter.
  public ElementPainter(int order) {
    this.order = order;
  }

  /**
   * @return <code>true</code> If the property with the specified name of the given element is true.
   */
  public static boolean isPropertyTrue(Element elem, String id) {
    Object val = elem.getPropertyValue(id);
    // The cast throws ClassCastException for a non-Boolean value. A null value yields false.
    if (val != null && (Boolean) val) {
      return true;
    }
    return false;
  }

  public Color chooseColor(ObjectIndex store, int idx, Color col) {
    // Selection takes priority. Related and emphasized states both brighten the base colour.
    if (store.isSelected(idx)) {
      return SELECTED_COL;
    }

    if (store.isRelated(idx)) {
      return col.brighter();
    }

    if (store.isEmphasized(idx)) {
      return col.brighter();
    }

    return col;
  }

  /**
   * @return <code>true</code> Should elements always be visible?
   */
  public boolean isVisible() {
    return true;
  }

  /**
   * Updates this painter with the given element.
   */
  public void update(Element elem) {
    // A null element yields a null store, and then nothing happens.
    ObjectIndex store = getObjectIndex(elem);
    if (store != null) {
      view.scheduleBoundsUpdate();
      // put returns the existing slot for an element that is already indexed, so update also
      // serves as re-insertion.
      int idx = store.put(elem, index, order);
      this.updateBounds(store, elem, idx);
      // The focus flag follows isVisible on every update.
      store.setFocused(idx, isVisible());
      view.repaintElement(idx);
    }
  }

  /**
   * Removes an element from this painter.
   */
  public final void removeElement(Element elem) {
    ObjectIndex store = getObjectIndex(elem);
    int idx;
    if (store != null && ((idx = store.indexOf(elem, index)) > -1)) {
      view.scheduleBoundsUpdate();
      // setSelected marks a selected element as emphasized, so removing one clears the view's
      // focused element.
      if (store.isEmphasized(idx)) {
        view.setFocusedElement(-1);
      }
      // Repaint happens before removal, while idx still refers to this element's slot.
      view.repaintElement(idx);
      store.remove(idx);
    }
  }

  /**
   * Refreshes an element in the view.
   */
  public final void refresh(Element elem) {
    ObjectIndex store = getObjectIndex(elem);
    int idx;
    if (store != null && ((idx = store.indexOf(elem, index)) > -1)) {
      view.scheduleBoundsUpdate();
      // The first repaint covers the old bounds and the second covers the new ones.
      view.repaintElement(idx);
      updateBounds(store, elem, idx);
      view.repaintElement(idx);
    }
  }

  /**
   * Sets the related state of an element.
   */
  public final void setRelatedState(int id, Element elem, boolean related) {
    ObjectIndex store = getObjectIndex(elem);
    int idx;
    // This takes the caller's id rather than this painter's index, so it can flag elements of
    // another painter type, such as an edge's labels or nails.
    if (store != null && ((idx = store.indexOf(elem, id)) > -1)) {
      store.setRelated(idx, related);
      view.repaintElement(idx);
    }
  }

  /**
   * Returns the index associated with the specified element.
   */
  public final ObjectIndex getObjectIndex(Element elem) {
    if (elem != null) {
      return view.getElementStore(elem.getTemplate());
    } else {
      return null;
    }
  }

  /**
   * Returns the x-coordinate of this element.
   * This method may be overwritten, if need be.
   */
  public int getX(Element elem) {
    return elem.getX();
  }

  /**
   * Returns the y-coordinate of this element.
   */
  public int getY(Element elem) {
    return elem.getY();
  }

  /**
   * This method is called when this element painter is inserted into the canvas.
   */
  public final void onInserted(EditorCanvas view, int index, Document doc) {
    this.view = view;
    this.index = index;
    // The document's "#template" property is cast to the template prototype element that listeners
    // attach to.
    addListeners((Element) doc.getPropertyValue("#template"));
  }

  /**
   * This method is called when document has changed. It is responsible for removing listeners from the associated
   * document.
   */
  public final void onDocumentChanged(Document doc) {
    // This must detach from the same prototype that onInserted attached to.
    removeListeners((Element) doc.getPropertyValue("#template"));
  }

  /**
   * Adds listeners to the specified document.
   */
  public abstract void addListeners(Element doc);

  /**
   * Removes listeners from the specified document.
   */
  public abstract void removeListeners(Element doc);

  /**
   * Paints an element with the specified index by using the specified graphics object. Flags and styles of the
   * specified element are also considered.
   */
  public abstract void paint(ObjectIndex store, int idx, Graphics2D gfx);

  /**
   * Calculates and updates the bounds of a given element.
   */
  public abstract void updateBounds(ObjectIndex store, Element elem, int idx);

  /**
   * @return <code>true</code> if this painter contains the element with the specified index.
   */
  public abstract boolean contains(ObjectIndex store, int idx, double x, double y);

  /**
   * Sets if the element is marked/selected.
   */
  public abstract void setSelected(ObjectIndex store, int idx, boolean mark);

}
