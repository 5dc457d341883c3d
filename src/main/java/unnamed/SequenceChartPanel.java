/*
 * Draws a message sequence chart for the trace in the log's model, with one vertical lane per
 * process. Even model rows are system states and odd rows are the transitions between them.
 * paintComponent runs computeLayout on its first paint to size and place the lanes, then draws row
 * highlights, state boxes, transition arrows and synchronisation lines. Mouse and key handlers
 * move hoverRow and selectedRow, and selectRow passes the selection on to the log's selection
 * model. Every drawing and hit test places row r at y = r * logEventHeight + logTopMargin + 15.
 */
package unnamed;

import com.talvitec.gui.simulator.JMSCLog;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.Transition;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * For displaying the sequence chart.
 * 
 */
public final class SequenceChartPanel extends JComponent implements Scrollable, MouseMotionListener, MouseListener, FocusListener, KeyListener
{
    /**
     * Hover, pressed, selected and focus colour the row bands. The ok and error pairs fill the
     * state boxes of processes outside the preceding transition, and the active pair fills those
     * inside it. The error shades are used for rows the log reports as future.
     */
    private final static Color hoverColor        = new Color(230, 230, 230);
    private final static Color pressedColor      = new Color(240, 240, 240);
    private final static Color selectedColor     = new Color(185, 194, 226);
    private final static Color focusColor        = new Color(165, 174, 206);
    private final static Color errorColor        = new Color(226, 156, 156);
    private final static Color okColor           = new Color(206, 207, 255);
    private final static Color activeErrorColor  = new Color(185, 115, 115);
    private final static Color activeOkColor     = new Color(165, 174, 206);
    private final static Color borderColor       = new Color(70,70,70);

    //The parent JMSCLog
    private JMSCLog log = null;
    
    // mouse states
    private boolean pressed;
    /**
     * Indexes into log.model, or -1 for none; paintComponent resets them to -1 if the model has
     * shrunk below them.
     */
    private int selectedRow;
    private int hoverRow;

    /**
     * Width of each process
     */
    public int[] processWidths;
    /**
     * Vertical center of each process
     */
    public int[] processCenters;
    /**
     * Left side x coor of each process
     */
    public int[] processLeft;
    /**
     * Indicates if Sequence Chart is laid out
     */
    public boolean laidOut;

    /**
     * Built once in the constructor from the log's font settings. headerFont only measures process
     * names, stateFont measures and draws location names, and messageFont draws channel names.
     */
    private Font messageFont;
    private Font stateFont;
    private Font headerFont;

    public SequenceChartPanel(JMSCLog log)
    {
        pressed     = false;
        selectedRow = -1;
        hoverRow    = -1;
        this.log    = log;
        laidOut     = false;
        // The motion listener is not added here: mouseEntered adds it and mouseExited removes it,
        // so hover tracking runs only while the pointer is over the panel.
        addFocusListener(this);
        addKeyListener(this);
        addMouseListener(this);
        messageFont = new Font(log.logMessageFontName, log.logMessageFontStyle, log.logMessageFontSize);
        stateFont   = new Font(log.logStateFontName, log.logStateFontStyle, log.logStateFontSize);
        headerFont  = new Font(log.headerFontName, log.headerFontStyle, log.headerFontSize);
    }
    
    /**
     * Calculates the width of the given String in pixels.
     * @param	g The graphics context
     * @param	text The String whose width is desired
     *
     * @return The width of the string
     */
    public static int stringWidth(Graphics g, String text)
    {
        // Measures with whatever font is set on g, so callers set the font first.
        return (int)g.getFontMetrics().getStringBounds(text, g).getWidth();
    }
    

