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

// Referenced classes of package unnamed:
//            Drawable, ObjectIndex

public final class EditorCanvas extends JPanel
    implements Constants
{

    /**
     * Each renderer's position in this array is its serial: index.getSerial returns it, and
     * elementVisible is indexed by it.
     */
    public EditorCanvas(Drawable adrawable[])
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
        // Same hue as the selection outline at alpha 60 of 255, so the fill stays see-through.
        selectionFill = new Color(AREA_SELECT_COL.getRed(), AREA_SELECT_COL.getGreen(), AREA_SELECT_COL.getBlue(), 60);
        index = new ObjectIndex();
        this.renderers = adrawable;
        setBackground(PROCESS_FILL_COL);
        viewY = viewX = 0.0D;
        maxY = maxX = 1.0D;
        // One visibility flag per renderer. All start visible.
        elementVisible = new boolean[this.renderers.length];
        for(int i = 0; i < elementVisible.length; i++)
            elementVisible[i] = true;

    }

    public final Dimension getPreferredSize()
    {
        // World extent times zoom. For example, viewX 0 to maxX 400 at zoom 1.5 gives 600 pixels
        // wide.
        return new Dimension((int)Math.ceil((maxX - viewX) * zoom), (int)Math.ceil((maxY - viewY) * zoom));
    }

    /**
     * Calls made while a run is queued are merged into that run. The view bounds only ever grow
     * here. They never shrink to fit the elements.
     */
    public final void scheduleBoundsUpdate()
    {
        if(!boundsUpdatePending)
        {
            boundsUpdatePending = true;
            EventQueue.invokeLater(new Runnable() {

                public final void run()
                {
                    boundsUpdatePending = false;
                    Rectangle2D rectangle2d = getElementBounds();
                    boolean flag = false;
                    if(rectangle2d.getMinX() < viewX)
                    {
                        viewX = rectangle2d.getMinX();
                        flag = true;
                    }
                    if(rectangle2d.getMinY() < viewY)
                    {
                        viewY = rectangle2d.getMinY();
                        flag = true;
                    }
                    if(rectangle2d.getMaxX() > maxX)
                    {
                        maxX = rectangle2d.getMaxX();
                        flag = true;
                    }
                    if(rectangle2d.getMaxY() > maxY)
                    {
                        maxY = rectangle2d.getMaxY();
                        flag = true;
                    }
                    if(flag)
                    {
                        revalidate();
                        updateTransform();
                    }
                }

            });
        }
    }

    public final ObjectIndex getElementStore(Template template1)
    {
        // The index belongs to the current template only. Any other template gets null.
        return template != template1 ? null : index;
    }

    public final void setDocument(Document document1)
    {
        if(document1 == document)
            return;
        if(document != null)
        {
            // Renderers are told about the outgoing document before the field is replaced.
            Drawable adrawable[] = renderers;
            int j = adrawable.length;
            for(int k = 0; k < j; k++)
            {
                Drawable drawable = adrawable[k];
                drawable.onDocumentChanged(document);
            }

        }
        document = document1;
        // The template is cleared without refreshing, so the old index stays until setTemplate is
        // called.
        template = null;
        if(document != null)
        {
            int i = 0;
            Drawable adrawable1[] = renderers;
            int l = adrawable1.length;
            for(int i1 = 0; i1 < l; i1++)
            {
                Drawable drawable1 = adrawable1[i1];
                // The serial handed to each renderer is its array position, matching getSerial.
                drawable1.onInserted(this, i++, document);
            }

        }
        repaint();
    }

    private void refreshFromTemplate()
    {
        assert getGraphics() != null;
        // A fresh index is built on every refresh. Element numbers from before are invalid
        // afterwards, so the focus is dropped first.
        setFocusedElement(-1);
        index = new ObjectIndex();
        if(template != null)
        {
            // Keeps scheduleBoundsUpdate calls made by renderers during the rebuild from queuing a
            // redundant run. The bounds are read directly below instead.
            boundsUpdatePending = true;
            Drawable adrawable[] = renderers;
            int i = adrawable.length;
            for(int j = 0; j < i; j++)
            {
                Drawable drawable = adrawable[j];
                drawable.onTemplateChanged(template);
            }

            boundsUpdatePending = false;
            Rectangle2D rectangle2d = getElementBounds();
            viewX = rectangle2d.getMinX();
            viewY = rectangle2d.getMinY();
            maxX = rectangle2d.getMaxX();
            maxY = rectangle2d.getMaxY();
            if(getParent() instanceof JViewport)
            {
                Dimension dimension1 = ((JViewport)getParent()).getExtentSize();
                // Centres content smaller than the viewport. For example, an extent of 800 px at
                // zoom 2 is 400 units, so 100-unit-wide content moves viewX left by 150.
                double d = (double)dimension1.width / zoom;
                double d1 = (double)dimension1.height / zoom;
                if(d > maxX - viewX)
                    viewX -= (d - maxX + viewX) / 2D;
                if(d1 > maxY - viewY)
                    viewY -= (d1 - maxY + viewY) / 2D;
            }
        } else
        {
            viewY = viewX = 0.0D;
            maxY = maxX = 1.0D;
        }
        revalidate();
        updateTransform();
        repaint();
    }

    public final void setViewRect(double d, double d1, double d2, double d3)
    {
        assert getGraphics() != null;
        assert getParent() instanceof JViewport;
        JViewport jviewport = (JViewport)getParent();
        Dimension dimension = jviewport.getExtentSize();
        setFocusedElement(-1);
        index = new ObjectIndex();
        viewX = d;
        viewY = d1;
        maxX = d2;
        maxY = d3;
        if(template != null)
        {
            // The zoom is the largest value at which the requested rectangle fits in both
            // directions. With no template the zoom is left unchanged.
            zoom = Math.min((double)dimension.width / (maxX - viewX), (double)dimension.height / (maxY - viewY));
            boundsUpdatePending = true;
            Drawable adrawable[] = renderers;
            int i = adrawable.length;
            for(int j = 0; j < i; j++)
            {
                Drawable drawable = adrawable[j];
                drawable.onTemplateChanged(template);
            }

            boundsUpdatePending = false;
            Rectangle2D rectangle2d = getElementBounds();
            // The requested rectangle is widened so that every element stays reachable by
            // scrolling.
            viewX = Math.min(rectangle2d.getMinX(), viewX);
            viewY = Math.min(rectangle2d.getMinY(), viewY);
            maxX = Math.max(rectangle2d.getMaxX(), maxX);
            maxY = Math.max(rectangle2d.getMaxY(), maxY);
        }
        double d4 = (double)dimension.width / zoom;
        double d5 = (double)dimension.height / zoom;
        if(d4 > maxX - viewX)
            viewX -= (d4 - maxX + viewX) / 2D;
        if(d5 > maxY - viewY)
            viewY -= (d5 - maxY + viewY) / 2D;
        revalidate();
        updateTransform();
        repaint();
        // Scrolls to the requested top-left corner, converted to pixels after the transform has
        // been updated.
        Point2D.Double double1 = new Point2D.Double(d, d1);
        viewTransform.transform(double1, double1);
        // Scroll mode 0 is simple mode and 1 is blit mode. The jump is made without copying old
        // pixels, then blitting is restored.
        jviewport.setScrollMode(0);
        jviewport.setViewPosition(new Point((int)double1.getX(), (int)double1.getY()));
        jviewport.setScrollMode(1);
    }

    public final void setTemplate(Template template1)
    {
        assert template1 == null || template1.getDocument() == document;
        if(template1 != template)
        {
            // focusedElement numbers entries in the old index, so focus is dropped before that
            // index is replaced.
            setFocusedElement(-1);
            template = template1;
            refreshFromTemplate();
        }
    }

    private void updateTransform()
    {
        // Maps world to pixels as (p - view) * zoom. For example, with viewX -50 and zoom 2, world
        // x 10 becomes pixel 120.
        viewTransform.setToIdentity();
        viewTransform.scale(zoom, zoom);
        viewTransform.translate(-viewX, -viewY);
    }

    public final void setZoom(double d)
    {
        if(zoom == d)
            return;
        if(getParent() instanceof JViewport)
        {
            JViewport jviewport = (JViewport)getParent();
            Point point = jviewport.getViewPosition();
            Dimension dimension = jviewport.getExtentSize();
            try
            {
                // Turns the scroll position from pixels into world coordinates.
                viewTransform.inverseTransform(point, point);
            }
            catch(Exception exception)
            {
                throw new IllegalStateException(exception);
            }
            double d1 = point.getX();
            double d2 = point.getY();
            double d3 = (double)dimension.width / zoom;
            double d4 = (double)dimension.height / zoom;
            // Ratio of old to new zoom. The centre of the visible area stays fixed. For example,
            // zooming from 1 to 2 with an 800 px extent gives a new width of 400 units, and the
            // left edge moves right by 200.
            double d5 = zoom / d;
            d1 += (d3 - d5 * d3) / 2D;
            d2 += (d4 - d5 * d4) / 2D;
            setViewRect(d1, d2, d1 + d5 * d3, d2 + d5 * d4);
        } else
        {
            zoom = d;
            refreshFromTemplate();
        }
    }

    public final void setGridVisible(boolean flag)
    {
        if(flag != gridVisible)
        {
            gridVisible = flag;
            repaint();
        }
    }

    public final void setElementVisible(int i, boolean flag)
    {
        if(elementVisible[i] != flag)
        {
            elementVisible[i] = flag;
            repaint();
        }
    }

    public final void setGridSpacing(int i)
    {
        // Values below 32 are ignored.
        if(i != gridSpacing && i >= 32)
        {
            gridSpacing = i;
            if(gridVisible)
                repaint();
        }
    }

    /**
     * The arguments are in world coordinates. selectionArea is kept in pixels, rounded outward.
     */
    public final void setSelectionArea(double d, double d1, double d2, double d3)
    {
        if(selectionArea == null || selectionArea.getX() != d || selectionArea.getY() != d1 || selectionArea.getWidth() != d2 || selectionArea.getHeight() != d3)
        {
            Point2D.Double double1 = new Point2D.Double(d, d1);
            Point2D.Double double2 = new Point2D.Double(d + d2, d1 + d3);
            viewTransform.transform(double1, double1);
            viewTransform.transform(double2, double2);
            if(selectionArea != null)
                repaint((int)selectionArea.getX(), (int)selectionArea.getY(), (int)selectionArea.getWidth() + 1, (int)selectionArea.getHeight() + 1);
            else
                selectionArea = new Rectangle2D.Double();
            int i = (int)Math.floor(double1.getX());
            int j = (int)Math.floor(double1.getY());
            int k = (int)Math.ceil(double2.getX());
            int l = (int)Math.ceil(double2.getY());
            selectionArea.setRect(i, j, k - i, l - j);
            repaint(i, j, k - i + 1, l - j + 1);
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

    private static double snapDown(double d, double d1)
    {
        // Rounds down to a multiple of the step, also for negatives. For example, snapDown(-10,
        // 32) is -32 and snapUp(70, 32) is 96.
        return Math.floor(d / d1) * d1;
    }

    private static double snapUp(double d, double d1)
    {
        return Math.ceil(d / d1) * d1;
    }

    private void drawGrid(Graphics2D graphics2d, Rectangle rectangle)
    {
        Point2D.Double double1 = new Point2D.Double(rectangle.getX(), rectangle.getY());
        Point2D.Double double2 = new Point2D.Double(rectangle.getX() + rectangle.getWidth(), rectangle.getY() + rectangle.getHeight());
        try
        {
            viewTransform.inverseTransform(double1, double1);
            viewTransform.inverseTransform(double2, double2);
        }
        catch(NoninvertibleTransformException noninvertibletransformexception)
        {
            throw new IllegalStateException(noninvertibletransformexception);
        }
        // The clip is widened to whole grid cells in world space, then converted back to pixels.
        double1.setLocation(snapDown(double1.getX(), gridSpacing), snapDown(double1.getY(), gridSpacing));
        double2.setLocation(snapUp(double2.getX(), gridSpacing), snapUp(double2.getY(), gridSpacing));
        viewTransform.transform(double1, double1);
        viewTransform.transform(double2, double2);
        double d = (double)gridSpacing * zoom;
        graphics2d.setColor(gridColor);
        for(double d1 = double1.getX(); d1 <= double2.getX(); d1 += d)
        {
            // Columns left of the clip are skipped. Dots are drawn every 4 pixels along each grid
            // line.
            if(d1 < rectangle.getX())
                continue;
            int i = (int)d1;
            for(double d18 = double1.getY(); d18 <= double2.getY();)
            {
                graphics2d.drawLine(i, (int)d18, i, (int)d18);
                d18 += 4D;
            }

        }

        for(double d2 = double1.getY(); d2 <= double2.getY(); d2 += d)
        {
            if(d2 < rectangle.getY())
                continue;
            int j = (int)d2;
            for(double d19 = double1.getX(); d19 < double2.getX();)
            {
                graphics2d.drawLine((int)d19, j, (int)d19, j);
                d19 += 4D;
            }

        }

    }

    public final void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        Graphics2D graphics2d = (Graphics2D)graphics;
        // Drawn in pixel space before the view transform is applied. It is skipped when the cells
        // would be under 2 pixels apart.
        if(gridVisible && zoom * (double)gridSpacing >= 2D)
            drawGrid(graphics2d, graphics2d.getClipBounds());
        AffineTransform affinetransform = graphics2d.getTransform();
        graphics2d.transform(viewTransform);
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, com.talvitec.gui.Main.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // After the transform, the clip is in world coordinates, matching index.bounds.
        Rectangle2D rectangle2d = graphics2d.getClipBounds();
        double d = rectangle2d.getX();
        double d1 = rectangle2d.getY();
        double d2 = d + rectangle2d.getWidth();
        double d3 = d1 + rectangle2d.getHeight();
        if(index != null)
        {
            // Painting follows sortOrder, so later entries are drawn over earlier ones. The hit
            // tests walk the same order backwards, so the topmost element wins.
            index.sort();
            double ad[] = index.bounds;
            for(int i = 0; i < index.size; i++)
            {
                int j = index.sortOrder[i];
                int k = j << 2;
                // bounds holds four values per element: minX, minY, maxX, maxY. Only flagged
                // elements that overlap the clip are painted.
                if(index.isFlagged(j) && d2 >= ad[k] && d3 >= ad[k + 1] && d <= ad[k + 2] && d1 <= ad[k + 3])
                {
                    int l = index.getSerial(j);
                    if(elementVisible[l])
                        renderers[l].paint(index, j, graphics2d);
                }
            }

        }
        // selectionArea is in pixels, so it is drawn after the original transform is restored.
        graphics2d.setTransform(affinetransform);
        if(selectionArea != null)
        {
            graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            graphics2d.setColor(AREA_SELECT_COL);
            graphics2d.draw(selectionArea);
            if(com.talvitec.gui.Main.antialias)
            {
                graphics2d.setPaint(selectionFill);
                graphics2d.fill(selectionArea);
            }
        }
    }

    public final void scrollToRect(double d, double d1, double d2, double d3)
    {
        Point2D.Double double1 = new Point2D.Double(d, d1);
        Point2D.Double double2 = new Point2D.Double(d + d2, d1 + d3);
        viewTransform.transform(double1, double1);
        viewTransform.transform(double2, double2);
        scrollRectToVisible(new Rectangle((int)Math.floor(double1.getX()), (int)Math.floor(double1.getY()), (int)Math.ceil(double2.getX() - double1.getX()), (int)Math.ceil(double2.getY() - double1.getY())));
    }

    private void repaintRect(double d, double d1, double d2, double d3)
    {
        Point2D.Double double1 = new Point2D.Double(d, d1);
        Point2D.Double double2 = new Point2D.Double(d + d2, d1 + d3);
        viewTransform.transform(double1, double1);
        viewTransform.transform(double2, double2);
        // The width is measured from the floored origin so that the rounded-up right edge is still
        // covered.
        repaint((int)Math.floor(double1.getX()), (int)Math.floor(double1.getY()), (int)Math.ceil(double2.getX() - Math.floor(double1.getX())), (int)Math.ceil(double2.getY() - Math.floor(double1.getY())));
    }

    public final void repaintElement(int i)
    {
        // i is an element number. It is scaled to the offset of its four bounds values.
        assert i < index.size;
        double ad[] = index.bounds;
        i *= 4;
        repaintRect(ad[i], ad[i + 1], ad[i + 2] - ad[i], ad[i + 3] - ad[i + 1]);
    }

    public final int hitTestElement(double d, double d1)
    {
        index.sort();
        double ad[] = index.bounds;
        for(int i = index.size - 1; i >= 0; i--)
        {
            int j = index.sortOrder[i];
            int k = j << 2;
            int l = index.getSerial(j);
            // The box test is a cheap filter run before the renderer's exact contains test.
            // Hidden renderers are never hit.
            if(elementVisible[l] && d >= ad[k] && d1 >= ad[k + 1] && d <= ad[k + 2] && d1 <= ad[k + 3] && renderers[l].contains(index, j, d, d1))
                return j;
        }

        return -1;
    }

    public final int hitTestRenderer(double d, double d1, int i)
    {
        index.sort();
        double ad[] = index.bounds;
        for(int j = index.size - 1; j >= 0; j--)
        {
            int k = index.sortOrder[j];
            int l = k << 2;
            // Only elements of renderer i are tested, with 3 units of slack around the box.
            // Renderer visibility is not checked here.
            if(index.getSerial(k) == i && d >= ad[l] - 3D && d1 >= ad[l + 1] - 3D && d <= ad[l + 2] + 3D && d1 <= ad[l + 3] + 3D && renderers[i].contains(index, k, d, d1))
                return k;
        }

        return -1;
    }

    public final int indexOfElement(Object obj, int i)
    {
        return index.indexOf(obj, i);
    }

    /**
     * An element is marked only when its bounds lie fully inside the rectangle. aflag must hold at
     * least getElementCount() entries and is indexed by element number, not sort order.
     */
    public final void markIntersecting(double d, double d1, double d2, double d3, boolean aflag[])
    {
        double ad[] = index.bounds;
        for(int i = index.size - 1; i >= 0; i--)
        {
            int j = i << 2;
            aflag[i] = d <= ad[j] && d1 <= ad[j + 1] && d + d2 >= ad[j + 2] && d1 + d3 >= ad[j + 3];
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

    public final void setElementSelected(int i, boolean flag)
    {
        if(index.isSelected(i) != flag)
        {
            index.setSelected(i, flag);
            repaintElement(i);
        }
    }

    public final void setFocusedElement(int i)
    {
        if(focusedElement != i)
        {
            // The old element is unfocused through its renderer before the new one is focused.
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
    public int gridSpacing;
    private boolean gridVisible;
    public double zoom;
    private Drawable renderers[];
    private boolean elementVisible[];
    private int focusedElement;
    private ObjectIndex index;
    private Document document;
    private Template template;
    private Rectangle2D selectionArea;
    private double viewX;
    private double viewY;
    private double maxX;
    private double maxY;
    private boolean boundsUpdatePending;
    public AffineTransform viewTransform;
    private Color selectionFill;

}
