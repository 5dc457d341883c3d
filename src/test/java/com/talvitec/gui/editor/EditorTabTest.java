/*
 * Drives the editor tab end to end: each test starts from a fresh document holding one template
 * named P0, shows a PTEditorTrimmer for it in an 800 by 600 frame, acts through commands, dialogs,
 * the tree, text fields and synthetic mouse events on the EditorCanvas, then checks the document
 * model. Every step that touches Swing goes through run, which blocks on EventQueue.invokeAndWait
 * and rethrows the action's exception on the test thread. Mouse and paint helpers take world
 * coordinates and map them to pixels through the canvas view transform, so probe points stay tied
 * to model positions. Undo checks work because edits made in run go through document.execute.
 */
package com.talvitec.gui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvitec.engine.Problem;
import com.talvitec.model.ConvertSyntaxVisitor;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.InsertElementCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.PSWriter;
import com.talvitec.util.ObservablePointer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.EditorCanvas;
import unnamed.LocationMenu;

/**
 * The jobs of the editor tab, through PTEditorTrimmer and its PTEditorControl in a frame.
 */
public class EditorTabTest {
    /**
     * Like Runnable but allowed to throw a checked exception, which run catches on the event
     * thread and rethrows on the test thread.
     */
    private interface Action { void run() throws Exception; }

    private JFrame frame;
    private PTEditorTrimmer trimmer;
    private PTEditorControl control;
    private EditorCanvas canvas;
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own document and
     * template; the template is only inserted into the document by open.
     */
    private Document document = new Document();
    private Template template = document.createTemplate();

    @Before
    public void open() throws Exception {
        // The name P0 is set before insertion; templatesAreAddedRenamedAndRemoved expects the next
        // added template to be called P1.
        template.setProperty("name", "P0");
        document.insert(null, template);
        // The document reaches the trimmer only through this pointer, and its value is set after
        // the frame is visible.
        ObservablePointer pointer = new ObservablePointer();
        run(() -> {
            frame = new JFrame();
            trimmer = new PTEditorTrimmer(frame, pointer);
            frame.add(trimmer);
            frame.setSize(800, 600);
            frame.setVisible(true);
            pointer.setValue(document);
        });
        // Two empty round trips let events queued while showing the frame and setting the pointer
        // run before the lookups below read the component tree.
        run(() -> {});
        run(() -> {});
        control = PTEditorTrimmer.getControl(trimmer);
        // The first EditorCanvas found in the frame is taken as the canvas under test; every mouse
        // and ink helper uses it.
        canvas = all(frame, EditorCanvas.class).get(0);
    }

    @After
    public void close() throws Exception {
        // Disposing on the event thread releases the frame before the next test builds its own.
        run(() -> frame.dispose());
    }

    @Test
    public void templatesAreAddedRenamedAndRemoved() throws Exception {
        // The added template is appended last, so getLast returns it, and its name continues the
        // count from P0.
        run(() -> trimmer.addTemplate());
        Template added = (Template) document.getLast();
        assertEquals("P1", added.getPropertyValue("name"));
        run(() -> {
            // The first DomTextField in the trimmer is taken as the selected template's name
            // field; the text reaches the model only on commitEdits.
            all(trimmer, DomTextField.class).get(0).setText("Worker");
            trimmer.commitEdits();
        });
        assertEquals("Worker", added.getPropertyValue("name"));
        JTree tree = all(trimmer, JTree.class).get(0);
        // Renaming through the tree model sets the same property; a single undo returns Worker, so
        // the rename is one undoable step of its own.
        run(() -> tree.getModel().valueForPathChanged(tree.getSelectionPath(), "Q"));
        assertEquals("Q", added.getPropertyValue("name"));
        run(() -> document.undo());
        assertEquals("Worker", added.getPropertyValue("name"));
        // Removing the selection leaves the original template last again.
        run(() -> trimmer.removeSelectedTemplate());
        assertSame(template, document.getLast());
    }

