/*
 * Tracks one selected element and reports only that element as highlighted, repainting its
 * object-index entry whenever the selection moves.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class SelectedElementTool extends EdgePainter {

    private Element selected;

    public SelectedElementTool(int tag) {
        super(tag, -1, -1, -1, -1, -1, -1, -1);
    }

    @Override
    public final boolean isHighlighted(Element element) {
        return element == this.selected;
    }

    private void repaintSelection() {
        if (selected != null) {
            ObjectIndex objectIndex = getObjectIndex(selected);

            if (objectIndex != null)
                view.repaintElement(objectIndex.indexOf(selected, index));
        }
    }

    public final void select(Element element) {
        // The old entry is repainted before the switch and the new one after it, so one loses the
        // highlight and the other gains it; choosing the same element again does nothing.
        if (selected != element) {
            // repaint last selection
            repaintSelection();

            // change to new selected
            selected = element;

            repaintSelection();
        }
    }
}
