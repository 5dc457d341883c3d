/*
 * Mouse events on the canvas are converted to model coordinates through the inverse of the
 * canvas's view transform. They are then passed to whichever of four tools (select, location,
 * edge, nail) is current. The tools share this control's state: the document, the template, the
 * focused element, the hidden label kinds and the snap setting. Edits reach the model as commands
 * through document.execute, with one exception. During a drag, the select tool writes positions
 * directly as a preview, then puts them back and replays the move as commands. A document must be
 * set before any tool runs a command, and a template must be set before mouse events are handled
 * at all.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertElementCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.RemoveElementCommand;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.Template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ViewportLayout;
import javax.swing.plaf.LayerUI;

import unnamed.Drawable;
import unnamed.EdgePainter;
import unnamed.EditTool;
import unnamed.EditorCanvas;
import unnamed.ElementPopupMenu;
import unnamed.ForwardEdgeEndpoints;
import unnamed.LocationMenu;
import unnamed.LocationRenderer;
import unnamed.MultilineTextDrawer;
import unnamed.NailLayout;
import unnamed.ReverseEdgeEndpoints;

/**
 * The drawing area of the editor tab: an EditorCanvas in a scroll pane, and the tools that edit
 * the shown template through document commands, so every change can be undone.
 */
public class PTEditorControl extends JPanel {
    // Serials of the painters: their positions in the array given to the EditorCanvas.
    private static final int LOCATIONS = 0;
    private static final int NAMES = 1;
    private static final int INVARIANTS = 2;
    private static final int EDGES = 3;
    private static final int SELECTS = 4;
    private static final int GUARDS = 5;
    private static final int SYNCS = 6;
    private static final int ASSIGNS = 7;
    private static final int SOURCE_ENDS = 8;
    private static final int TARGET_ENDS = 9;
    /**
     * NAILS is the highest serial, 10, so both the painters array and hidden need 11 slots.
     */
    private static final int NAILS = 10;

    /**
     * These are the property names read from a location or an edge when snapping or gathering
     * moving labels; "name" is here even though setLabelVisible cannot hide it.
     */
    private static final String[] LOCATION_LABELS = {"name", "invariant"};
    private static final String[] EDGE_LABELS = {"select", "guard", "synchronisation", "assignment"};

    /**
     * When true, snap rounds new locations, new nails and dragged positions to the grid;
     * snapToGrid ignores this flag and always uses the grid.
     */
    public boolean snapEnabled;
    /**
     * While this is null, the mouse listener drops every event, because all the tools read and
     * change the template.
     */
    public Template template;

    private Document document;
    private EditorCanvas canvas;
    private JScrollPane scrollPane;
    private JLayer layer;
    /**
     * Receives all the mouse events; it starts as selectTool and is replaced only in runCommand,
     * which cancels the old tool first.
     */
    private EditTool tool;
    private SelectTool selectTool = new SelectTool();
    private LocationTool locationTool = new LocationTool();
    private EdgeTool edgeTool = new EdgeTool();
    private NailTool nailTool = new NailTool();
    // Painters whose elements are hidden (label kinds), by serial.
    private boolean[] hidden = new boolean[11];
    // The element chosen by a click; the canvas shows it through its focus.
    private Element focused;
    /**
     * The painter serial of focused, passed back to indexOfElement and addMoving; for an end
     * handle, EDGES is stored, so it stands for its edge.
     */
    private int focusedSerial;