    public final void computeLayout(Graphics g)
    {
        TalvitecSystem sys = log.getSystem();
        // Returning before laidOut is set leaves the layout to be retried on the next paint, once
        // the log has a system and rows.
        if (log.model == null || sys == null || log.model.getSize() == 0) return;
        int nProc   = sys.getNoOfProcesses();
        int nStates = log.model.getSize();
        if (nProc == 0)    return;

        processWidths  = new int[nProc];
        processCenters = new int[nProc];
        processLeft    = new int[nProc];

        // calculate width of each process name
        g.setFont(headerFont);
        int i;
        for (i = 0; i < nProc; i ++)
        {
            // New arrays start at zero, so the first max simply takes the name width.
            processWidths[i] = Math.max(processWidths[i], stringWidth(g, sys.getProcess(i).getName()));
        }

        // calculate width of each process location
        g.setFont(stateFont);
        for (i = 0; i < nProc; i ++)
            for ( Iterator<SystemLocation> it = (Iterator<SystemLocation>)sys.getProcess(i).getLocations().iterator(); it.hasNext();)
            {
                SystemLocation location = it.next();
                String name = location.getName();
                if (name != null && name.length() > 0)
                    processWidths[i] = Math.max(processWidths[i], stringWidth(g, name));
            }

        int offset = 0;
        // A lane is never narrower than the "-" shown for an unnamed location plus 4 pixels.
        int minWidth = stringWidth(g, "-") + 4;
        for (i = 0; i < nProc; i++)
        {
            processWidths[i]  = Math.max(minWidth, processWidths[i]);
            // Lanes are packed left to right with logEventHorizontalSpacing between them. With
            // margin 10, spacing 20 and widths 40 and 60, lane 0 spans 10 to 50 (centre 30), and
            // lane 1 starts at 10 + 40 + 20 = 70 (centre 100).
            processLeft[i]    = log.logLeftMargin + offset + i * log.logEventHorizontalSpacing;
            processCenters[i] = processLeft[i] + processWidths[i] / 2;
            offset += processWidths[i];
        }
        laidOut = true;
    }

