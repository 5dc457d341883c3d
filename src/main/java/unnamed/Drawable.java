/*
 * Callbacks for items drawn on the editor canvas: notified on insertion and on document or
 * template changes, they paint, hit-test and select object-index entries by position.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Template;

import java.awt.Graphics2D;

public interface Drawable {
    void onInserted(EditorCanvas imageComponent, int tag, Document document);

    void onDocumentChanged(Document document);

    void onTemplateChanged(Template template);

    void paint(ObjectIndex objectIndex, int index, Graphics2D g2);

    boolean contains(ObjectIndex objectIndex, int objIndex, double x, double y);

    void setSelected(ObjectIndex sets, int index, boolean selected);
}
