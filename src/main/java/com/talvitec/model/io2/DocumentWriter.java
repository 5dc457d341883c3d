/*
 * Serialises a Document into the model XML that DocumentLoader reads. A DOM tree is built first; a
 * Transformer then writes it, indented, after a hand-written XML declaration. Only values set
 * locally on an element are written, so values inherited from prototypes stay out of the file and
 * come back from the prototypes on loading. Locations are numbered per template and edges refer to
 * them by those ids.
 */
package com.talvitec.model.io2;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes a document as XML (UTF-8): declaration, templates with their locations, init and edges,
 * and the system line. DocumentLoader reads it back.
 */
public final class DocumentWriter {
    /**
     * Only these label kinds are written; the loader accepts any kind attribute, so a label of
     * another kind is not saved.
     */
    static final String[] LABELS = {"name", "invariant", "select", "guard", "synchronisation", "assignment", "documentation"};
    /**
     * Shared with DocumentLoader, so a flag added here is both written and read back.
     */
    static final String[] FLAGS = {"urgent", "committed", "winning", "losing"};

    private DocumentWriter() {
    }

    public static void write(Document document, OutputStream out) throws IOException {
        try {
            org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Element model = xml.createElement("model");
            xml.appendChild(model);
            text(model, "declaration", document);
            // Only Template children are written; other node kinds of the document are skipped.
            for (Node node = document.getFirst(); node != null; node = node.getNext())
                if (node instanceof Template)
                    writeTemplate(model, (Template) node);
            text(model, "system", document);

            // the declaration is written here, so that the root element starts on its own line
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The Transformer's own declaration is switched off because one was already written
            // above; without this the output would hold two.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent to two spaces per nesting level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(xml), new StreamResult(out));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    // locations first (ids L0, L1, ... in order), then init, then edges
    private static void writeTemplate(org.w3c.dom.Element model, Template template) {
        org.w3c.dom.Element xml = child(model, "template");
        text(xml, "name", template);
        text(xml, "parameter", template);
        text(xml, "declaration", template);

        HashMap<Location, String> ids = new HashMap<>();
        ArrayList<String> inits = new ArrayList<>();
        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof Location) {
                // The id is the count of locations seen so far, so the third location gets L2; ids
                // are unique only within one template.
                String id = "L" + ids.size();
                ids.put((Location) node, id);
                org.w3c.dom.Element location = child(xml, "location");
                location.setAttribute("id", id);
                position(location, node);
                // A flag attribute is written only when its value is Boolean.TRUE; false and unset
                // flags both leave it out.
                for (String flag : FLAGS)
                    if (node.hasFlag(flag))
                        location.setAttribute(flag, "true");
                labels(location, node);
                // Init ids are collected here and written after all locations, where the loader's
                // second pass looks for them.
                if (node.hasFlag("init"))
                    inits.add(id);
            }
        }
        // one init element per initial location; the server reports more than one
        for (String init : inits)
            child(xml, "init").setAttribute("ref", init);

        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof Edge) {
                Edge edge = (Edge) node;
                org.w3c.dom.Element xmlEdge = child(xml, "edge");
                // hasFlag is false both for Boolean.FALSE and for no value at all, so either case
                // writes controllable="false".
                if (!edge.hasFlag("controllable"))
                    xmlEdge.setAttribute("controllable", "false");
                // An edge without a source or target gets no such child element.
                if (edge.getSource() != null)
                    child(xmlEdge, "source").setAttribute("ref", ids.get(edge.getSource()));
                if (edge.getTarget() != null)
                    child(xmlEdge, "target").setAttribute("ref", ids.get(edge.getTarget()));
                labels(xmlEdge, edge);
                // Nails come after the labels, one nail element per child in order, each with only
                // its local x and y.
                for (Node nail = edge.getFirst(); nail != null; nail = nail.getNext())
                    position(child(xmlEdge, "nail"), nail);
            }
        }
    }

    private static void labels(org.w3c.dom.Element xml, Element element) {
        for (String kind : LABELS) {
            // Only labels with a local value are written; getValue then returns that local value,
            // and toString turns non-string values into text.
            if (element.isPropertyLocal(kind)) {
                Property label = element.getProperty(kind);
                org.w3c.dom.Element xmlLabel = child(xml, "label");
                xmlLabel.setAttribute("kind", kind);
                position(xmlLabel, label);
                xmlLabel.setTextContent(label.getValue().toString());
            }
        }
    }

    private static void position(org.w3c.dom.Element xml, Element element) {
        // Inherited coordinates are left out; on loading, such an element keeps its prototype's x
        // and y.
        if (element.isPropertyLocal("x"))
            xml.setAttribute("x", Integer.toString(element.getX()));
        if (element.isPropertyLocal("y"))
            xml.setAttribute("y", Integer.toString(element.getY()));
    }

    // a text element for a local value
    private static void text(org.w3c.dom.Element xml, String name, Element element) {
        // getPropertyValue returns the local value here, because the locality check has just
        // passed.
        if (element.isPropertyLocal(name))
            child(xml, name).setTextContent(element.getPropertyValue(name).toString());
    }

    /**
     * Creates the element in the parent's owner document and appends it last, so children appear
     * in call order.
     */
    private static org.w3c.dom.Element child(org.w3c.dom.Element parent, String name) {
        org.w3c.dom.Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }
}