    /**
     * Paint the sequence chart.
     * @param g The graphics context
     */
    public final void paintComponent(Graphics g)
    {
        // Revalidating on each paint lets the enclosing container pick up a new preferred size as
        // the model grows.
        revalidate();
        TalvitecSystem sys = log.getSystem();
        Rectangle clip = g.getClipBounds();

        // paint background
        g.setColor(Color.white);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        if (log.model == null || sys == null || log.model.getSize() == 0) return;
        // Drops hover and selection indexes left past the end of the model after it shrinks.
        if (selectedRow >= log.model.getSize())  selectedRow = -1;
        if (hoverRow >= log.model.getSize())    hoverRow = -1;
        // Layout needs font metrics from a Graphics, so it runs on the first paint. laidOut is
        // never cleared here, so the lanes keep their first measured widths.
        if (!laidOut)  computeLayout(g);

        int width   = getWidth();
        int nProc   = sys.getNoOfProcesses();
        int nStates = log.model.getSize() / 2;
        int nEvent = nStates + 1;
        int i, y, l;

        // State: hover and pressed
        if (hoverRow != -1)
        {
            g.setColor(hoverColor);
            // Row r starts 15 pixels below logTopMargin, under the header boxes and their ticks.
            g.fillRect(0, hoverRow * log.logEventHeight + log.logTopMargin + 15 
                    , width, log.logEventHeight);
            if (pressed)
            {
                g.setColor(pressedColor);
                // The pressed band is inset 2 pixels at top and bottom inside the hover band.
                g.fillRect(0, hoverRow * log.logEventHeight + 2 
                        + log.logTopMargin + 15 , width, log.logEventHeight - 4);
            }
        }

        // State: selected
        if (selectedRow != -1)
        {
            g.setColor(selectedColor);
            g.fillRect(0, selectedRow * log.logEventHeight + 2 
                    + log.logTopMargin + 15, width, log.logEventHeight - 4);
            
            if (hasFocus())
            {
                g.setColor(focusColor);
                g.drawRect(1, selectedRow * log.logEventHeight + 2 
                        + log.logTopMargin + 15 + 1, width - 3, log.logEventHeight - 7);
            }
        }

        /* Draw tiny boxes at the top representing "processes"  */
        
        //Set color for printing Process boxes 
        g.setColor(Color.black);        
        
        for (i = 0; i < nProc; i ++)
        {
            // Each lane gets a 5-pixel header box and a tick down to where row 0 begins.
            g.drawRect(processLeft[i], log.logTopMargin, processWidths[i], 5);
            g.drawLine(processCenters[i], log.logTopMargin + 5
                    , processCenters[i], log.logTopMargin + 15);
        }

        // Draw process lines
        g.setFont(stateFont);
        // Limits drawing to the state rows inside the clip, with each state pair taking 2 *
        // logEventHeight. With height 20, top margin 10 and a clip from y 100 to 180, y1 = (100 -
        // 25) / 40 = 1 and y2 = (180 - 25) / 40 = 3, capped at nEvent - 1.
        int y1 = Math.max(0, (int)(clip.getY() - log.logTopMargin - 15) / (2 * log.logEventHeight));
        int y2 = Math.min((int)(clip.getY() + clip.getHeight() - log.logTopMargin - 15) / (2 * log.logEventHeight), nEvent - 1);
        for (y = y1; y <= y2; y ++)
        {
            // Check if this event is in future
            boolean isFuture = log.isFuture(y * 2);

            // Draw vertical process line.
            int top = y * log.logEventHeight * 2 + log.logTopMargin + 15;
            // For each lane, draws the lane segment down this state row, then its state box if the
            // process is active or this state row is hovered.
            for (i = 0; i < nProc; i ++)
            {
            	// Check if this process participate in the current event
                boolean active = true;

                //Paint Future
                //Sets color red for process lines of events in the future
                if (isFuture)
                {
                    g.setColor(Color.red);
                }
                else
                {
                    g.setColor(Color.black);
                }

                // Draw vertical line over the height of one event
                g.drawLine(processCenters[i], top , processCenters[i], top + log.logEventHeight);

                // Row 0 has no preceding transition, so every process is active there. Later rows
                // count a process as active only if an edge of transition row y * 2 - 1 belongs to
                // it.
                if (y> 0)
                {
                    active = false;
                    Transition e = (Transition)log.model.getElementAt(y * 2 - 1);
                    for (SystemEdge q: e.getEdges())
                    		active |= (q.getProcess().getIndex() == i);
                }
                
                // Inactive processes get no state box unless the mouse is over this state row.
                if (!active && hoverRow != y * 2)
                {
                    continue;
                }

                SystemState p = (SystemState)log.model.getElementAt(y * 2);
                String name = p.getLocationVector()[i].getName();
                // Unnamed locations are shown as "-", which computeLayout reserved width for.
                if (name == null || name.length() == 0)
                {
                    name = "-";
                }
                // The box is centred on the lane and is 10 pixels wider than the text, which
                // starts 6 pixels from its left edge.
                int w = stringWidth(g, name) + 10;

                // Paint State
                if (active)
                {
                    if (isFuture)
                    	g.setColor(activeErrorColor);
                    else
                        g.setColor(activeOkColor);
                }
                else
                {
                    if (isFuture)
                        g.setColor(errorColor);
                    else
                        g.setColor(okColor);
                }

                // The fill is one pixel wider than the border drawn below it, and its height
                // leaves logEventMargin free above and below within the row.
                g.fillRoundRect(
                    processCenters[i] - w / 2,     // x
                    top + log.logEventMargin,         // y
                    w + 1,                          // width
                    log.logEventHeight - log.logEventMargin * 2    // height
                    , log.logRoundCorner, log.logRoundCorner
                );

                // Paint border.
                g.setColor(active ? Color.black : borderColor);
                g.drawRoundRect(
                    processCenters[i] - w / 2,     // x
                    top + log.logEventMargin,         // y
                    w,                              // width
                    log.logEventHeight - log.logEventMargin * 2 - 1               // height
                   , log.logRoundCorner, log.logRoundCorner
                );

                // Paint text.
                int offset = g.getFontMetrics().getAscent() - g.getFontMetrics().getLeading() - g.getFontMetrics().getDescent();
                // Centres the text vertically. With ascent 12, leading 0 and descent 3, offset is
                // 9, and a 20-pixel row puts the baseline at top + 9 + (20 - 9) / 2 = top + 14.
                g.drawString(
                    name,
                    processCenters[i] - w / 2 + 6,
                    top + offset + (log.logEventHeight - offset) / 2
                );
            }
        }

        // Draw arrows.
        y1 = Math.max(0, (int)(clip.getY() - log.logTopMargin - 15 - log.logEventHeight) / (2 * log.logEventHeight));
        // Transition rows sit one row below their state rows, so the range shifts by one
        // logEventHeight; it starts at the first transition and is capped at the last.
        y2 = Math.min((int)(clip.getY() + clip.getHeight() - log.logTopMargin - 15 - log.logEventHeight) / (2 * log.logEventHeight), nStates - 1);
        for (y = y1; y <= y2; y++)
        {
            // Check if this event is in future.
            boolean isFuture = log.isFuture(y * 2 + 1);

            // Transition y is model row y * 2 + 1, so for y = 1 top is 3 * logEventHeight +
            // logTopMargin + 15.
            int top = (y * 2 + 1) * log.logEventHeight + log.logTopMargin + 15;

            // Find transition.
            Transition t = (Transition)log.model.getElementAt(y * 2 + 1);

            // Draw arrows.
            g.setColor(isFuture ? Color.red : Color.black);
            // Every lane gets its segment through the transition row; only lanes with an edge in t
            // get an arrowhead.
            for (i = 0; i < nProc; i++)
            {
            	// Draw vertical line at process.
            	g.drawLine(processCenters[i], top, processCenters[i], top + log.logEventHeight);

            	// Find out if process participates in the current event.
            	boolean active = false;
                for (SystemEdge q: t.getEdges())
                {
                    active |= (q.getProcess().getIndex() == i);
                }

                // Draw arrow.
                if (active)
                {
                    // The arrowhead tip sits logEventMargin into the next row, at the top of the
                    // next state box. Its two wings end logArrowWidth to either side and
                    // logArrowLength above the tip.
                    g.drawLine(
                        processCenters[i], top + log.logEventMargin + log.logEventHeight,
                        processCenters[i] - log.logArrowWidth, top + log.logEventMargin - log.logArrowLength + log.logEventHeight
                    );
                    g.drawLine(
                        processCenters[i], top + log.logEventMargin + log.logEventHeight,
                        processCenters[i] + log.logArrowWidth, top + log.logEventMargin - log.logArrowLength + log.logEventHeight
                    );
                }
            }
        }

        // Draw synchrononization text.
        g.setFont(messageFont);
        g.setColor(Color.red);
        // Reuses the transition range y1..y2 computed for the arrows.
        for (y = y1; y <= y2; y ++)
        {
            // Find transition.
            Transition t = (Transition)log.model.getElementAt(y * 2 + 1);
            
           	// Transitions with fewer than two edges get no horizontal message line.
           	if(t.getEdges().length <= 1)
             	continue;
             	
           	boolean lsync   = false;
            boolean rsync   = false;
            // The line runs through the middle of transition row y * 2 + 1, half a row below its
            // top.
            int label        = y * log.logEventHeight * 2 + log.logTopMargin + 15 + (int)(log.logEventHeight * 1.5);
            // The first edge marks the sending lane and every later edge a receiver. The channel
            // label is the first edge's name without its last character.
            int sender       = t.getEdges()[0].getProcess().getIndex();
            String edgeName  = t.getEdges()[0].getName();
            String channel = edgeName.substring(0, edgeName.length() - 1);
            for (l = 1; l < t.getEdges().length; l ++)
            {
                int receiver = t.getEdges()[l].getProcess().getIndex();
                g.drawLine(processCenters[sender], label, processCenters[receiver], label);
                // The arrowhead points at the receiver, so its wings go back toward the sender:
                // left when the receiver lies to the right, and right otherwise.
                if (sender < receiver)
                {
                	g.drawLine(
                			processCenters[receiver], label,
                			processCenters[receiver] - log.logArrowLength, label - log.logArrowWidth);
                	g.drawLine(
                			processCenters[receiver], label,
                			processCenters[receiver] - log.logArrowLength, label + log.logArrowWidth);
                	lsync = true;
                }
                else
                {
                	g.drawLine(
                			processCenters[receiver], label,
                			processCenters[receiver] + log.logArrowLength, label - log.logArrowWidth);
                	g.drawLine(
                			processCenters[receiver], label,
            				processCenters[receiver] + log.logArrowLength, label + log.logArrowWidth);
                	rsync = true;
                }
            }

            // Paint channel name to the right of the sending process.
            if (lsync)
            {
                // Receivers to the right put the label just right of the sender lane, and
                // receivers to the left put a right-aligned label 3 pixels left of it. With
                // receivers on both sides, both labels are drawn.
                g.drawString(channel, processCenters[sender] + 5, label - 3);
            }

            // Paint channel name to the left of the sending process.
            if (rsync)
            {
                g.drawString(channel, processCenters[sender] - 3 - stringWidth(g, channel), label - 3);
            }
        }

        // Draw small boxes at the bottom representing "processes".
        g.setColor(Color.black);
        for (i = 0; i < nProc; i++)
        {
            // Counts every model row: with 5 rows nEvent is 3 and nStates is 2, so top is 5 *
            // logEventHeight, just below the last row.
            int top = nEvent * log.logEventHeight + nStates * log.logEventHeight;
            g.drawLine(processCenters[i], top + log.logTopMargin + 15, processCenters[i], top + log.logTopMargin + 25);
            g.fillRect(processLeft[i], top + log.logTopMargin + 25, processWidths[i], 5);
        }

    }