    public PTEditorControl() {
        super(new BorderLayout());
        // Sort keys: smaller keys are drawn later and hit first, so handles and nails lie on top
        // of labels, labels on top of locations, and locations on top of edges.
        Drawable[] painters = new Drawable[11];
        painters[LOCATIONS] = new LocationRenderer(30, INVARIANTS, NAMES);
        painters[NAMES] = new MultilineTextDrawer(20, "#location", "name", LOCATIONS);
        painters[INVARIANTS] = new MultilineTextDrawer(20, "#location", "invariant", LOCATIONS);
        painters[EDGES] = new EdgePainter(40, SYNCS, SELECTS, GUARDS, ASSIGNS, SOURCE_ENDS, TARGET_ENDS, NAILS);
        painters[SELECTS] = new MultilineTextDrawer(20, "#edge", "select", EDGES);
        painters[GUARDS] = new MultilineTextDrawer(20, "#edge", "guard", EDGES);
        painters[SYNCS] = new MultilineTextDrawer(20, "#edge", "synchronisation", EDGES);
        painters[ASSIGNS] = new MultilineTextDrawer(20, "#edge", "assignment", EDGES);
        painters[SOURCE_ENDS] = new ForwardEdgeEndpoints(5);
        painters[TARGET_ENDS] = new ReverseEdgeEndpoints(5);
        painters[NAILS] = new NailLayout(10);
        canvas = new EditorCanvas(painters);
        scrollPane = new JScrollPane(canvas);
        // The canvas fills at least the visible area, so a click anywhere in it reaches the tools.
        scrollPane.getViewport().setLayout(new ViewportLayout() {
            public final void layoutContainer(Container parent) {
                super.layoutContainer(parent);
                JViewport viewport = (JViewport) parent;
                Dimension size = canvas.getPreferredSize();
                Dimension extent = viewport.getExtentSize();
                // The view is the larger of the canvas's preferred size and the viewport in each
                // direction. Example: a 400x300 canvas in an 800x600 viewport gets 800x600, and a
                // 1200x300 canvas gets 1200x600.
                viewport.setViewSize(new Dimension(Math.max(size.width, extent.width), Math.max(size.height, extent.height)));
            }
        });
        // The layer draws the edge being drawn over the canvas.
        layer = new JLayer(scrollPane, new LayerUI() {
            public final void paint(Graphics g, JComponent c) {
                super.paint(g, c);
                // g.create() gives paintEdgeInProgress its own copy to clip, translate and
                // dispose, so the layer's graphics are left untouched.
                paintEdgeInProgress((Graphics2D) g.create(), c);
            }
        });
        add(layer);
        MouseAdapter mouse = new MouseAdapter() {
            public final void mousePressed(MouseEvent event) {
                // toWorld is computed per event, so tools always get model coordinates at the
                // current zoom.
                if (template != null) tool.mousePressed(event, toWorld(event));
            }
            public final void mouseReleased(MouseEvent event) {
                if (template != null) tool.mouseReleased(event, toWorld(event));
            }
            public final void mouseDragged(MouseEvent event) {
                if (template != null) tool.mouseDragged(event, toWorld(event));
            }
            public final void mouseMoved(MouseEvent event) {
                if (template != null) tool.mouseMoved(event, toWorld(event));
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        tool = selectTool;
    }

    public final void setDocument(Document document) {
        // the same document again (a refresh) keeps the template shown
        if (document == this.document)
            return;
        // Clearing the template first cancels the tool and drops the focus while the old document
        // is still in place; the caller then chooses a template of the new document.
        setTemplate(null);
        this.document = document;
        canvas.setDocument(document);
    }

    public final void setTemplate(Template template) {
        // Cancelling first lets the select tool put dragged elements back at their origins, and
        // the edge tool drop its half-drawn edge, before the template changes.
        tool.cancel();
        focus(null, 0);
        this.template = template;
        // The canvas builds its view only while it can be drawn; the trimmer takes this control out
        // of its panel before it clears the template, and the canvas then keeps its old view.
        if (template != null || canvas.isDisplayable()) {
            canvas.setTemplate(template);
        }
    }

    /** Chooses a tool: "select-select-tool", "select-location-tool", "select-transition-tool" or
        "select-nail-tool"; only when enabled is true. */
    public final void runCommand(String command, boolean enabled) {
        // An unknown command string yields null and leaves the tool as it is; choosing the current
        // tool again also keeps it, along with any state such as an edge being drawn.
        EditTool next = command.equals("select-select-tool") ? selectTool
                : command.equals("select-location-tool") ? locationTool
                : command.equals("select-transition-tool") ? edgeTool
                : command.equals("select-nail-tool") ? nailTool : null;
        if (enabled && next != null && next != tool) {
            tool.cancel();
            tool = next;
        }
    }

    /** Sets the zoom to the given scale (1.0 is 100 %). */
    public final void zoom(double factor) {
        canvas.setZoom(factor);
    }

    public final void zoomOut() {
        // Each step divides by 1.2 with a floor of 0.25: 1.0 gives about 0.833, then about 0.694,
        // and 0.28 would give 0.233, so it is raised to 0.25.
        canvas.setZoom(Math.max(canvas.zoom / 1.2, 0.25));
    }

    public final void zoomToFit() {
        if (template != null) {
            Rectangle2D bounds = canvas.getElementBounds();
            // Pads the element bounds by 10 on every side, passed as corners: bounds from x 100 to
            // 300 give 90 and 310.
            canvas.setViewRect(bounds.getMinX() - 10, bounds.getMinY() - 10, bounds.getMaxX() + 10, bounds.getMaxY() + 10);
        }
    }

    public final void resetZoom() {
        canvas.setZoom(1.0);
    }

    public final void setGridVisible(boolean visible) {
        canvas.setGridVisible(visible);
    }

    /** Shows or hides one kind of label: "guard", "select", "sync", "assign" or "invariant". */
    public final void setLabelVisible(String label, boolean visible) {
        // The keys differ from the property names: "sync" selects the synchronisation painter and
        // "assign" the assignment painter; "name" or any other string gives -1 and is ignored.
        int serial = label.equals("guard") ? GUARDS : label.equals("select") ? SELECTS
                : label.equals("sync") ? SYNCS : label.equals("assign") ? ASSIGNS
                : label.equals("invariant") ? INVARIANTS : -1;
        if (serial >= 0) {
            // hidden keeps its own record of the hidden kinds so that selectArea can skip them.
            hidden[serial] = !visible;
            canvas.setElementVisible(serial, visible);
        }
    }

    public final void makeGridCoarser() {
        // Doubles the spacing, for example 10 becomes 20.
        canvas.setGridSpacing(canvas.gridSpacing * 2);
    }

    public final void makeGridTighter() {
        // Halves with integer division, so 10 gives 5 and 5 gives 2.
        canvas.setGridSpacing(canvas.gridSpacing / 2);
    }

    /** Moves every location, nail and label of the template to the nearest grid point, as one
        undoable step. */
    public final void snapToGrid() {
        if (template == null) {
            return;
        }
        List commands = new ArrayList();
        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof Location) {
                addSnapCommands(node, commands);
                addLabels(node, LOCATION_LABELS, commands, true);
            } else if (node instanceof Edge) {
                // Only an edge's nails (its child nodes) and its labels are snapped, not the edge
                // element itself.
                for (Node nail = node.getFirst(); nail != null; nail = nail.getNext()) {
                    addSnapCommands(nail, commands);
                }
                addLabels(node, EDGE_LABELS, commands, true);
            }
        }
        // Only elements off the grid produce commands, so an already aligned template executes
        // nothing.
        if (!commands.isEmpty()) {
            execute(commands);
        }
    }

