package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

final public class WrapFlowLayout extends FlowLayout
{
    public WrapFlowLayout(int align, int hgap, int vgap) { super(align, hgap, vgap); }

    /**
     * Preferred width is the widest visible child plus insets and two hgaps. Height comes from
     * wrapping the children, with the gaps between them, into rows no wider than that child, so the
     * first child never starts an empty row.
     */
    public final Dimension preferredLayoutSize(Container target)
    {
        Dimension dim;
        synchronized (target.getTreeLock())
        {
            dim = new Dimension(0, 0);
            int n = target.getComponentCount();
            for (int i = 0; i < n; i++)
            {
                Component m = target.getComponent(i);
                if (m.isVisible())
                {
                    Dimension size = m.getPreferredSize();
                    dim.width  = Math.max(dim.width,   size.width);
                }
            }

            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = 0; i < n; i++)
            {
                Component m = target.getComponent(i);
                if (m.isVisible())
                {
                    Dimension size = m.getPreferredSize();
                    // Example: widths 40, 30, 50 and heights 10, 20, 10 with vgap 5 give three
                    // rows and a height of 10+5+20+5+10 = 50, before insets and 2*vgap.
                    if (rowWidth + size.width > dim.width)
                    {
                        dim.height += getVgap() + rowHeight;
                        rowWidth = rowHeight = 0;
                    }
                    rowHeight = Math.max(rowHeight, size.height);
                    // As in FlowLayout, the gap before a child counts towards the next fit test.
                    rowWidth += (rowWidth > 0 ? getHgap() : 0) + size.width;
                }
            }
            dim.height += rowHeight;

            Insets insets = target.getInsets();
            dim.width  += insets.left + insets.right + getHgap() * 2;
            dim.height += insets.top  + insets.bottom + getVgap() * 2;
        }
        return dim;
    }
}