    // Override JComponent methods.
   
    public final Dimension getPreferredSize()
    {
        TalvitecSystem sys = log.getSystem();
        if (laidOut && sys != null)
        {
            int i = sys.getNoOfProcesses();
            // Width reaches the right edge of the last lane, and height covers every model row
            // plus 50 pixels.
            return new Dimension(processWidths[i - 1] + processLeft[i - 1], log.model.getSize() * log.logEventHeight + 50);
        }
        else
        {
            return new Dimension(0, log.model.getSize() * log.logEventHeight + 50);
        }
    }

    // Implement interface MouseMotionListener.

    public final void mouseMoved(MouseEvent e)
    {
        int y = hoverRow;
        // Converts the pointer y to a row the same way painting places rows. With top margin 10
        // and row height 20, y 75 gives (75 - 25) / 20 = row 2; anything above the first row or
        // past the last gives -1.
        hoverRow = e.getPoint().y - log.logTopMargin - 15;
        if (hoverRow >= 0)
        {
            hoverRow /= log.logEventHeight;
            if (hoverRow >= log.model.getSize())
            {
                hoverRow = -1;
            }
        }
        else
        {
            hoverRow = -1;
        }
        // Only the old and new row bands are repainted, and only when the row changed.
        if (y != hoverRow)
        {
            if (y != -1)
            {
                repaint(0, y * log.logEventHeight + log.logTopMargin + 15
                        , getWidth(), log.logEventHeight);
            }
            if (hoverRow != -1)
            {
                repaint(0, hoverRow * log.logEventHeight + log.logTopMargin + 15
                        , getWidth(), log.logEventHeight);
            }
        }
    }

