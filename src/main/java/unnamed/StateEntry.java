/*
 * Table row value holding display text, a highlight flag and a description of an element's path
 * built by ElementPathVisitor.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class StateEntry {
    public String text;
    public String description;

    public boolean highlighted;

    public StateEntry(Element element, String text, boolean highlighted) {
        this.text = text;
        // A null element is described as "Unknown".
        if (element == null) {
            this.description = "Unknown";
        } else {
            StringBuffer buffer = new StringBuffer();
            element.acceptSafe(new ElementPathVisitor(buffer));
            this.description = buffer.toString();
        }

        this.highlighted = highlighted;
    }
}
