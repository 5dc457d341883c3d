/*
 * Checks that a document survives saving and loading. It builds a template with a parameter, two
 * locations carrying positions and flags, and an edge with endpoints, a false flag, a guard and a
 * nail. It writes all of this to bytes, reads it back and compares the values, then requires the
 * reloaded document to save to exactly the same bytes.
 */
package com.talvitec.model.io2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class DocumentIOTest {

    private static byte[] save(Document document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DocumentWriter.write(document, out);
        return out.toByteArray();
    }

    @Test
    public void savedDocumentLoadsBackTheSame() throws IOException {
        Document document = new Document();
        // The line break and the '<' check that text the saved form must preserve or escape comes
        // back unchanged.
        document.setProperty("declaration", "chan c;\nint a = 1 < 2;");
        document.setProperty("system", "system P;");
        Template template = document.createTemplate();
        template.setProperty("name", "P");
        template.setProperty("parameter", "int i");
        document.insert(null, template);
        Location idle = template.createLocation();
        idle.setProperty("x", 100);
        idle.setProperty("init", Boolean.TRUE);
        // setProperty returns the property it set, so the chained call puts y = 50 on the name
        // label, which is read back later through getProperty("name").getY().
        idle.setProperty("name", "idle").setProperty("y", 50);
        template.insert(null, idle);
        Location busy = template.createLocation();
        busy.setProperty("committed", Boolean.TRUE);
        busy.setProperty("invariant", "x <= 5");
        // Inserting after idle makes busy the second location, which the reads of first and second
        // after loading rely on.
        template.insert(idle, busy);
        Edge edge = template.createEdge();
        edge.setProperty("source", busy);
        edge.setProperty("target", idle);
        // An explicit FALSE must load back as a flag that hasFlag reports as unset.
        edge.setProperty("controllable", Boolean.FALSE);
        edge.setProperty("guard", "x > 2 && c");
        Nail nail = edge.createNail();
        nail.setProperty("x", 150);
        edge.insert(null, nail);
        template.insert(null, edge);

        byte[] saved = save(document);
        Document loaded = new DocumentLoader().load(new ByteArrayInputStream(saved));

        Template p = (Template) loaded.getFirst();
        Location first = (Location) p.getFirst();
        Location second = (Location) first.getNext();
        Edge loadedEdge = (Edge) p.getLast();
        assertEquals("chan c;\nint a = 1 < 2;", loaded.getPropertyValue("declaration"));
        assertEquals("int i", p.getPropertyValue("parameter"));
        assertEquals(100, first.getX());
        assertEquals(50, first.getProperty("name").getY());
        assertTrue(first.hasFlag("init") && second.hasFlag("committed") && !second.hasFlag("init"));
        // assertSame requires the edge's source to be the loaded location object itself, so the
        // reference must be rebuilt on load.
        assertSame(second, loadedEdge.getSource());
        assertFalse(loadedEdge.hasFlag("controllable"));
        assertEquals("x > 2 && c", loadedEdge.getPropertyValue("guard"));
        assertEquals(150, loadedEdge.getFirst().getX());
        // Byte equality means saving is deterministic and loading keeps everything the writer
        // emits.
        assertArrayEquals(saved, save(loaded));
    }
}
