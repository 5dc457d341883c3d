/*
 * Draws text-valued properties of elements, one per object-index entry, as lines split at newline
 * characters, with error ranges shown in red and underlined. A template's reference property names
 * a prototype element; listeners on that prototype, its text property and the text property's x, y
 * and errors sub-properties add, remove or refresh entries as these change. paint, contains and
 * updateBounds all step down one font ascent per line, so drawn lines, hit tests and stored bounds
 * line up.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

public class MultilineTextDrawer extends ElementPainter {
    /**
     * Name of the template property whose value is the prototype element to watch; propertyName is
     * the text property read on that prototype and on the elements derived from it.
     */
    public String referenceName;
    public String propertyName;
    /**
     * Handed to setRelatedState whenever an entry's selection changes.
     */
    public int depth;

    public EventListener elementListener = new AbstractEventListener() {
        // A node inserted under the prototype has its own text property added as an entry; a node
        // about to be removed has that entry dropped.
        public void afterInsertion(Node parent, Node node) {
            MultilineTextDrawer.this.update(node.getLocalProperty(MultilineTextDrawer.this.propertyName));
        }

        public void beforeRemoval(Node parent, Node node) {
            MultilineTextDrawer.this.removeElement(node.getLocalProperty(MultilineTextDrawer.this.propertyName));
        }
    };

    public EventListener propertyListener = new AbstractEventListener() {
        public void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
            // A value appearing from null adds the entry, a value going to null removes it, and
            // any other change only refreshes it.
            if (oldValue == null) {
                MultilineTextDrawer.this.update(property);
                return;
            }
            if (newValue == null) {
                MultilineTextDrawer.this.removeElement(property);
                return;
            }
            MultilineTextDrawer.this.refresh(property);
        }
    };

    public EventListener coordinateListener = new AbstractEventListener() {
        public void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
            // x, y and errors are sub-properties of the text property, so their parent is the
            // entry to refresh.
            MultilineTextDrawer.this.refresh((Property)property.getParent());
        }
    };

    // empty texts are not added
    @Override
    public final void update(Element element) {
        if (element != null) {
            Property property = (Property)element;

            // getText must not return null here, since its length is read; only non-empty text
            // reaches the inherited update.
            String text = getText(property);
            if (text.length() > 0)
                super.update(element);
        }
    }

    public MultilineTextDrawer(int tag, String reference, String attribute, int depth) {
        super(tag);
        this.referenceName = reference;
        this.propertyName = attribute;
        this.depth = depth;
    }

    public final void onTemplateChanged(Template template) {
        // Every element in the template whose prototype is this exact object has its own local
        // text property added.
        final Element prototype = (Element)template.getPropertyValue(referenceName);

        template.acceptSafe(new AbstractVisitor() {
            @Override
            public void visitElement(Element element) {
                if (element.getPrototype() == prototype)
                    MultilineTextDrawer.this.update(element.getLocalProperty(propertyName));
            }
        });
    }

    @Override
    public final void addListeners(Element element) {
        // Expects the prototype, its text property and that property's x, y and errors
        // sub-properties to exist; removeListeners must detach the same listeners from the same
        // objects.
        Element prototype = (Element)element.getPropertyValue(referenceName);
        prototype.addListener(elementListener);
        Property property = prototype.getProperty(propertyName);
        property.addListener(propertyListener);

        Element positionProp = property.getProperty("x");
        positionProp.addListener(coordinateListener);
        positionProp = property.getProperty("y");
        positionProp.addListener(coordinateListener);

        positionProp = property.getProperty("errors");
        positionProp.addListener(coordinateListener);
    }

    @Override
    public final void removeListeners(Element element) {
        Element prototype = (Element)element.getPropertyValue(referenceName);
        prototype.removeListener(elementListener);
        Property property = prototype.getProperty(propertyName);
        property.removeListener(propertyListener);
        Element positionProp = property.getProperty("x");
        positionProp.removeListener(coordinateListener);
        positionProp = property.getProperty("y");
        positionProp.removeListener(coordinateListener);
        positionProp = property.getProperty("errors");
        positionProp.removeListener(coordinateListener);
    }

    @Override
    public final void paint(ObjectIndex objectIndex, int i, Graphics2D g) {
        Property property = (Property)objectIndex.getObject(i);

        Vector errors = getErrors(property);
        final String text = getText(property);

        int offX = getX(property);
        int offY = getY(property);
        int sepPos = text.indexOf('\n');
        // Any error range sends drawing through the attributed-string path; otherwise the plain
        // path below draws everything in one font and colour.
        final boolean hasErrors = errors != null && errors.size() > 0;
        final Font font = getFont(property);
        final Color color = chooseColor(objectIndex, i, getColor(property));
        final int fontAscent = getFontMetrics(property).getAscent();

        // for multiline text
        if (hasErrors) {
            AttributedString attributedString = new AttributedString(text);
            attributedString.addAttribute(TextAttribute.FOREGROUND, color);
            attributedString.addAttribute(TextAttribute.FONT, font);

            // getBaseOffset always returns 0, so error positions index the text directly.
            int baseOffset = getBaseOffset();

            // mark each error range in red, underlined
            for (Object o : errors) {
                ErrorRangeException ere = (ErrorRangeException)o;

                // For a 10-character text, range 12-15 becomes 0-10, range 5-3 becomes 0-10, range
                // 4-4 becomes 4-5 so one character is marked, and 2-20 becomes 2-10.
                int beginOffset = baseOffset + ere.start;
                int endOffset = baseOffset + ere.end;

                // A start at or past the end moves to 0, and an end past the text is cut at its
                // end.
                if (beginOffset >= text.length())
                    beginOffset = 0;
                else if (beginOffset > endOffset) {
                    beginOffset = 0;
                    endOffset = text.length();
                }
                else if (beginOffset == endOffset)
                    endOffset++;
                if (endOffset > text.length())
                    endOffset = text.length();

                attributedString.addAttribute(TextAttribute.FOREGROUND, Color.red, beginOffset, endOffset);
                attributedString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, beginOffset, endOffset);
            }

            int from = 0;
            while (sepPos > -1) {
                // An empty line draws nothing but still advances one ascent, keeping the later
                // lines in place.
                if (sepPos > from) {
                    AttributedCharacterIterator iterator = attributedString.getIterator(null, from, sepPos);
                    g.drawString(iterator, offX, offY + fontAscent);
                }

                offY += fontAscent;
                from = sepPos + 1;
                sepPos = text.indexOf('\n', from);
            }

            // Text after the last newline is the final line; a trailing newline leaves nothing
            // more to draw.
            if (text.length() > from) {
                AttributedCharacterIterator iterator = attributedString.getIterator(null, from, text.length());
                g.drawString(iterator, offX, offY + fontAscent);
            }

            return;
        }


        g.setFont(font);
        g.setColor(color);

        // for multiline text
        int from = 0;
        // Lines advance by the font ascent only, with no descent or leading, the same step
        // contains and updateBounds use.
        while (sepPos > -1) {
            String line = text.substring(from, sepPos);
            g.drawString(line, offX, offY + fontAscent);
            offY += fontAscent;
            from = sepPos + 1;
            sepPos = text.indexOf('\n', from);
        }
        // if there were multiple lines, print the rest of the text in last line
        String lastLine = from > 0 ? text.substring(from) : text;
        g.drawString(lastLine, offX, offY + fontAscent);
    }

    @Override
    public final boolean contains(ObjectIndex objectIndex, int i, double clickPosX, double clickPosY) {
        Property property = (Property)objectIndex.getObject(i);

        final String text = getText(property);

        int sepPos = text.indexOf('\n');

        // Text without a newline counts as hit for any point, so only multi-line text is measured
        // line by line.
        if (sepPos == -1) // single line
            return true;


        // Same zoom and rendering hints as updateBounds, so the measured lines agree with the
        // stored bounds.
        Graphics2D g = (Graphics2D)view.getGraphics();
        g.scale(view.zoom, view.zoom);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            Main.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        Font font = getFont(property);
        FontMetrics metrics = g.getFontMetrics(font);
        final int fontAscent = metrics.getAscent();


        int offX = getX(property);
        int offY = getY(property);
        int from = 0;

        // The click is moved into coordinates relative to the first line's baseline, which is
        // where getStringBounds places text, with its rectangle starting above zero.
        clickPosX -= offX;
        clickPosY -= offY + fontAscent;

        do {
            Rectangle2D bounds = metrics.getStringBounds(text, from, sepPos, g);
            if (bounds.contains(clickPosX, clickPosY))
                return true;

            // A miss above the current baseline cannot land on any lower line, so the search stops
            // there.
            if (clickPosY < 0)
                return false;

            // Moves the click up one line, the same ascent step paint uses.
            clickPosY -= fontAscent;

            from = sepPos + 1;
        }
        while ((sepPos = text.indexOf('\n', from)) > -1);

        // check bounds for last line
        Rectangle2D bounds = metrics.getStringBounds(text, from, text.length(), g);
        boolean result = bounds.contains(clickPosX, clickPosY);

        return result;
    }

    @Override
    public final void setSelected(ObjectIndex objectIndex, int i, boolean selected) {
        Property property = (Property)objectIndex.getObject(i);
        // The selection state goes to setRelatedState with this drawer's depth and the element
        // owning the property, then the entry is emphasized and repainted.
        setRelatedState(depth, property.getParent(), selected);
        objectIndex.setEmphasized(i, selected);
        view.repaintElement(i);
    }

    @Override
    public final void updateBounds(ObjectIndex objectIndex, Element element, int i) {
        final Property property = (Property)element;

        final String text = getText(property);

        // Measured at the view's zoom with fractional metrics on, the same setup as contains, so
        // hit tests match these bounds.
        Graphics2D g = (Graphics2D)view.getGraphics();
        g.scale(view.zoom, view.zoom);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            Main.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        Font font = getFont(property);
        FontMetrics metrics = g.getFontMetrics(font);
        final int fontAscent = metrics.getAscent();


        double maxWidth = 0;
        double totalHeight = 0;

        int sepPos;
        int from = 0;

        // Each line ending in a newline adds one ascent of height and offers its width to the
        // running maximum.
        while ((sepPos = text.indexOf('\n', from)) > -1) {
            Rectangle2D bounds = metrics.getStringBounds(text, from, sepPos, g);
            maxWidth = Math.max(maxWidth, bounds.getWidth());

            totalHeight += fontAscent;

            from = sepPos + 1;
        }
        // the rest of the text is the last line
        Rectangle2D bounds = metrics.getStringBounds(text, from, text.length(), g);
        maxWidth = Math.max(maxWidth, bounds.getWidth());
        // The last line adds its full measured height rather than one ascent, so the space below
        // its baseline is covered.
        totalHeight += bounds.getHeight();


        int offX, offY;

        // bounds with a small margin around the text
        objectIndex.setBounds(i, (offX = getX(element)) - 2, (offY = getY(element)) - 1,
            offX + maxWidth + 2, offY + totalHeight + 1);
        g.dispose();
    }

    public final FontMetrics getFontMetrics(Property property) {
        // Uses the view's graphics without the zoom or hints set in updateBounds, so the ascent
        // paint steps by is the unscaled one.
        Graphics g = view.getGraphics();
        FontMetrics metrics = g.getFontMetrics(getFont(property));
        g.dispose();
        return metrics;
    }

    public static Font getFont(Property property) {
        return (Font)property.getPropertyValue("font");
    }

    public static Color getColor(Property property) {
        return (Color)property.getPropertyValue("color");
    }

    public String getText(Property property) {
        return (String)property.getValue();
    }

    public Vector getErrors(Property property) {
        return (Vector)property.getPropertyValue("errors");
    }

    public static int getBaseOffset() {
        return 0;
    }
}
