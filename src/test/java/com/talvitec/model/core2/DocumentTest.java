/*
 * Tests the core2 document model on one document holding one template. A compound command must
 * undo and redo as a single step, and listeners on the template's location prototype must hear
 * events from locations inserted later. Problem paths must resolve to the matching properties or
 * elements, and a syntax-conversion visitor must rewrite assignments. JUnit 4 creates a fresh
 * instance for each test, so every test starts from its own new document and template.
 */
package com.talvitec.model.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.talvitec.model.ConvertSyntaxVisitor;

import java.util.Vector;

import org.junit.Test;

public class DocumentTest {
    private final Document document = new Document();
    private final Template template = document.createTemplate();

    public DocumentTest() {
        document.insert(null, template);
    }

    /**
     * Passes the current last child as the sibling to insert after, so repeated calls append: the
     * first call gives location[1] and the next gives location[2], as the path test expects.
     */
    private Location addLocation() {
        Location location = template.createLocation();
        template.insert(template.getLast(), location);
        return location;
    }

    @Test
    public void compoundEditIsOneUndoStep() {
        Location location = addLocation();
        location.setProperty("name", "idle");
        // Both commands go in one array, so a single undo reverts the name and removes the
        // invariant together, and a single redo restores both.
        document.execute(new Command[] {
            new SetPropertyCommand(location, "name", "busy"),
            new SetPropertyWithPositionCommand(location, "invariant", "x < 5", 90, 95)});

        document.undo();
        assertEquals("idle", location.getPropertyValue("name"));
        // Checks the local property, so the undo must remove the invariant the command created
        // rather than leave it set.
        assertNull(location.getLocalProperty("invariant"));
        document.redo();
        assertEquals("busy", location.getPropertyValue("name"));
        assertEquals(95, location.getProperty("invariant").getY());
        document.undo();
        // The test expects only the compound command to be recorded: the direct setProperty call
        // and the insertion in addLocation are not undo steps, so once the command is undone the
        // history is empty and undo throws.
        assertThrows(CannotUndoException.class, document::undo);
    }

    @Test
    public void prototypeListenerHearsEveryInstance() {
        Vector<String> heard = new Vector<>();
        EventListener listener = new AbstractEventListener() {
            public void afterInsertion(Node parent, Node node) {
                heard.add("inserted into " + parent.getPropertyValue("name"));
            }

            public void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
                heard.add(name + " of " + property.getParent().getClass().getSimpleName() + ": " + oldValue + " -> " + newValue);
            }
        };
        Element prototype = (Element) template.getPropertyValue("#location");
        prototype.addListener(listener);
        // The prototype should hear insertions of every location made from this template, and its
        // name property should hear their value changes; the rename made before insertion and the
        // template rename are expected not to reach it.
        prototype.getProperty("name").addListener(listener);

        Location detached = template.createLocation();
        detached.setProperty("name", "unheard");
        template.setProperty("name", "P");
        document.execute(new InsertElementCommand(template, null, detached));
        detached.setProperty("name", "idle");

        assertEquals("[inserted into P, name of Location: unheard -> idle]", heard.toString());
    }

    @Test
    public void resolvesProblemPaths() {
        addLocation();
        Location second = addLocation();
        second.setProperty("invariant", "x < 5");
        Edge edge = template.createEdge();
        template.insert(null, edge);

        // Indices count from 1 within each element kind, so edge[1] is the first edge although
        // locations come before it; an unset label kind or an index past the end gives null.
        assertSame(second.getProperty("invariant"), document.resolveXPath("/model/template[1]/location[2]/label[@kind='invariant']"));
        assertSame(edge, document.resolveXPath("/model/template[1]/edge[1]"));
        assertSame(template.getProperty("parameter"), document.resolveXPath("/model/template[1]/parameter"));
        assertNull(document.resolveXPath("/model/template[1]/location[1]/label[@kind='invariant']"));
        assertNull(document.resolveXPath("/model/template[2]"));
    }

    @Test
    public void convertingRewritesOldAssignments() throws Exception {
        Edge edge = template.createEdge();
        template.insert(null, edge);
        edge.setProperty("assignment", "x := 0, y := x");
        edge.setProperty("guard", "x >= 1");

        document.accept(new ConvertSyntaxVisitor());

        // Only the assignment is rewritten from ':=' to '='; the guard keeps its '>='.
        assertEquals("x = 0, y = x", edge.getPropertyValue("assignment"));
        assertEquals("x >= 1", edge.getPropertyValue("guard"));
    }
}
