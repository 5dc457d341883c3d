/*
 * Draws the elements of one template in a Swing panel and hands each element's painting, hit
 * testing and focus state to the renderer whose position in the renderers array equals the serial
 * the ObjectIndex stores for that element. The index holds four bound values per element plus sort
 * order and flags. refreshFromTemplate and setViewRect replace it, so element numbers are valid
 * only until the next rebuild. Model coordinates map to pixels through viewTransform, built from
 * zoom and the model range viewX..maxX by viewY..maxY, which also sets the preferred size. Grid
 * and selection rectangle are drawn in pixel space, elements in model space.
 */
package unnamed;

import com.talvitec.model.core2.Constants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JViewport;

public final class EditorCanvas extends JPanel
    implements Constants
{

    /**
     * All renderers start visible, and the model range 0..1 gives a one-pixel preferred size at
     * zoom 1 until a template is set.
     */
    public EditorCanvas(Drawable[] renderers)
    {
        gridColor = Color.gray;
        gridSpacing = 32;
        gridVisible = false;
        zoom = 1.0D;
        focusedElement = -1;
        document = null;
        template = null;
        boundsUpdatePending = false;
        viewTransform = new AffineTransform();
        // Translucent version of the selection outline colour, alpha 60 of 255, used to fill the
        // rubber-band rectangle when antialiasing is on.
        selectionFill = new Color(AREA_SELECT_COL.getRed(), AREA_SELECT_COL.getGreen(), AREA_SELECT_COL.getBlue(), 60);
        index = new ObjectIndex();
        this.renderers = renderers;
        setBackground(PROCESS_FILL_COL);
        viewY = viewX = 0.0D;
        maxY = maxX = 1.0D;
        elementVisible = new boolean[this.renderers.length];
        for(int i = 0; i < elementVisible.length; i++)
            elementVisible[i] = true;

    }

    /**
     * Pixel size of the whole model range at the current zoom, rounded up; for example viewX -50,
     * maxX 300 and zoom 2 give a width of 700.
     */
    public final Dimension getPreferredSize()
    {
        return new Dimension((int)Math.ceil((maxX - viewX) * zoom), (int)Math.ceil((maxY - viewY) * zoom));
    }

    /**
     * Coalesces requests to widen the model range into one task on the event thread. While
     * boundsUpdatePending is true, either a task is already queued or a rebuild is running that
     * reads the bounds itself, so further calls do nothing.
     */
    public final void scheduleBoundsUpdate()
    {
        if(!boundsUpdatePending)
        {
            boundsUpdatePending = true;
            EventQueue.invokeLater(new Runnable() {

                public final void run()
                {
                    // The flag is cleared first so that a request made after this point queues a
                    // new task.
                    boundsUpdatePending = false;
                    Rectangle2D bounds = getElementBounds();
                    boolean grown = false;
                    // The range only grows here; elements that shrink or vanish leave it unchanged
                    // until refreshFromTemplate fits it again.
                    if(bounds.getMinX() < viewX)
                    {
                        viewX = bounds.getMinX();
                        grown = true;
                    }
                    if(bounds.getMinY() < viewY)
                    {
                        viewY = bounds.getMinY();
                        grown = true;
                    }
                    if(bounds.getMaxX() > maxX)
                    {
                        maxX = bounds.getMaxX();
                        grown = true;
                    }
                    if(bounds.getMaxY() > maxY)
                    {
                        maxY = bounds.getMaxY();
                        grown = true;
                    }
                    // revalidate makes the scroll pane fetch the new preferred size, and the
                    // transform is rebuilt because viewX or viewY may have moved.
                    if(grown)
                    {
                        revalidate();
                        updateTransform();
                    }
                }

            });
        }
    }

    /**
     * Returns the live index only to a caller holding the current template; any other template
     * gets null.
     */
    public final ObjectIndex getElementStore(Template forTemplate)
    {
        return template != forTemplate ? null : index;
    }

    /**
     * Renderers receive onDocumentChanged with the outgoing document, then onInserted with this
     * canvas, their array position and the new document. The template is cleared without
     * rebuilding the index; setTemplate does the rebuild and asserts that its template belongs to
     * the document set here.
     */
    public final void setDocument(Document newDocument)
    {
        if(newDocument == document)
            return;
        if(document != null)
        {
            for(Drawable drawable : renderers)
            {
                drawable.onDocumentChanged(document);
            }

        }
        document = newDocument;
        template = null;
        if(document != null)
        {
            int i = 0;
            for(Drawable drawable : renderers)
            {
                drawable.onInserted(this, i++, document);
            }

        }
        repaint();
    }

    /**
     * Rebuilds the index by having each renderer handle onTemplateChanged, then fits the model
     * range exactly to the elements, so unlike scheduleBoundsUpdate it can also shrink. Requires a
     * displayable component, since getGraphics returns null otherwise.
     */
    private void refreshFromTemplate()
    {
        assert getGraphics() != null;
        // A fresh index is built on every refresh. Element numbers from before are invalid
        // afterwards, so the focus is dropped first.
        setFocusedElement(-1);
        index = new ObjectIndex();
        if(template != null)
        {
            // With the flag set, scheduleBoundsUpdate calls made by renderers during the rebuild
            // do nothing; the bounds are read directly once they finish.
            boundsUpdatePending = true;
            for(Drawable drawable : renderers)
            {
                drawable.onTemplateChanged(template);
            }

            boundsUpdatePending = false;
            Rectangle2D bounds = getElementBounds();
            viewX = bounds.getMinX();
            viewY = bounds.getMinY();
            maxX = bounds.getMaxX();
            maxY = bounds.getMaxY();
            // When the viewport shows more than the content on an axis, half the slack is placed
            // before the content so it appears centred. For example an 800 px extent at zoom 2
            // shows 400 units; content 0..300 leaves 100, so viewX becomes -50 and the content
            // starts 100 px in.
            if(getParent() instanceof JViewport)
            {
                Dimension extent = ((JViewport)getParent()).getExtentSize();
                double visibleWidth = extent.width / zoom;
                double visibleHeight = extent.height / zoom;
                if(visibleWidth > maxX - viewX)
                    viewX -= (visibleWidth - maxX + viewX) / 2D;
                if(visibleHeight > maxY - viewY)
                    viewY -= (visibleHeight - maxY + viewY) / 2D;
            }
        } else
        {
            // Without a template the range falls back to 0..1 as in the constructor.
            viewY = viewX = 0.0D;
            maxY = maxX = 1.0D;
        }
        // The new range changes both the preferred size and the pixel mapping, so both are
        // refreshed before repainting.
        revalidate();
        updateTransform();
        repaint();
    }

    /**
     * Zooms and scrolls so that the model rectangle left..right by top..bottom fills the viewport;
     * the canvas must be displayable and sit directly in a JViewport. The index is rebuilt, and
     * the model range becomes the union of the rectangle and the element bounds.
     */
    public final void setViewRect(double left, double top, double right, double bottom)
    {
        assert getGraphics() != null;
        assert getParent() instanceof JViewport;
        JViewport viewport = (JViewport)getParent();
        Dimension extent = viewport.getExtentSize();
        // Focus is dropped before the index is replaced, since the focused number refers to the
        // old index.
        setFocusedElement(-1);
        index = new ObjectIndex();
        viewX = left;
        viewY = top;
        maxX = right;
        maxY = bottom;
        if(template != null)
        {
            // The smaller of the two fits keeps the whole rectangle visible: an 800x600 extent and
            // a rectangle of 400 by 200 units give min(2, 3) = 2. Zoom only changes when a
            // template is set.
            zoom = Math.min(extent.width / (maxX - viewX), extent.height / (maxY - viewY));
            boundsUpdatePending = true;
            for(Drawable drawable : renderers)
            {
                drawable.onTemplateChanged(template);
            }

            boundsUpdatePending = false;
            Rectangle2D bounds = getElementBounds();
            viewX = Math.min(bounds.getMinX(), viewX);
            viewY = Math.min(bounds.getMinY(), viewY);
            maxX = Math.max(bounds.getMaxX(), maxX);
            maxY = Math.max(bounds.getMaxY(), maxY);
        }
        // Centring uses whatever zoom is now in effect, which is the old one when no template is
        // set.
        double visibleWidth = extent.width / zoom;
        double visibleHeight = extent.height / zoom;
        if(visibleWidth > maxX - viewX)
            viewX -= (visibleWidth - maxX + viewX) / 2D;
        if(visibleHeight > maxY - viewY)
            viewY -= (visibleHeight - maxY + viewY) / 2D;
        revalidate();
        updateTransform();
        repaint();
        // The requested top-left corner is mapped to pixels with the new transform and becomes the
        // view position.
        Point2D.Double corner = new Point2D.Double(left, top);
        viewTransform.transform(corner, corner);
        // Scroll mode 0 is JViewport.SIMPLE_SCROLL_MODE and 1 is BLIT_SCROLL_MODE; the jump is
        // made in simple mode so the viewport redraws its whole view instead of copying pixels,
        // then blitting is restored.
        viewport.setScrollMode(0);
        viewport.setViewPosition(new Point((int)corner.getX(), (int)corner.getY()));
        viewport.setScrollMode(1);
    }

    /**
     * Focus is cleared while the old index is still in place, because refreshFromTemplate replaces
     * it.
     */
    public final void setTemplate(Template newTemplate)
    {
        assert newTemplate == null || newTemplate.getDocument() == document;
        if(newTemplate != template)
        {
            setFocusedElement(-1);
            template = newTemplate;
            refreshFromTemplate();
        }
    }

    /**
     * Scale then translate maps a model point p to (p - viewX) * zoom; with viewX -50 and zoom 2,
     * model x 0 lands at pixel 100.
     */
    private void updateTransform()
    {
        viewTransform.setToIdentity();
        viewTransform.scale(zoom, zoom);
        viewTransform.translate(-viewX, -viewY);
    }

    /**
     * Inside a viewport the new zoom keeps the centre of the visible area fixed and is applied
     * through setViewRect; otherwise the zoom is stored and the index rebuilt.
     */
    public final void setZoom(double newZoom)
    {
        if(zoom == newZoom)
            return;
        if(getParent() instanceof JViewport)
        {
            JViewport viewport = (JViewport)getParent();
            Point point = viewport.getViewPosition();
            Dimension extent = viewport.getExtentSize();
            try
            {
                // The view position is in pixels; the inverse maps it to the model point at the
                // viewport's top-left. A zero zoom makes the transform non-invertible and ends in
                // IllegalStateException.
                viewTransform.inverseTransform(point, point);
            }
            catch(Exception e)
            {
                throw new IllegalStateException(e);
            }
            double left = point.getX();
            double top = point.getY();
            double visibleWidth = extent.width / zoom;
            double visibleHeight = extent.height / zoom;
            // The visible width shrinks by ratio and the left edge moves by half the lost width.
            // For example zoom 1 to 2 with an 800 px extent: visible 800 units, new width 400,
            // left moves by 200, so the centre stays 400 units from the old left.
            double ratio = zoom / newZoom;
            left += (visibleWidth - ratio * visibleWidth) / 2D;
            top += (visibleHeight - ratio * visibleHeight) / 2D;
            setViewRect(left, top, left + ratio * visibleWidth, top + ratio * visibleHeight);
        } else
        {
            zoom = newZoom;
            refreshFromTemplate();
        }
    }

    public final void setGridVisible(boolean visible)
    {
        if(visible != gridVisible)
        {
            gridVisible = visible;
            repaint();
        }
    }

    /**
     * rendererIndex is the renderer's array position; a hidden renderer's elements are neither
     * painted nor found by hitTestElement.
     */
    public final void setElementVisible(int rendererIndex, boolean visible)
    {
        if(elementVisible[rendererIndex] != visible)
        {
            elementVisible[rendererIndex] = visible;
            repaint();
        }
    }

    /**
     * Spacing below 32 is ignored, and a change repaints only when the grid is shown.
     */
    public final void setGridSpacing(int spacing)
    {
        if(spacing != gridSpacing && spacing >= 32)
        {
            gridSpacing = spacing;
            if(gridVisible)
                repaint();
        }
    }

    /**
     * Takes the rectangle in model units and stores it in pixels, widened outward to whole pixels.
     * At zoom 2 with viewX 0, x 1.3 and width 2 give left floor(2.6) = 2 and right ceil(6.6) = 7,
     * width 5. The old and new areas are both repainted.
     */
    public final void setSelectionArea(double x, double y, double width, double height)
    {
        if(selectionArea == null || selectionArea.getX() != x || selectionArea.getY() != y || selectionArea.getWidth() != width || selectionArea.getHeight() != height)
        {
            Point2D.Double topLeft = new Point2D.Double(x, y);
            Point2D.Double bottomRight = new Point2D.Double(x + width, y + height);
            viewTransform.transform(topLeft, topLeft);
            viewTransform.transform(bottomRight, bottomRight);
            if(selectionArea != null)
                repaint((int)selectionArea.getX(), (int)selectionArea.getY(), (int)selectionArea.getWidth() + 1, (int)selectionArea.getHeight() + 1);
            else
                selectionArea = new Rectangle2D.Double();
            int left = (int)Math.floor(topLeft.getX());
            int top = (int)Math.floor(topLeft.getY());
            int right = (int)Math.ceil(bottomRight.getX());
            int bottom = (int)Math.ceil(bottomRight.getY());
            selectionArea.setRect(left, top, right - left, bottom - top);
            repaint(left, top, right - left + 1, bottom - top + 1);
        }
    }

    public final void clearSelectionArea()
    {
        if(selectionArea != null)
        {
            repaint((int)selectionArea.getX(), (int)selectionArea.getY(), (int)selectionArea.getWidth() + 1, (int)selectionArea.getHeight() + 1);
            selectionArea = null;
        }
    }

    /**
     * Rounds down to a multiple of step: -5 with step 32 gives -32, while snapUp gives 0.
     */
    private static double snapDown(double value, double step)
    {
        return Math.floor(value / step) * step;
    }

    private static double snapUp(double value, double step)
    {
        return Math.ceil(value / step) * step;
    }

    /**
     * Draws the grid as dots in pixel space. The clip is taken to model units, widened outward to
     * multiples of gridSpacing so lines fall on model grid positions, and mapped back. Dots sit
     * every 4 pixels along each line at any zoom, while lines are gridSpacing * zoom pixels apart.
     */
    private void drawGrid(Graphics2D g2, Rectangle clip)
    {
        Point2D.Double topLeft = new Point2D.Double(clip.getX(), clip.getY());
        Point2D.Double bottomRight = new Point2D.Double(clip.getX() + clip.getWidth(), clip.getY() + clip.getHeight());
        try
        {
            viewTransform.inverseTransform(topLeft, topLeft);
            viewTransform.inverseTransform(bottomRight, bottomRight);
        }
        catch(NoninvertibleTransformException e)
        {
            throw new IllegalStateException(e);
        }
        topLeft.setLocation(snapDown(topLeft.getX(), gridSpacing), snapDown(topLeft.getY(), gridSpacing));
        bottomRight.setLocation(snapUp(bottomRight.getX(), gridSpacing), snapUp(bottomRight.getY(), gridSpacing));
        viewTransform.transform(topLeft, topLeft);
        viewTransform.transform(bottomRight, bottomRight);
        double step = gridSpacing * zoom;
        g2.setColor(gridColor);
        for(double x = topLeft.getX(); x <= bottomRight.getX(); x += step)
        {
            // Lines before the clip edge, produced by snapping down, would be clipped anyway and
            // are skipped.
            if(x < clip.getX())
                continue;
            int column = (int)x;
            for(double y = topLeft.getY(); y <= bottomRight.getY();)
            {
                // A line with equal ends draws a single pixel.
                g2.drawLine(column, (int)y, column, (int)y);
                y += 4D;
            }

        }

        for(double y = topLeft.getY(); y <= bottomRight.getY(); y += step)
        {
            if(y < clip.getY())
                continue;
            int row = (int)y;
            for(double x = topLeft.getX(); x < bottomRight.getX();)
            {
                g2.drawLine((int)x, row, (int)x, row);
                x += 4D;
            }

        }

    }

    /**
     * Paint order is background, then grid in pixels, then elements in model space under
     * viewTransform, then the selection rectangle in pixels after the transform is restored.
     */
    public final void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D)graphics;
        // The grid is skipped when its lines would be under 2 pixels apart.
        if(gridVisible && zoom * gridSpacing >= 2D)
            drawGrid(g2, g2.getClipBounds());
        AffineTransform savedTransform = g2.getTransform();
        g2.transform(viewTransform);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, com.talvitec.gui.Main.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // After the transform the clip bounds are in model units, so they compare directly with
        // the stored element bounds.
        Rectangle2D clip = g2.getClipBounds();
        double clipMinX = clip.getX();
        double clipMinY = clip.getY();
        double clipMaxX = clipMinX + clip.getWidth();
        double clipMaxY = clipMinY + clip.getHeight();
        if(index != null)
        {
            // Elements are painted in sort order, so later ones cover earlier ones; the hit tests
            // walk the same order backwards to find the topmost.
            index.sort();
            double[] bounds = index.bounds;
            for(int i = 0; i < index.size; i++)
            {
                int element = index.sortOrder[i];
                // Each element owns four consecutive bound values: min x, min y, max x, max y.
                int offset = element << 2;
                // Only flagged elements whose box overlaps the clip are painted.
                if(index.isFlagged(element) && clipMaxX >= bounds[offset] && clipMaxY >= bounds[offset + 1] && clipMinX <= bounds[offset + 2] && clipMinY <= bounds[offset + 3])
                {
                    int rendererIndex = index.getSerial(element);
                    if(elementVisible[rendererIndex])
                        renderers[rendererIndex].paint(index, element, g2);
                }
            }

        }
        g2.setTransform(savedTransform);
        if(selectionArea != null)
        {
            // The outline is drawn without antialiasing so it stays on the whole-pixel edges
            // computed in setSelectionArea; the translucent fill is added only when antialiasing
            // is on.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setColor(AREA_SELECT_COL);
            g2.draw(selectionArea);
            if(com.talvitec.gui.Main.antialias)
            {
                g2.setPaint(selectionFill);
                g2.fill(selectionArea);
            }
        }
    }

    /**
     * Maps a model rectangle to the enclosing whole-pixel rectangle and asks the enclosing
     * viewport to scroll it into view.
     */
    public final void scrollToRect(double x, double y, double width, double height)
    {
        Point2D.Double topLeft = new Point2D.Double(x, y);
        Point2D.Double bottomRight = new Point2D.Double(x + width, y + height);
        viewTransform.transform(topLeft, topLeft);
        viewTransform.transform(bottomRight, bottomRight);
        scrollRectToVisible(new Rectangle((int)Math.floor(topLeft.getX()), (int)Math.floor(topLeft.getY()), (int)Math.ceil(bottomRight.getX() - topLeft.getX()), (int)Math.ceil(bottomRight.getY() - topLeft.getY())));
    }

    private void repaintRect(double x, double y, double width, double height)
    {
        Point2D.Double topLeft = new Point2D.Double(x, y);
        Point2D.Double bottomRight = new Point2D.Double(x + width, y + height);
        viewTransform.transform(topLeft, topLeft);
        viewTransform.transform(bottomRight, bottomRight);
        // Width is measured from the floored left edge so the right edge is still covered: left
        // 2.6 and right 6.2 give origin 2 and width ceil(4.2) = 5, reaching pixel 7.
        repaint((int)Math.floor(topLeft.getX()), (int)Math.floor(topLeft.getY()), (int)Math.ceil(bottomRight.getX() - Math.floor(topLeft.getX())), (int)Math.ceil(bottomRight.getY() - Math.floor(topLeft.getY())));
    }

    /**
     * i is an element number, not a sort position; the repaint covers its stored box.
     */
    public final void repaintElement(int i)
    {
        assert i < index.size;
        double[] bounds = index.bounds;
        i *= 4;
        repaintRect(bounds[i], bounds[i + 1], bounds[i + 2] - bounds[i], bounds[i + 3] - bounds[i + 1]);
    }

    /**
     * Returns the topmost visible element whose box and whose renderer's own test both contain the
     * model point, or -1.
     */
    public final int hitTestElement(double x, double y)
    {
        index.sort();
        double[] bounds = index.bounds;
        for(int i = index.size - 1; i >= 0; i--)
        {
            int element = index.sortOrder[i];
            int offset = element << 2;
            int rendererIndex = index.getSerial(element);
            // The box test is a cheap filter run before the renderer's exact contains test.
            // Hidden renderers are never hit.
            if(elementVisible[rendererIndex] && x >= bounds[offset] && y >= bounds[offset + 1] && x <= bounds[offset + 2] && y <= bounds[offset + 3] && renderers[rendererIndex].contains(index, element, x, y))
                return element;
        }

        return -1;
    }

    /**
     * Returns the topmost element of one renderer that contains the model point, or -1.
     */
    public final int hitTestRenderer(double x, double y, int rendererIndex)
    {
        index.sort();
        double[] bounds = index.bounds;
        for(int j = index.size - 1; j >= 0; j--)
        {
            int element = index.sortOrder[j];
            int offset = element << 2;
            // Only elements of the given renderer are tested, with 3 units of slack around the box.
            // Renderer visibility is not checked here.
            if(index.getSerial(element) == rendererIndex && x >= bounds[offset] - 3D && y >= bounds[offset + 1] - 3D && x <= bounds[offset + 2] + 3D && y <= bounds[offset + 3] + 3D && renderers[rendererIndex].contains(index, element, x, y))
                return element;
        }

        return -1;
    }

    public final int indexOfElement(Object object, int rendererIndex)
    {
        return index.indexOf(object, rendererIndex);
    }

    /**
     * An element is marked only when its bounds lie fully inside the rectangle. marked must hold at
     * least getElementCount() entries and is indexed by element number, not sort order.
     */
    public final void markIntersecting(double x, double y, double width, double height, boolean[] marked)
    {
        double[] bounds = index.bounds;
        for(int i = index.size - 1; i >= 0; i--)
        {
            int offset = i << 2;
            // Every entry below the element count is overwritten, so marks from an earlier call
            // don't survive; flags and renderer visibility are not considered.
            marked[i] = x <= bounds[offset] && y <= bounds[offset + 1] && x + width >= bounds[offset + 2] && y + height >= bounds[offset + 3];
        }

    }

    public final int getElementCount()
    {
        return index.size;
    }

    public final Object getElementObject(int i)
    {
        return index.objects[i];
    }

    public final int getRendererIndex(int i)
    {
        return index.getSerial(i);
    }

    public final boolean isElementSelected(int i)
    {
        return index.isSelected(i);
    }

    public final void setElementSelected(int i, boolean selected)
    {
        // Repaints only on a real change, over the element's box.
        if(index.isSelected(i) != selected)
        {
            index.setSelected(i, selected);
            repaintElement(i);
        }
    }

    /**
     * The previously focused element's renderer is told to unset it, then the new one's renderer
     * to set it. -1 means no focus; any other value must be an element number in the current
     * index.
     */
    public final void setFocusedElement(int i)
    {
        if(focusedElement != i)
        {
            if(focusedElement > -1)
                renderers[index.getSerial(focusedElement)].setSelected(index, focusedElement, false);
            focusedElement = i;
            if(focusedElement > -1)
                renderers[index.getSerial(focusedElement)].setSelected(index, focusedElement, true);
        }
    }

    public final Rectangle2D getElementBounds()
    {
        return index.getBounds();
    }

    private Color gridColor;
    /**
     * Grid step in model units; setGridSpacing keeps it at 32 or more.
     */
    public int gridSpacing;
    private boolean gridVisible;
    /**
     * Pixels per model unit.
     */
    public double zoom;
    /**
     * A renderer's position in this array is the serial the index stores for each of its elements,
     * and the index used for elementVisible.
     */
    private Drawable renderers[];
    private boolean elementVisible[];
    /**
     * Element number holding focus, or -1.
     */
    private int focusedElement;
    /**
     * Replaced on every rebuild; element numbers refer to the current instance.
     */
    private ObjectIndex index;
    private Document document;
    private Template template;
    /**
     * Selection rectangle in pixel coordinates, or null when none is shown.
     */
    private Rectangle2D selectionArea;
    /**
     * Model coordinate drawn at pixel 0 of the panel; maxX and maxY close the scrollable model
     * range.
     */
    private double viewX;
    private double viewY;
    private double maxX;
    private double maxY;
    /**
     * True while a bounds task is queued or a rebuild is running.
     */
    private boolean boundsUpdatePending;
    /**
     * Maps model units to panel pixels; rebuilt by updateTransform.
     */
    public AffineTransform viewTransform;
    private Color selectionFill;

}