    // Implemented methods from MouseListener and MouseMotionListener.

    public final void mouseDragged(MouseEvent e) {}
    public final void mouseClicked(MouseEvent e) {}
    public final void mouseEntered(MouseEvent e)
    {
        mouseMoved(e);
        this.addMouseMotionListener(this);
    }
    public final void mouseExited(MouseEvent e)
    {
        this.removeMouseMotionListener(this);
        // Clears the hover band once the pointer leaves.
        hoverRow = -1;
        repaint();
    }

    public final void mousePressed(MouseEvent e)
    {
        // Taking focus lets key events reach keyReleased and shows the focus outline on the
        // selected row.
        grabFocus();
        pressed = true;
        repaint();
    }

    /**
     * <b>
     * This is the method being called when selecting a row!
     * </b>
     * Select a row.
     *
     * @param row Row to select.
     */
    public final void selectRow(int row)
    {
        int tmp = selectedRow;
        pressed = false;
        // Any row outside the model selects nothing (-1).
        selectedRow = (row < 0 || row >= log.model.getSize()) ? -1 : row;
        // The log's selection model is only told when the selection actually changes.
        if (tmp != selectedRow)
        {
            if (selectedRow < 0)
                log.selectionModel.clearSelection();
            else
                log.selectionModel.setSelectionInterval(selectedRow, selectedRow);
        }
        hoverRow = -1;
        repaint();
    }