    // Adds the labels of the given kinds that have a position: as snap commands, or as elements.
    private void addLabels(Element element, String[] kinds, List list, boolean snap) {
        for (int i = 0; i < kinds.length; i++) {
            Property label = element.getLocalProperty(kinds[i]);
            // A label with no value, or with no stored x, is skipped: it is neither snapped nor
            // moved.
            if (label != null && label.getValue() != null && label.getPropertyValue("x") != null) {
                if (snap) {
                    addSnapCommands(label, list);
                } else if (!list.contains(label)) {
                    list.add(label);
                }
            }
        }
    }

    private void addSnapCommands(Element element, List commands) {
        int x = element.getX();
        int y = element.getY();
        int grid = canvas.gridSpacing;
        // Rounds to the nearest multiple of the grid: with a grid of 10, x=23 gives 20 and x=25
        // gives 30, while x=-25 gives -20, because Math.round rounds halves upward.
        int sx = (int) Math.round((double) x / grid) * grid;
        int sy = (int) Math.round((double) y / grid) * grid;
        // Only a coordinate that actually changes gets a command.
        if (sx != x) commands.add(new SetPropertyCommand(element, "x", Integer.valueOf(sx)));
        if (sy != y) commands.add(new SetPropertyCommand(element, "y", Integer.valueOf(sy)));
    }

