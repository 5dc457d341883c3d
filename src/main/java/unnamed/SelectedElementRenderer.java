/*
 * Specializes the location renderer to emphasize a single element. It draws that element with
 * EMPH_COL and any other element with the inherited color. Changing the selection repaints both
 * the previous and the new element.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;

public final class SelectedElementRenderer extends LocationRenderer {

  private Element selected = null;

  public SelectedElementRenderer(final int depth) {
    // Passes -1 for both label positions.
    super(depth, -1, -1);
  }

  @Override
  public final Color chooseColor(final ObjectIndex view, final int i, final Color base2D) {
    return view.getObject(i) == selected ? EMPH_COL : super.chooseColor(view, i, base2D);
  }

  private void repaintSelected() {
    if (selected != null) {
      final ObjectIndex view = getObjectIndex(selected);
      // An element with no index object is skipped instead of repainted.
      if (view != null) {
        this.view.repaintElement(view.indexOf(selected, index));
      }
    }
  }

  public final void setSelected(final Element element) {
    // Re-selecting the same element is a no-op. Otherwise the repaint runs before and after the
    // assignment, so the old element loses its emphasis and the new one gains it.
    if (selected != element) {
      repaintSelected();
      selected = element;
      repaintSelected();
    }
  }

}
