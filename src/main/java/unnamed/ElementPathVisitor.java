/*
 * Builds a slash-separated path for a model element in the caller's StringBuffer. Node, location,
 * edge and property visits first pass the visitor to the element's parent, so ancestors append
 * before the element. The path reads template name, then "/location" or "/source->target", then
 * "/property". Documents and nails append nothing.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.Visitor;

public final class ElementPathVisitor implements Visitor
{
    public StringBuffer path;

    public ElementPathVisitor(StringBuffer sb)
    {
        path = sb;
    }

    // Implement interface Visitor.

    public final void visitElement(Element elm)
    {
        Element p = elm.getParent();
        if (p != null) p.acceptSafe(this);
    }

    public final void visitNode(Node node) throws Exception
    {
        visitElement(node);
    }

    public final void visitProperty(Property prop) throws Exception
    {
        visitElement(prop);
        path.append('/').append(prop.getName());
    }

    public final void visitDocument(Document doc) throws Exception {}

    public final void visitTemplate(Template tmp) throws Exception
    {
        // No leading slash and no parent visit, so the walk stops here and the path starts with
        // the template name.
        path.append((String)tmp.getPropertyValue("name"));
    }

    public final void visitLocation(Location loc) throws Exception
    {
        visitNode(loc);
        path.append('/').append((String)loc.getPropertyValue("name"));
    }

    public final void visitEdge(Edge edge) throws Exception
    {
        visitNode(edge);
        path.append('/').append((String)edge.getSource().getPropertyValue("name")).append("->").append((String)edge.getTarget().getPropertyValue("name"));
    }

    public final void visitNail(Nail nail) throws Exception {}

}