    @Test
    public void declarationsShowTheirProblems() throws Exception {
        // Pointing the selected-element pointer at the declaration property makes the trimmer show
        // a DomTextArea for it.
        run(() -> PTEditorTrimmer.getSelectedElementPointer(trimmer).setValue(document.getProperty("declaration")));
        DomTextArea area = all(trimmer, DomTextArea.class).get(0);
        run(() -> {
            area.setText("int x;;");
            trimmer.commitEdits();
        });
        assertEquals("int x;;", document.getPropertyValue("declaration"));
        Vector problems = new Vector();
        problems.add(new Problem("error", "/model/declaration", "extra ;", 1, 7, 1, 8));
        // A one-element array carries the tooltip out of the lambda, which cannot assign a local
        // variable.
        String[] tip = new String[1];
        run(() -> {
            trimmer.updateProblems(problems);
            tip[0] = DomTextArea.getErrorHighlight(area).getToolTipText(new MouseEvent(area.getPainter(), MouseEvent.MOUSE_MOVED,
                    0, 0, area.offsetToX(0, 6) + 1, area.lineToY(0) + 2, 0, false));
        });
        assertEquals("extra ;", tip[0]);
    }

    @Test
    public void toolsDrawMoveSelectAndDelete() throws Exception {
        control.runCommand("select-location-tool", true);
        // Each click of the location tool adds one location at the world point, so a comes first
        // in the template and b after it.
        click(0, 0, 0);
        click(200, 0, 0);
        Location a = (Location) template.getFirst();
        Location b = (Location) a.getNext();
        control.runCommand("select-transition-tool", true);
        // The transition tool takes source, then a bend point, then target; the middle click
        // becomes the edge's first child at y -80.
        click(0, 0, 0);
        click(100, -80, 0);
        click(200, 0, 0);
        // The edge is added after b in the template's child list.
        Edge edge = (Edge) b.getNext();
        assertSame(a, edge.getSource());
        assertSame(b, edge.getTarget());
        assertEquals(-80, edge.getFirst().getY(), 1);
        control.runCommand("select-select-tool", true);
        // Dragging b from y 0 to 100 is one undoable command, as the undo that follows shows.
        drag(200, 0, 200, 100);
        assertEquals(100, b.getY(), 1);
        run(() -> document.undo());
        assertEquals(0, b.getY(), 1);
        // A drag from (-50, -30) to (250, 30) spans both locations at y 0, and the assert expects
        // both to end up selected.
        drag(-50, -30, 250, 30);
        assertTrue(canvas.isElementSelected(canvas.indexOfElement(a, 0)) && canvas.isElementSelected(canvas.indexOfElement(b, 0)));
        // A right-button press on a, flagged as popup trigger by mouse, opens a menu whose Delete
        // Location item lives in a window owned by the frame, which is why button also searches
        // owned windows.
        mouse(MouseEvent.MOUSE_PRESSED, 0, 0, 3, 1, InputEvent.BUTTON3_DOWN_MASK);
        run(() -> button(frame, "Delete Location").doClick());
        // Deleting a location also takes away the edge attached to it.
        assertNull(a.getParent());
        assertNull(edge.getParent());
    }