    /**
     * Scroll to current selection.
     */
    public final void scrollToSelection()
    {
        revalidate();
        repaint();
        scrollRectToVisible(new Rectangle(
            0, selectedRow * log.logEventHeight + log.logTopMargin + 15
            , getWidth(), log.logEventHeight
        ));
    }
    
    public final void mouseReleased(MouseEvent e)
    {
        // Selects the row under the pointer at release, using the same row mapping as mouseMoved.
        selectRow((e.getPoint().y - log.logTopMargin - 15)/ log.logEventHeight);
    }

    // Implement interface Scrollable.

    public final Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public final int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int amount)
    {
        // A unit scroll moves one row, and a block scroll moves one visible screen in the given
        // direction.
        return log.logEventHeight;
    }

    public final int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int amount)
    {
        return  (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    public final boolean getScrollableTracksViewportWidth()
    {
        // Stretches to the viewport when the viewport is larger than the preferred size; otherwise
        // the panel keeps its preferred size and scrolls.
        if (getParent() instanceof JViewport)
        {
            JViewport vp = (JViewport)getParent();
            return (vp.getWidth() > getPreferredSize().width);
        }
        return false;
    }

    public final boolean getScrollableTracksViewportHeight()
    {
        if (getParent() instanceof JViewport)
        {
            JViewport vp = (JViewport)getParent();
            return (vp.getHeight() > getPreferredSize().height);
        }
        return false;
    }

    // Implement interface FocusListener.

    public final void focusGained(FocusEvent e)
    {
        // Repainting on focus changes shows or hides the focus outline on the selected row.
        repaint();
    }

    public final void focusLost(FocusEvent e)
    {
        repaint();
    }

    // Override isFocusable of JComponent.

    public final boolean isFocusable() { return true; }

    // Implement interface KeyListener.

    public final void keyPressed(KeyEvent e)
    {
        // Nothing.
    }

    public final void keyReleased(KeyEvent e)
    {
        // Arrow keys move the selection one row on release. With no selection (-1), Down selects
        // row 0 and Up does nothing.
        if (e.getKeyCode() == KeyEvent.VK_DOWN    && selectedRow < log.model.getSize() - 1) selectRow(selectedRow + 1);
        if (e.getKeyCode() == KeyEvent.VK_UP    && selectedRow > 0) selectRow(selectedRow - 1);
    }

    public final void keyTyped(KeyEvent e)
    {
        // Nothing.
    }

}
