/*
 * Rebuilds a Document from model XML. The root must be a model element: its declaration and system
 * texts become document properties, and its template elements become templates appended in file
 * order. Each template is read in two passes, the first creating locations and recording their
 * ids, the second resolving init and edge references against those ids. Parser failures, unknown
 * references and malformed numbers all surface as IOException, so callers handle one exception
 * type.
 */
package com.talvitec.model.io2;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Template;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads a document from the XML that DocumentWriter writes.
 */
public final class DocumentLoader {

    public Document load(URL url) throws IOException {
        // Try-with-resources closes the stream after reading, also when parsing fails.
        try (InputStream in = url.openStream()) {
            return load(in);
        }
    }

    public Document load(InputStream in) throws IOException {
        org.w3c.dom.Element model;
        try {
            // The whole stream is parsed into a DOM before any model element is created, so a
            // syntax error leaves no partial Document.
            model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (!model.getTagName().equals("model"))
            throw new IOException("Not a model file: <" + model.getTagName() + ">");

        Document document = new Document();
        try {
            // Tags other than declaration, system and template are skipped without error.
            for (org.w3c.dom.Element xml : children(model)) {
                String tag = xml.getTagName();
                if (tag.equals("declaration") || tag.equals("system"))
                    document.setProperty(tag, xml.getTextContent());
                else if (tag.equals("template"))
                    document.insert(document.getLast(), readTemplate(document, xml));
            }
        } catch (NumberFormatException e) {
            // Integer.valueOf in position throws this for coordinates such as 1.5; it is rewrapped
            // so that load declares only IOException.
            throw new IOException("Bad number: " + e.getMessage(), e);
        }
        return document;
    }

    // locations first, so that init and edges find the ids
    private static Template readTemplate(Document document, org.w3c.dom.Element xml) throws IOException {
        Template template = document.createTemplate();
        // Maps each location's id attribute to its Location; a repeated id keeps the later
        // location, since put overwrites.
        HashMap<String, Location> ids = new HashMap<>();
        for (org.w3c.dom.Element child : children(xml)) {
            String tag = child.getTagName();
            if (tag.equals("name") || tag.equals("parameter") || tag.equals("declaration")) {
                template.setProperty(tag, child.getTextContent());
            } else if (tag.equals("location")) {
                Location location = template.createLocation();
                ids.put(child.getAttribute("id"), location);
                position(location, child);
                // Only the exact attribute text true sets a flag; any other value leaves it unset,
                // so the prototype's value shows through.
                for (String flag : DocumentWriter.FLAGS)
                    if (child.getAttribute(flag).equals("true"))
                        location.setProperty(flag, Boolean.TRUE);
                readLabels(location, child);
                // Properties are set while the location is still detached, so setProperty sends no
                // events for them; appending at getLast keeps file order.
                template.insert(template.getLast(), location);
            }
        }
        // Because every id is known by now, init and edge references may name locations placed
        // later in the file.
        for (org.w3c.dom.Element child : children(xml)) {
            String tag = child.getTagName();
            if (tag.equals("init")) {
                location(ids, child).setProperty("init", Boolean.TRUE);
            } else if (tag.equals("edge")) {
                Edge edge = template.createEdge();
                // Only controllable="false" sets a local value; otherwise the edge keeps its
                // prototype's value.
                if (child.getAttribute("controllable").equals("false"))
                    edge.setProperty("controllable", Boolean.FALSE);
                // Source, target and nails are read in any order; nails are appended, so their
                // file order becomes the bend order.
                for (org.w3c.dom.Element part : children(child)) {
                    String partTag = part.getTagName();
                    if (partTag.equals("source") || partTag.equals("target")) {
                        edge.setProperty(partTag, location(ids, part));
                    } else if (partTag.equals("nail")) {
                        Nail nail = edge.createNail();
                        position(nail, part);
                        edge.insert(edge.getLast(), nail);
                    }
                }
                readLabels(edge, child);
                template.insert(template.getLast(), edge);
            }
        }
        return template;
    }

    /**
     * A ref that names no location from the first pass fails the whole load.
     */
    private static Location location(HashMap<String, Location> ids, org.w3c.dom.Element xml) throws IOException {
        Location location = ids.get(xml.getAttribute("ref"));
        if (location == null)
            throw new IOException("Unknown location: " + xml.getAttribute("ref"));
        return location;
    }

    private static void readLabels(Element element, org.w3c.dom.Element xml) {
        // Each label sets the property named by its kind attribute to its text, then places the
        // returned Property at the label's x and y.
        for (org.w3c.dom.Element label : children(xml))
            if (label.getTagName().equals("label"))
                position(element.setProperty(label.getAttribute("kind"), label.getTextContent()), label);
    }

    private static void position(Element element, org.w3c.dom.Element xml) {
        // Whitespace around a number is trimmed, so " 12 " reads as 12; a missing attribute leaves
        // the coordinate unset.
        if (xml.hasAttribute("x"))
            element.setProperty("x", Integer.valueOf(xml.getAttribute("x").trim()));
        if (xml.hasAttribute("y"))
            element.setProperty("y", Integer.valueOf(xml.getAttribute("y").trim()));
    }

    private static Vector<org.w3c.dom.Element> children(org.w3c.dom.Element xml) {
        Vector<org.w3c.dom.Element> children = new Vector<>();
        // Keeps only element children in document order, skipping text and comment nodes such as
        // indentation.
        for (org.w3c.dom.Node node = xml.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof org.w3c.dom.Element)
                children.add((org.w3c.dom.Element) node);
        return children;
    }
}