    private int snap(double value) {
        // With snapping off, the value is only rounded to a whole unit; with it on and a spacing
        // of 10, 47.6 becomes 50.
        return snapEnabled ? (int) Math.round(value / canvas.gridSpacing) * canvas.gridSpacing : (int) Math.round(value);
    }

    private Point2D toWorld(MouseEvent event) {
        try {
            // Event points are in canvas pixels, and the inverse transform maps them to model
            // coordinates; for a plain scale of 2, a click at (200,100) gives (100,50).
            return canvas.viewTransform.inverseTransform(event.getPoint(), null);
        } catch (NoninvertibleTransformException e) {
            throw new IllegalStateException(e);
        }
    }

    // Focuses element (of the painter with that serial) on the canvas, or nothing for null.
    private void focus(Element element, int serial) {
        focused = element;
        focusedSerial = serial;
        // The canvas knows elements by index: indexOfElement finds the one drawn by the painter
        // with that serial, and -1 clears the focus.
        canvas.setFocusedElement(element == null ? -1 : canvas.indexOfElement(element, serial));
    }

    private void clearSelection() {
        // Unmarks every canvas element and then drops the focus, so neither selection nor focus is
        // left over.
        for (int i = 0; i < canvas.getElementCount(); i++) {
            canvas.setElementSelected(i, false);
        }
        focus(null, 0);
    }

    private JFrame getFrame() {
        Window window = SwingUtilities.getWindowAncestor(this);
        // Null when the control is not inside a JFrame; the editor dialogs are then given null as
        // their frame.
        return window instanceof JFrame ? (JFrame) window : null;
    }

    private void execute(Command command) {
        document.execute(command);
    }

    private void execute(List commands) {
        // Hands the whole list to the document in one call, in list order.
        document.execute((Command[]) commands.toArray(new Command[commands.size()]));
    }

    /** Opens the dialog of the element: location, edge (also for its nails) or label. */
    private void openEditor(Element element) {
        JFrame frame = getFrame();
        EditorBase editor;
        if (element instanceof Location) {
            editor = new LocationEditor(frame, element);
        } else if (element instanceof Property) {
            Property label = (Property) element;
            String title = "Edit " + label.getName();
            // The "name" label gets a one-line editor and every other label kind the multi-line
            // one; both are given the label's parent and property name.
            editor = label.getName().equals("name")
                    ? new LineEditor(frame, label.getParent(), title, label.getName())
                    : new MultiLineEditor(frame, label.getParent(), title, label.getName());
        } else {
            // Whatever else reaches here is an edge or a nail; a nail opens the editor of its
            // parent edge.
            editor = new TransitionEditor(frame, element instanceof Nail ? element.getParent() : element);
        }
        editor.setVisible(true);
    }

    /** Removes the element: a location with its edges, an edge, a nail, or a label's text. */
    private void delete(Element element) {
        // The focus is dropped before removal, so the canvas is not left focusing a removed
        // element.
        focus(null, 0);
        if (element instanceof Location) {
            List commands = new ArrayList();
            for (Node node = template.getFirst(); node != null; node = node.getNext()) {
                // A self-loop matches both tests but is added only once, since || stops at the
                // first match; the edges come before the location in the list.
                if (node instanceof Edge && (((Edge) node).getSource() == element || ((Edge) node).getTarget() == element)) {
                    commands.add(new RemoveElementCommand(node));
                }
            }
            commands.add(new RemoveElementCommand((Node) element));
            execute(commands);
        } else if (element instanceof Property) {
            // Deleting a label sets that property of its parent to null; the parent element itself
            // stays.
            execute(new SetPropertyCommand(element.getParent(), ((Property) element).getName(), null));
        } else {
            execute(new RemoveElementCommand((Node) element));
        }
    }