    @Test
    public void dialogsAndFlagsEditThroughCommands() throws Exception {
        Location a = location(50, 50);
        Location b = location(250, 50);
        // The edge is set up before it is in the document, then inserted after b by command inside
        // run.
        Edge edge = template.createEdge();
        edge.setProperty("source", a);
        edge.setProperty("target", b);
        run(() -> {
            document.execute(new InsertElementCommand(template, b, edge));
            LocationEditor editor = new LocationEditor(frame, a);
            // The first text field is taken as the name; Committed is ticked here, and the asserts
            // below expect the Urgent menu item chosen after it to leave urgent set and committed
            // clear.
            all(editor, JTextField.class).get(0).setText("idle");
            ((JCheckBox) button(editor, "Committed")).setSelected(true);
            editor.okTextButton.doClick();
            button(new LocationMenu(a, new javax.swing.AbstractAction() {
                public void actionPerformed(java.awt.event.ActionEvent e) {}
            }, null), "Urgent").doClick();
            TransitionEditor edgeEditor = new TransitionEditor(frame, edge);
            // The second text area of TransitionEditor is taken as the guard; MultiLineEditor then
            // changes it to x > 2, so one undo returns x > 1.
            all(edgeEditor, JTextArea.class).get(1).setText("x > 1");
            edgeEditor.okTextButton.doClick();
            MultiLineEditor labelEditor = new MultiLineEditor(frame, edge, "Guard", "guard");
            all(labelEditor, JTextArea.class).get(0).setText("x > 2");
            labelEditor.okTextButton.doClick();
            // Escape cancels a dialog: nothing is written
            LocationEditor escaped = new LocationEditor(frame, b);
            all(escaped, JTextField.class).get(0).setText("lost");
            // The Escape action is looked up in the panel's WHEN_IN_FOCUSED_WINDOW input map and
            // fired directly, without a key event; b must keep a null name afterwards.
            escaped.editorPanel.getActionMap().get(escaped.editorPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .get(javax.swing.KeyStroke.getKeyStroke("ESCAPE"))).actionPerformed(null);
            assertFalse(escaped.isDisplayable());
        });
        assertNull(b.getPropertyValue("name"));
        assertEquals("idle", a.getPropertyValue("name"));
        // The name label of a at y 50 is placed at y 20, 30 above the location.
        assertEquals(20, a.getProperty("name").getY());
        assertTrue(a.hasFlag("urgent"));
        assertFalse(a.hasFlag("committed"));
        assertEquals("x > 2", edge.getPropertyValue("guard"));
        run(() -> document.undo());
        assertEquals("x > 1", edge.getPropertyValue("guard"));
        // The property is set before building the editor whose Winning box is needed and cleared
        // in finally, so other tests run without it even if this step throws.
        System.setProperty("talvitec.tiga", "");
        try {
            run(() -> {
                LocationEditor editor = new LocationEditor(frame, b);
                button(editor, "Winning").setSelected(true);
                editor.okTextButton.doClick();
            });
        } finally {
            System.clearProperty("talvitec.tiga");
        }
        assertTrue(b.hasFlag("winning"));
    }

    @Test
    public void gridSnapsAndAlignsEverything() throws Exception {
        run(() -> trimmer.setGridVisible(true));
        // Unlike most steps, snapping is switched on from the test thread, outside run.
        trimmer.setSnapEnabled(true);
        control.runCommand("select-location-tool", true);
        // With snap on, the click at (37, 70) lands at (32, 64): each coordinate goes to the
        // nearest multiple of 32, 5 and 6 away.
        click(37, 70, 0);
        Location a = (Location) template.getFirst();
        assertEquals(32, a.getX());
        assertEquals(64, a.getY());
        run(() -> trimmer.makeGridCoarser());
        // Making the grid coarser doubles the spacing from 32 to 64.
        assertEquals(64, canvas.gridSpacing);
        run(() -> {
            trimmer.makeGridTighter();
            // x is set to 50 by command, snapToGrid moves it to 64, and undo brings back 50, so
            // the snap is one command.
            document.execute(new SetPropertyCommand(a, "x", Integer.valueOf(50)));
            trimmer.snapToGrid();
        });
        assertEquals(64, a.getX());
        run(() -> document.undo());
        assertEquals(50, a.getX());
    }

