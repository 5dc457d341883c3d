/*
 * Renders one template as Encapsulated PostScript when a visitor reaches it through visitTemplate.
 * A first pass over the template's children gathers every point the drawing touches (edge paths,
 * location circles and estimated label boxes) into one bounding rectangle. The left and bottom
 * values derived from it shift all model coordinates onto the page with a margin of 5. The drawing
 * pass then writes edges, then locations, then labels. Colours from Constants are used only when
 * colors is true; otherwise strokes and text are black and locations are filled white.
 */
package com.talvitec.model.io2;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.system.Translator;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the visited template as Encapsulated PostScript: its edges (with nails and arrow heads),
 * locations and labels, drawn as the editor draws them; in colour when asked, else in black.
 */
public class PSWriter extends AbstractVisitor implements Constants {
    private static final String[] LOCATION_LABELS = {"name", "invariant"};
    private static final String[] EDGE_LABELS = {"select", "guard", "synchronisation", "assignment"};

    /**
     * Created without autoflush; visitTemplate flushes it after showpage but never closes the
     * caller's stream.
     */
    private PrintStream out;
    private String name;
    private boolean colors;
    private Translator translator;
    /**
     * Set by visitTemplate before any drawing; at depends on them, so the drawing methods must run
     * after the bounds pass.
     */
    private double left;
    private double bottom;

    public PSWriter(OutputStream out, String name, boolean colors) {
        this.out = new PrintStream(out, false);
        this.name = name;
        this.colors = colors;
    }

    /** Label texts go through the translator, as a process shows them. */
    public PSWriter(OutputStream out, String name, boolean colors, Translator translator) {
        this(out, name, colors);
        this.translator = translator;
    }

    /**
     * With no translator, the label text is printed unchanged.
     */
    private String text(Property label) {
        String text = label.getValue().toString();
        return translator == null ? text : translator.translate(text);
    }