    private void showPopup(final Element element, MouseEvent event) {
        Action edit = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                openEditor(element);
            }
        };
        Action delete = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                delete(element);
            }
        };
        JPopupMenu menu;
        if (element instanceof Location) {
            menu = new LocationMenu((Location) element, edit, delete);
        } else if (element instanceof Property) {
            menu = new ElementPopupMenu(element, ((Property) element).getName(), edit, delete);
        } else if (element instanceof Nail) {
            // A nail has no editor of its own, so Edit is disabled in its menu, although a
            // double-click still opens the edge's editor through openEditor.
            edit.setEnabled(false);
            menu = new ElementPopupMenu(element, "Nail", edit, delete);
        } else {
            menu = new ElementPopupMenu(element, "Edge", edit, delete);
        }
        menu.show(canvas, event.getX(), event.getY());
    }

    // The element a hit index stands for: an end handle stands for its edge.
    private Element elementAt(int index) {
        return index < 0 ? null : (Element) canvas.getElementObject(index);
    }

    // Adds to list the elements that move with element: a location brings its labels, an edge its
    // nails and labels.
    private void addMoving(Element element, int serial, List list) {
        // End handles add nothing: dragging one reconnects its edge instead of moving anything.
        if (serial == SOURCE_ENDS || serial == TARGET_ENDS) {
            return;
        }
        if (serial == EDGES) {
            // The edge itself is not added; dragging it shifts its nails and labels.
            for (Node nail = ((Edge) element).getFirst(); nail != null; nail = nail.getNext()) {
                if (!list.contains(nail)) list.add(nail);
            }
            addLabels(element, EDGE_LABELS, list, false);
            return;
        }
        // Locations, nails and labels are added themselves, and a location also brings its
        // positioned labels.
        if (!list.contains(element)) list.add(element);
        if (serial == LOCATIONS) {
            addLabels(element, LOCATION_LABELS, list, false);
        }
    }

    private void paintEdgeInProgress(Graphics2D g, JComponent c) {
        // Draws only while the edge tool has a source; otherwise it just disposes its copy of the
        // graphics.
        if (tool == edgeTool && edgeTool.source != null) {
            JViewport viewport = scrollPane.getViewport();
            // Clips to the viewport's area in layer coordinates, so the preview never spills
            // outside the visible part of the canvas.
            g.clip(SwingUtilities.convertRectangle(viewport, new java.awt.Rectangle(viewport.getSize()), c));
            Point origin = SwingUtilities.convertPoint(canvas, 0, 0, c);
            // Moves to the canvas origin and then applies the view transform, so model coordinates
            // land where the canvas draws them.
            g.translate(origin.x, origin.y);
            g.transform(canvas.viewTransform);
            g.setColor(Color.gray);
            Point2D from = new Point2D.Double(edgeTool.source.getX(), edgeTool.source.getY());
            // The loop runs one more time than there are nails, and the last segment goes to the
            // mouse; with two nails it draws source to n1, n1 to n2, and n2 to the pointer, and it
            // skips the last segment while mouse is null.
            for (int i = 0; i <= edgeTool.points.size(); i++) {
                Point2D to = i < edgeTool.points.size() ? (Point2D) edgeTool.points.get(i) : edgeTool.mouse;
                if (to != null) g.draw(new Line2D.Double(from, to));
                from = to;
            }
        }
        g.dispose();
    }

    /** Click selects (shift adds to the selection), double-click edits, right-click opens the
        element's menu, drag moves the selection (or an end handle onto another location), drag on
        empty space selects an area. */
    private final class SelectTool extends EditTool {
        /**
         * The press point in model coordinates; while it is null, drags and releases are ignored.
         */
        private Point2D start;
        /**
         * The painter serial of hit, or 0 when nothing was hit.
         */
        private int hitSerial;
        private Element hit;
        // Elements being moved and their positions before the move.
        private List moving = new ArrayList();
        private Map origins = new LinkedHashMap();
        /**
         * Set by the first drag event, so a press and release without motion moves or selects
         * nothing.
         */
        private boolean dragged;

        public final boolean isActive() { return start != null; }

        public final String getLabel() { return "Select"; }

        public final void cancel() {
            // Puts elements moved by an unfinished drag back at their origins before the gesture
            // state is dropped.
            restore();
            start = null;
            canvas.clearSelectionArea();
        }

        public final void mousePressed(MouseEvent event, Point2D point) {
            int index = canvas.hitTestElement(point.getX(), point.getY());
            hit = elementAt(index);
            // The hit and its serial are found before any early return, so the popup and the later
            // handlers see the same element.
            hitSerial = index < 0 ? 0 : canvas.getRendererIndex(index);
            // The popup is checked first; where a platform reports the trigger on release instead,
            // mouseReleased handles it.
            if (event.isPopupTrigger()) {
                popup(event, index);
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(event)) {
                return;
            }
            // A double-click opens the editor before any change to the selection, so the selection
            // stays as it was.
            if (hit != null && event.getClickCount() == 2) {
                openEditor(hit);
                return;
            }
            start = point;
            dragged = false;
            moving.clear();
            origins.clear();
            // A press on empty space clears the selection but leaves start set, so a drag draws a
            // selection area.
            if (hit == null) {
                clearSelection();
                return;
            }
            // Shift adds the element to the selection.
            if (event.isShiftDown() && hitSerial != SOURCE_ENDS && hitSerial != TARGET_ENDS) {
                canvas.setElementSelected(index, true);
            }
            // A shift-click has just marked the element, so it always counts as in the selection
            // and keeps the current group.
            boolean inSelection = hit == focused || canvas.isElementSelected(index);
            if (!inSelection) {
                clearSelection();
            }
            // An end handle focuses its edge and builds no moving list; mouseReleased then
            // reconnects the edge.
            if (hitSerial == SOURCE_ENDS || hitSerial == TARGET_ENDS) {
                focus(hit, EDGES);
                return;
            }
            if (!inSelection) {
                // A plain press on an unselected element focuses it, while a press inside the
                // selection keeps the existing focus.
                focus(hit, hitSerial);
            }
            // Everything selected moves together.
            for (int i = 0; i < canvas.getElementCount(); i++) {
                if (canvas.isElementSelected(i)) {
                    addMoving((Element) canvas.getElementObject(i), canvas.getRendererIndex(i), moving);
                }
            }
            // The focused element moves too even though it is not marked selected; addMoving skips
            // duplicates.
            if (focused != null) {
                addMoving(focused, focusedSerial, moving);
            }
            // Origins are recorded once per press, and every drag offsets from them rather than
            // from the previous position, so rounding never accumulates.
            for (int i = 0; i < moving.size(); i++) {
                Element element = (Element) moving.get(i);
                origins.put(element, new Point(element.getX(), element.getY()));
            }
        }

        public final void mouseDragged(MouseEvent event, Point2D point) {
            if (start == null) {
                return;
            }
            dragged = true;
            // The selection rectangle is normalised so its width and height are positive whichever
            // way the pointer moves.
            if (hit == null) {
                canvas.setSelectionArea(Math.min(start.getX(), point.getX()), Math.min(start.getY(), point.getY()),
                        Math.abs(point.getX() - start.getX()), Math.abs(point.getY() - start.getY()));
            } else if (!moving.isEmpty()) {
                // The grabbed element lands on the grid when snapping; the rest keep their offsets.
                Point origin = (Point) origins.get(moving.contains(hit) ? hit : moving.get(0));
                // Example with snapping on and a grid of 10: an origin x of 103 and a pointer
                // moved 18 to the right give snap(121) = 120, so dx is 17; every element shifts
                // 17, and the grabbed one lands on 120.
                int dx = snap(origin.x + point.getX() - start.getX()) - origin.x;
                int dy = snap(origin.y + point.getY() - start.getY()) - origin.y;
                for (int i = 0; i < moving.size(); i++) {
                    Element element = (Element) moving.get(i);
                    Point p = (Point) origins.get(element);
                    // These writes bypass commands and serve only as a live preview; mouseReleased
                    // or cancel settles them.
                    element.setProperty("x", Integer.valueOf(p.x + dx));
                    element.setProperty("y", Integer.valueOf(p.y + dy));
                }
            }
        }

        public final void mouseReleased(MouseEvent event, Point2D point) {
            if (event.isPopupTrigger()) {
                // The element is hit-tested again at the release point for the popup.
                int index = canvas.hitTestElement(point.getX(), point.getY());
                popup(event, index);
                return;
            }
            if (start == null) {
                return;
            }
            if (hit == null) {
                if (dragged) selectArea(point);
            } else if (hitSerial == SOURCE_ENDS || hitSerial == TARGET_ENDS) {
                // An end handle dropped on a location sets the edge's source or target to it; a
                // drop elsewhere, or a click without a drag, changes nothing.
                int index = canvas.hitTestRenderer(point.getX(), point.getY(), LOCATIONS);
                if (dragged && index >= 0) {
                    execute(new SetPropertyCommand(hit, hitSerial == SOURCE_ENDS ? "source" : "target", canvas.getElementObject(index)));
                }
            } else if (dragged) {
                // The positions go back to where they were, so the commands record the move for undo.
                List commands = new ArrayList();
                for (int i = 0; i < moving.size(); i++) {
                    Element element = (Element) moving.get(i);
                    commands.add(new SetPropertyCommand(element, "x", Integer.valueOf(element.getX())));
                    commands.add(new SetPropertyCommand(element, "y", Integer.valueOf(element.getY())));
                }
                // The commands have already captured the new positions, and restoring before
                // execute makes each command change the old value to the new one.
                restore();
                execute(commands);
            }
            // Clearing moving stops a later cancel from undoing a finished move.
            start = null;
            moving.clear();
            origins.clear();
        }

        private void restore() {
            for (int i = 0; i < moving.size(); i++) {
                Element element = (Element) moving.get(i);
                Point p = (Point) origins.get(element);
                element.setProperty("x", Integer.valueOf(p.x));
                element.setProperty("y", Integer.valueOf(p.y));
            }
        }

        private void selectArea(Point2D point) {
            canvas.clearSelectionArea();
            // marks is indexed like the canvas elements; the flags that markIntersecting sets for
            // the rectangle are filtered below.
            boolean[] marks = new boolean[canvas.getElementCount()];
            canvas.markIntersecting(Math.min(start.getX(), point.getX()), Math.min(start.getY(), point.getY()),
                    Math.abs(point.getX() - start.getX()), Math.abs(point.getY() - start.getY()), marks);
            for (int i = 0; i < marks.length; i++) {
                int serial = canvas.getRendererIndex(i);
                // Hidden label kinds and end handles are left out, so an area selection never
                // takes invisible labels or handles.
                if (marks[i] && !hidden[serial] && serial != SOURCE_ENDS && serial != TARGET_ENDS) {
                    canvas.setElementSelected(i, true);
                }
            }
        }

        private void popup(MouseEvent event, int index) {
            // Ending the gesture here keeps a popup press from turning into a drag.
            start = null;
            Element element = elementAt(index);
            if (element != null) {
                int serial = canvas.getRendererIndex(index);
                // A handle's menu is its edge's menu, so the edge is focused under EDGES.
                if (serial == SOURCE_ENDS || serial == TARGET_ENDS) {
                    serial = EDGES;
                }
                clearSelection();
                focus(element, serial);
                showPopup(element, event);
            }
        }
    }

    /** A click adds a location. */
    private final class LocationTool extends EditTool {
        /**
         * Never reports a gesture in progress, since each click completes at once.
         */
        public final boolean isActive() { return false; }

        public final String getLabel() { return "Location"; }

        public final void mousePressed(MouseEvent event, Point2D point) {
            if (SwingUtilities.isLeftMouseButton(event)) {
                Location location = template.createLocation();
                location.setProperty("x", Integer.valueOf(snap(point.getX())));
                location.setProperty("y", Integer.valueOf(snap(point.getY())));
                // The location is built and positioned first, then appended after the template's
                // last node by one insert command.
                execute(new InsertElementCommand(template, template.getLast(), location));
            }
        }
    }

    /** A click on a location starts an edge, clicks on empty space add nails on the way, and a
        click on a location ends it; the right button gives up the edge. */
    private final class EdgeTool extends EditTool {
        /**
         * The location where the edge starts; null while no edge is being drawn.
         */
        public Location source;
        /**
         * The nail positions clicked so far, already snapped, in model coordinates.
         */
        public List points = new ArrayList();
        /**
         * The last pointer position, used for the preview; null until the pointer moves.
         */
        public Point2D mouse;

        public final boolean isActive() { return source != null; }

        public final String getLabel() { return "Edge"; }

        public final void cancel() {
            source = null;
            points.clear();
            mouse = null;
            layer.repaint();
        }

        public final void mousePressed(MouseEvent event, Point2D point) {
            if (!SwingUtilities.isLeftMouseButton(event)) {
                cancel();
                return;
            }
            int index = canvas.hitTestRenderer(point.getX(), point.getY(), LOCATIONS);
            Location location = index < 0 ? null : (Location) canvas.getElementObject(index);
            if (source == null) {
                // On the first click, a miss leaves source null, so clicks on empty space do
                // nothing until a location is hit.
                source = location;
            } else if (location == null) {
                points.add(new Point(snap(point.getX()), snap(point.getY())));
            } else if (location != source || !points.isEmpty()) {
                Edge edge = template.createEdge();
                edge.setProperty("source", source);
                edge.setProperty("target", location);
                Node last = null;
                for (int i = 0; i < points.size(); i++) {
                    Point p = (Point) points.get(i);
                    Nail nail = edge.createNail();
                    nail.setProperty("x", Integer.valueOf(p.x));
                    nail.setProperty("y", Integer.valueOf(p.y));
                    // Each nail is inserted after the previous one, the first after null, so the
                    // nails keep the order they were clicked in.
                    edge.insert(last, nail);
                    last = nail;
                }
                // The drawing state is cleared before the command runs, so the preview disappears
                // with the new edge in place.
                cancel();
                execute(new InsertElementCommand(template, template.getLast(), edge));
            }
            layer.repaint();
        }

        public final void mouseMoved(MouseEvent event, Point2D point) {
            if (source != null) {
                mouse = point;
                layer.repaint();
            }
        }
    }

    /** A click on an edge adds a nail there, between the two points of the nearest segment. */
    private final class NailTool extends EditTool {
        public final boolean isActive() { return false; }

        public final String getLabel() { return "Nail"; }

        public final void mousePressed(MouseEvent event, Point2D point) {
            int index = canvas.hitTestRenderer(point.getX(), point.getY(), EDGES);
            if (index < 0 || !SwingUtilities.isLeftMouseButton(event)) {
                return;
            }
            Edge edge = (Edge) canvas.getElementObject(index);
            // Finds the nail after which the new one goes: null for the segment from the source.
            Node after = null;
            Element from = edge.getSource();
            double best = Double.MAX_VALUE;
            Node previous = null;
            // Walks the segments from source through each nail to the target; a null node stands
            // for the last segment, to the target, after which the loop stops.
            for (Node node = edge.getFirst(); ; node = node.getNext()) {
                Element to = node == null ? edge.getTarget() : node;
                double distance = Line2D.ptSegDistSq(from.getX(), from.getY(), to.getX(), to.getY(), point.getX(), point.getY());
                // Strict < keeps the earlier segment on ties. Example: source at (0,0), one nail
                // at (100,0) and the target at (100,100); a click at (100,50) is nearest the
                // second segment, so after becomes that nail.
                if (distance < best) {
                    best = distance;
                    after = previous;
                }
                if (node == null) break;
                previous = node;
                from = node;
            }
            Nail nail = edge.createNail();
            // The nail goes at the click point (snapped if enabled), not at the nearest point on
            // the segment.
            nail.setProperty("x", Integer.valueOf(snap(point.getX())));
            nail.setProperty("y", Integer.valueOf(snap(point.getY())));
            execute(new InsertElementCommand(edge, after, nail));
        }
    }
}
