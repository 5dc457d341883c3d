/*
 * Paints the header strip above the MSC chart: a grey background across the clip area, a black
 * line on the header's last row, then each process name centred over its column. Column positions
 * and widths come from the log's mscPanel, and its layout is computed here if it has not been done
 * yet. The preferred width follows mscPanel, so the header is as wide as the chart below it.
 */
package unnamed;

import com.talvitec.gui.simulator.JMSCLog;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Component for showing the MSC chart's header.
 */
public final class MscHeader extends JComponent {

	private JMSCLog log;

	private static final Color headerBackground = new Color(230,230,230);

	private static final Color highlightColor = new Color(49,101,255);

	private Font headerFont;

	public MscHeader(JMSCLog log) {

		this.log = log;
		headerFont = new Font(JMSCLog.headerFontName, JMSCLog.headerFontStyle, JMSCLog.headerFontSize);

	}	/* end constructor */

	@Override
	public final Dimension getPreferredSize() {

		// Width is taken from the chart panel each time, while the height stays fixed at
		// headerHeight.
		Dimension dim = log.mscPanel.getPreferredSize();

		return new Dimension(dim.width, JMSCLog.headerHeight);

	}

	@Override
	public final void paint(Graphics g) {

		revalidate();

		Rectangle bounds = g.getClipBounds();

		// fill background
		g.setColor(headerBackground);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		// draw bottom line
		g.setColor(Color.black);
		// Drawn at headerHeight - 1 whatever the clip's y, so the line always sits on the header's
		// bottom row.
		g.drawLine(bounds.x, JMSCLog.headerHeight - 1, bounds.x + bounds.width, JMSCLog.headerHeight - 1);

		TalvitecSystem us = log.getSystem();
		// With no system or an empty log, only the background and line are drawn.
		if ((log.model == null) || (us == null) || (log.model.getSize() == 0))
			return;

		// processLeft and processWidths hold column positions only after a layout pass, so one is
		// forced here before they are read.
		if ( !log.mscPanel.laidOut) {
			log.mscPanel.computeLayout(g);
				// do layout to compute column sizes
		}

		// paint process names
		int noP = us.getNoOfProcesses(), noE = log.model.getSize();

		g.setColor(highlightColor);
		g.setFont(headerFont);
		for (int c = 0; c < noP; c++) {
			String Pn = us.getProcess(c).getName();

			// Centres the name in its column at baseline 13: left 40, width 100 and text width 30
			// give x = 1 + 40 + 35 = 76.
			g.drawString(
				Pn,
				1 + log.mscPanel.processLeft[c]
					+ (log.mscPanel.processWidths[c] - SequenceChartPanel.stringWidth(g, Pn)) / 2,
				13);
		}

	}





}