    @Override
    public final void visitTemplate(Template template) throws Exception {
        Rectangle2D bounds = new Rectangle2D.Double();
        // The flag lets the first point start the rectangle, since adding to the initial zero
        // rectangle would always include the origin. With no points at all the bounds stay zero,
        // giving left -5 and bottom 5.
        boolean empty = true;
        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            // Edges contribute their shortened path but not the arrow head; other nodes start with
            // an empty list.
            List points = node instanceof Edge ? points((Edge) node) : new ArrayList();
            if (node instanceof Location) {
                // A location covers the 24 by 24 square around its centre, the box of its
                // radius-12 circle.
                points.add(new Point2D.Double(node.getX() - 12, node.getY() - 12));
                points.add(new Point2D.Double(node.getX() + 12, node.getY() + 12));
            }
            for (String kind : node instanceof Edge ? EDGE_LABELS : LOCATION_LABELS) {
                Property label = node.getLocalProperty(kind);
                if (label != null) {
                    String[] lines = text(label).split("\n");
                    int size = getFont(label).getSize();
                    int width = 0;
                    for (String line : lines) width = Math.max(width, line.length());
                    points.add(new Point2D.Double(label.getX(), label.getY()));
                    // Box estimate: longest line times size times 0.6 wide, and line count times
                    // size plus 3 tall. For example, the text a\nbcd at (10, 20) in size 12 spans
                    // to (31.6, 47).
                    points.add(new Point2D.Double(label.getX() + width * size * 0.6, label.getY() + lines.length * size + 3));
                }
            }
            for (Object point : points) {
                if (empty) bounds.setRect(((Point2D) point).getX(), ((Point2D) point).getY(), 0, 0);
                else bounds.add((Point2D) point);
                empty = false;
            }
        }
        left = bounds.getMinX() - 5;
        bottom = bounds.getMaxY() + 5;
        out.print("%!PS-Adobe-3.0 EPSF-3.0\n");
        // The margin of 5 on each side adds 10 to both dimensions; for example, bounds of 200 by
        // 100 give a box of 210 by 110.
        out.print("%%BoundingBox: 0 0 " + (int) Math.ceil(bounds.getWidth() + 10) + " " + (int) Math.ceil(bounds.getHeight() + 10) + "\n");
        out.print("%%Title: " + (name + " " + template.getPropertyValue("name")).trim() + "\n");
        out.print("%%Creator: Talvitec\n%%EndComments\n1 setlinewidth 1 setlinecap 1 setlinejoin\n");
        // The three passes fix the stacking: edges at the bottom, filled locations over them, and
        // labels over everything.
        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof Edge) writeEdge((Edge) node);
        }
        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof Location) writeLocation(node);
        }
        for (Node node = template.getFirst(); node != null; node = node.getNext()) {
            for (String kind : node instanceof Edge ? EDGE_LABELS : LOCATION_LABELS) {
                Property label = node.getLocalProperty(kind);
                if (label != null) writeLabel(label);
            }
        }
        out.print("showpage\n%%EOF\n");
        out.flush();
    }

    // Source, nails and target; the ends lie 13 units from the location centres, as drawn.
    private static List points(Edge edge) {
        List points = new ArrayList();
        // The list holds new points, so shorten moves copies, not model coordinates; with no
        // nails, both shortenings act along the same line.
        points.add(new Point2D.Double(edge.getSource().getX(), edge.getSource().getY()));
        for (Node nail = edge.getFirst(); nail != null; nail = nail.getNext()) {
            points.add(new Point2D.Double(nail.getX(), nail.getY()));
        }
        points.add(new Point2D.Double(edge.getTarget().getX(), edge.getTarget().getY()));
        shorten((Point2D) points.get(0), (Point2D) points.get(1));
        shorten((Point2D) points.get(points.size() - 1), (Point2D) points.get(points.size() - 2));
        return points;
    }

    private static void shorten(Point2D end, Point2D toward) {
        double dx = toward.getX() - end.getX();
        double dy = toward.getY() - end.getY();
        double length = Math.sqrt(dx * dx + dy * dy);
        // For example, end (0, 0) toward (30, 40), at length 50, moves to (7.8, 10.4); coincident
        // points are left as they are.
        if (length > 0) end.setLocation(end.getX() + 13 * dx / length, end.getY() + 13 * dy / length);
    }

    private String at(double x, double y) {
        // Model y grows downward and PostScript y grows upward, so y is measured from bottom, and
        // values are rounded to one decimal; with left 95, x 100 prints as 5.0.
        return Math.round((x - left) * 10) / 10.0 + " " + Math.round((bottom - y) * 10) / 10.0;
    }

    private void setColor(Color color) {
        if (!colors) color = Color.black;
        // Components are scaled to 0..1, so 255 prints as 1.0.
        out.print(color.getRed() / 255f + " " + color.getGreen() / 255f + " " + color.getBlue() / 255f + " setrgbcolor\n");
    }

    private void writeEdge(Edge edge) {
        List points = points(edge);
        setColor(TRANS_COL);
        // Edges without a true controllable flag are dashed 5 on and 5 off; the dash is reset
        // after the stroke so the arrow head is solid.
        out.print(edge.hasFlag("controllable") ? "[] 0 setdash\nnewpath\n" : "[5 5] 0 setdash\nnewpath\n");
        for (int i = 0; i < points.size(); i++) {
            Point2D p = (Point2D) points.get(i);
            out.print(at(p.getX(), p.getY()) + (i == 0 ? " moveto\n" : " lineto\n"));
        }
        out.print("stroke\n[] 0 setdash\n");
        // The arrow head: two wings of 10 units at 15 degrees to the last segment.
        Point2D tip = (Point2D) points.get(points.size() - 1);
        Point2D from = (Point2D) points.get(points.size() - 2);
        // Unit vector from the tip back along the last segment; the wings start about 9.66 back
        // (10 cos 15) and about 2.59 to each side (10 sin 15).
        double dx = from.getX() - tip.getX();
        double dy = from.getY() - tip.getY();
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length > 0) {
            dx /= length;
            dy /= length;
            double back = 10 * Math.cos(Math.toRadians(15));
            double wing = 10 * Math.sin(Math.toRadians(15));
            double cx = tip.getX() + back * dx;
            double cy = tip.getY() + back * dy;
            // The wing ends use the perpendicular (dy, -dx) with opposite signs, and the path runs
            // wing, tip, wing.
            out.print("newpath " + at(cx + wing * dy, cy - wing * dx) + " moveto " + at(tip.getX(), tip.getY()) + " lineto "
                    + at(cx - wing * dy, cy + wing * dx) + " lineto stroke\n");
        }
    }

    private void writeLocation(Element location) {
        String centre = at(location.getX(), location.getY());
        // The fill runs inside gsave and grestore so that the circle path survives for the outline
        // stroke that follows.
        out.print("newpath " + centre + " 12 0 360 arc\ngsave ");
        // Without colours, locations are filled white rather than with the black that setColor
        // would force.
        if (colors) setColor(STATE_FILL_COL);
        else out.print("1 setgray\n");
        out.print("fill grestore\n");
        setColor(STATE_OUTLINE_COL);
        out.print("stroke\n");
        // Initial locations get an inner ring of radius 8.
        if (location.hasFlag("init")) out.print("newpath " + centre + " 8 0 360 arc stroke\n");
        // Committed and urgent marks: arcs of radius 5, as the editor draws them.
        if (location.hasFlag("committed")) out.print("newpath " + centre + " 5 50 310 arc stroke\n");
        else if (location.hasFlag("urgent")) out.print("newpath " + centre + " 5 150 390 arc stroke\n");
    }

    private void writeLabel(Property label) {
        int size = getFont(label).getSize();
        // Colour and font come through the label's prototype chain; with colors off, setColor
        // ignores the colour.
        setColor((Color) label.getPropertyValue("color"));
        // Only the font's size is used; text is always set in Helvetica.
        out.print("/Helvetica findfont " + size + " scalefont setfont\n");
        String[] lines = text(label).split("\n");
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i lies (i + 1) font sizes below the label's y, so the first
            // line hangs beneath the label point.
            out.print(at(label.getX(), label.getY() + (i + 1) * size) + " moveto (" + escape(lines[i]) + ") show\n");
        }
    }

    private static Font getFont(Property label) {
        return (Font) label.getPropertyValue("font");
    }

    // PostScript string text: brackets and backslashes escaped, other characters as octal codes.
    private static String escape(String text) {
        StringBuilder result = new StringBuilder();
        // For example, a tab becomes \11, and any character from 256 up is written as the code of
        // ?, which is \77.
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') result.append('\\').append(c);
            else if (c < 32 || c > 126) result.append('\\').append(Integer.toOctalString(c < 256 ? c : '?'));
            else result.append(c);
        }
        return result.toString();
    }
}
