package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaPainter.Highlight;

/**
 * Highlighter for editable text fields. Highlights the underlying text, if
 * any, with error markings. Highlighter must be initialized with method {@link
 * #init}.
 */
public final class ErrorHighlighter implements Highlight
{

    public JEditTextArea textArea;
    public Highlight parentHighlight;
    public Vector      highlights;
    public int         lineHeight;

    /**
     * Initialize this highlighter.
     *
     * @param   textArea        editable text fiels this highlighter works for.
     * @param   parentHighlight optional parent Highlight if only supplementing
     *                          an existing highlighter.
     */
    public final void init(JEditTextArea textArea, Highlight parentHighlight)
    {
        // Must be called before setHighlights or any painting, since every method uses textArea.
        // The line height is read only here.
        this.textArea        = textArea;
        this.parentHighlight = parentHighlight;
        this.lineHeight      = textArea.getPainter().getFontMetrics().getHeight();
    }

    /**
     * Sets error markings.
     *
     * @param   highlights  vector of {@link ErrorRangeException}.
     */
    public final void setHighlights(Vector highlights)
    {
        // When both the old and new values are null nothing changes, so the repaint is skipped.
        if (this.highlights == null && highlights == null) return;
        this.highlights = highlights;
        textArea.repaint();
    }

    // Inherit documentation from parent.
     
    public final void paintHighlight(Graphics gfx, int line, int y)
    {
        if(this.highlights != null) 
        {
            int start  = textArea.getLineStartOffset(line);
            int end    = textArea.getLineEndOffset(line);
            int x1, x2, from, to;
            for (ErrorRangeException p: (Vector<ErrorRangeException>)highlights)
            {
                // Both range ends are inclusive. The range is clipped to this line and converted
                // to columns relative to the line start.
                if (p.end >= start && p.start <= end)
                {
                    from = Math.max(start, p.start) - start;
                    to   = Math.min(end,  p.end) - start;

                    x1 = textArea.offsetToX(line, from);
                    x2 = textArea.offsetToX(line, to);
                    gfx.setColor(Color.RED);
                    // Draws the underline at the bottom of the line. Any parent highlight is
                    // painted after it.
                    gfx.drawLine(x1, y + this.lineHeight, x2, y + this.lineHeight);
                }
            }
        }

        if (this.parentHighlight != null)
        {
            parentHighlight.paintHighlight(gfx, line, y);
        }
    }

    // Inherit documentation from parent.
      
    public final String getToolTipText(MouseEvent evt)
    {
        if(this.highlights!=null) {
            int pos = textArea.xyToOffset(evt.getX(),evt.getY());
            for (ErrorRangeException p: (Vector<ErrorRangeException>)highlights)
            {
                // The first range containing the offset, ends included, supplies the tooltip.
                // Otherwise the parent is asked, and null means no tooltip.
                if (p.start <= pos && pos <= p.end)
                {
                    return p.message;
                }
            }
        }

        if (this.parentHighlight != null)
        {
            return parentHighlight.getToolTipText(evt);
        }

        return null;
    }
}