    @Test
    public void templateIsWrittenAsEncapsulatedPostScript() throws Exception {
        Location a = location(0, 0);
        Location b = location(100, 50);
        Edge edge = template.createEdge();
        edge.setProperty("source", a);
        edge.setProperty("target", b);
        // The edge is marked uncontrollable and its guard holds parentheses, which the asserts
        // below look for in the output.
        edge.setProperty("controllable", Boolean.FALSE);
        edge.setProperty("guard", "f(x) > 2");
        run(() -> document.execute(new InsertElementCommand(template, b, edge)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        template.accept(new PSWriter(out, "model", false));
        // ISO-8859-1 maps every byte to one char, so the text can be searched byte for byte.
        String eps = out.toString("ISO-8859-1");
        // Locations at (0,0) and (100,50) give a 134 by 84 box, 34 more than their spread in each
        // direction.
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 134 84\n"));
        // The dash pattern is expected for the uncontrollable edge.
        assertTrue(eps.contains("[5 5] 0 setdash"));
        // Parentheses inside a PostScript string are escaped with a backslash, so f(x) is written
        // as f\(x\).
        assertTrue(eps.contains("(f\\(x\\) > 2) show"));
        // Splitting on the full-circle arc of radius 12 counts its uses: one circle for each of
        // the two locations.
        assertEquals(2, eps.split(" 12 0 360 arc").length - 1);
        // Once black is removed, no setrgbcolor is left, so black is the only colour written.
        assertFalse(eps.replace("0.0 0.0 0.0 setrgbcolor", "").contains("setrgbcolor"));
    }

    @Test
    public void paintersHitAndShowWhatTheyDraw() throws Exception {
        Location a = location(0, 0);
        Location b = location(200, 0);
        Edge edge = template.createEdge();
        edge.setProperty("source", a);
        edge.setProperty("target", b);
        Nail nail = edge.createNail();
        nail.setProperty("x", Integer.valueOf(100));
        nail.setProperty("y", Integer.valueOf(-80));
        edge.insert(null, nail);
        // setProperty returns the new label, so its position is set in the same chain; the guard
        // has two lines and starts at (60, -60).
        edge.setProperty("guard", "x > 1\ny < 2").setProperty("y", Integer.valueOf(-60));
        edge.getProperty("guard").setProperty("x", Integer.valueOf(60));
        edge.setProperty("assignment", "x := 0, y := x").setProperty("y", Integer.valueOf(40));
        edge.getProperty("assignment").setProperty("x", Integer.valueOf(60));
        run(() -> document.execute(new InsertElementCommand(template, b, edge)));
        // An extra round trip lets the canvas catch up with the inserted edge before hit testing.
        run(() -> {});
        // The nail lies on the edge and is hit first; the second line of the guard is its own.
        assertSame(nail, canvas.getElementObject(canvas.hitTestElement(100, -80)));
        int ascent = canvas.getFontMetrics((java.awt.Font) edge.getProperty("guard").getPropertyValue("font")).getAscent();
        // y = -60 + 1.5 ascents falls in the second line of the guard, and x 63 is just inside its
        // left edge at 60.
        assertSame(edge.getProperty("guard"), canvas.getElementObject(canvas.hitTestElement(63, -60 + ascent * 1.5)));
        control.setLabelVisible("guard", false);
        // -1 is the no-hit index: a hidden label is not hit tested.
        assertEquals(-1, canvas.hitTestElement(63, -60 + ascent * 1.5));
        control.setLabelVisible("guard", true);
        // The band from x 60 to 100, between 3 below one ascent and two ascents under y -60, must
        // have ink once the label shows again.
        assertTrue(ink(60, -60 + ascent + 3, 100, -60 + 2 * ascent));
        // a problem at the end of an assignment that Convert Syntax shortens is still drawn
        Vector problems = new Vector();
        // Columns 14 to 15 point at the last character of x := 0, y := x, which is 14 characters
        // long, so the problem sits at the end that the visitor shortens.
        problems.add(new Problem("error", "/model/template[1]/edge[1]/label[@kind='assignment']", "y?", 1, 14, 1, 15));
        run(() -> {
            trimmer.updateProblems(problems);
            document.accept(new ConvertSyntaxVisitor());
        });
        // The highlight must still have ink on the assignment label's first line at y 40 after the
        // conversion.
        assertTrue(ink(60, 43, 100, 40 + ascent));
        // Selecting the edge shows its end handles (on the edge, 18 units from its ends); moving
        // its source takes the handle along. The probe lies in a handle, 3 units beside the edge.
        assertFalse(ink(15.9, -8.9, 15.9, -8.9));
        // (50, -40) is the midpoint of the segment from a to the nail at (100, -80), so this click
        // selects the edge.
        click(50, -40, 0);
        // Along the unit vector (0.781, -0.625) toward the nail, 18 units from a is (14.06,
        // -11.24); 3 units along the normal gives (15.9, -8.9). The target side mirrors it at
        // (184.1, -8.9).
        assertTrue(ink(15.9, -8.9, 15.9, -8.9));
        assertTrue(ink(184.1, -8.9, 184.1, -8.9));
        // Shift adds a to the selection, so the drag from a's centre moves it 60 down while the
        // edge stays selected.
        click(0, 0, InputEvent.SHIFT_DOWN_MASK);
        drag(0, 0, 0, 60);
        assertFalse(ink(15.9, -8.9, 15.9, -8.9));
        // The probe that hit the source handle before now hits it 60 lower, by exactly the drag.
        assertTrue(ink(15.9, 51.1, 15.9, 51.1));
    }

    private Location location(int x, int y) throws Exception {
        // Each new location is inserted after the template's current last child, so calls append
        // in order.
        Location location = template.createLocation();
        location.setProperty("x", Integer.valueOf(x));
        location.setProperty("y", Integer.valueOf(y));
        run(() -> document.execute(new InsertElementCommand(template, template.getLast(), location)));
        return location;
    }

    // True when the canvas draws anything but background within the world rectangle.
    private boolean ink(double x1, double y1, double x2, double y2) throws Exception {
        // Only pixels inside the clip are painted and read; getRGB reports opaque white as
        // 0xffffffff, so any other value counts as ink, and the rectangle needs x1 <= x2 and y1 <=
        // y2 after the transform.
        boolean[] found = new boolean[1];
        run(() -> {
            Point2D p = canvas.viewTransform.transform(new Point2D.Double(x1, y1), null);
            Point2D q = canvas.viewTransform.transform(new Point2D.Double(x2, y2), null);
            BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            // The +1 widens the clip so a single-point probe still covers one pixel.
            g.clipRect((int) p.getX(), (int) p.getY(), (int) (q.getX() - p.getX()) + 1, (int) (q.getY() - p.getY()) + 1);
            canvas.paint(g);
            for (int x = (int) p.getX(); x <= q.getX(); x++)
                for (int y = (int) p.getY(); y <= q.getY(); y++)
                    found[0] |= image.getRGB(x, y) != 0xffffffff;
        });
        return found[0];
    }

    private void click(double x, double y, int modifiers) throws Exception {
        // The press carries the button-1 mask plus the given modifiers; the release carries only
        // the modifiers.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, 1, InputEvent.BUTTON1_DOWN_MASK | modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, 1, modifiers);
    }

    private void drag(double x0, double y0, double x1, double y1) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0, 1, 1, InputEvent.BUTTON1_DOWN_MASK);
        // A drag event at the midpoint comes before the one at the end, so the move arrives in two
        // steps.
        mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, 0, 0, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, 0, 0, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1, 1, 1, 0);
    }

    // A mouse event on the canvas at the world point (x, y).
    private void mouse(int id, double x, double y, int button, int clicks, int modifiers) throws Exception {
        run(() -> {
            Point2D p = canvas.viewTransform.transform(new Point2D.Double(x, y), null);
            // Pixels are rounded to the nearest integer, and the popup-trigger flag is true only
            // for button 3.
            canvas.dispatchEvent(new MouseEvent(canvas, id, 0, modifiers, (int) Math.round(p.getX()), (int) Math.round(p.getY()),
                    clicks, button == 3, button));
        });
    }

    // The button or menu item with the text, in the container or the windows it owns.
    private static AbstractButton button(Container container, String text) {
        List<AbstractButton> buttons = all(container, AbstractButton.class);
        // Popups and dialogs shown for a window are among its owned windows, so their buttons are
        // searched too; the first exact text match wins.
        if (container instanceof Window) for (Window window : ((Window) container).getOwnedWindows()) all(window, AbstractButton.class, buttons);
        for (AbstractButton button : buttons) if (text.equals(button.getText())) return button;
        throw new AssertionError("no " + text);
    }

    private static <T extends Component> List<T> all(Container container, Class<T> type) {
        return all(container, type, new ArrayList<>());
    }

    private static <T extends Component> List<T> all(Container container, Class<T> type, List<T> found) {
        // A JMenu keeps its items in its popup menu, so getMenuComponents is used there because
        // getComponents would not list them.
        for (Component component : container instanceof javax.swing.JMenu ? ((javax.swing.JMenu) container).getMenuComponents() : container.getComponents()) {
            if (type.isInstance(component)) found.add(type.cast(component));
            if (component instanceof Container) all((Container) component, type, found);
        }
        return found;
    }

    private static void run(Action action) throws Exception {
        // Holds the exception thrown on the event thread so it can be rethrown here after
        // invokeAndWait returns.
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }
}
