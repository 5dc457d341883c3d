/*
 * Paints each element as a small "nail": a 5-pixel-radius disk with an outline ring, centred on
 * the element's coordinates. The same circle is used for hit testing and, with a one-pixel margin,
 * for the element's bounds in the ObjectIndex. Selecting an element sets its emphasis flag in the
 * index and repaints just that element.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class EdgeLayoutBase extends ElementPainter {


	public EdgeLayoutBase(int index) {
		super(index);
	}

	/* draw a ring centred at (x,y) */
	private static void drawRing(Graphics2D g, double x, double y, int radius, Color col) {
		g.setColor(col);
		g.drawArc((int)(x - radius), (int)(y - radius), 2 * radius, 2 * radius, 0, 360);
	}	/* end drawRing */

	/* draw a circle centred at (x,y) */
	private static void fillCircle(Graphics2D g, double x, double y, int radius, Color col) {
		g.setColor(col);
		// The box is 2*radius wide at (x-radius, y-radius), so the shape is centred on (x,y); for
		// radius 5 at (100,50) it starts at (95,45).
		g.fillOval((int)(x - radius), (int)(y - radius), 2 * radius, 2 * radius);
	}	/* end fillCircle */

	@Override
	public final void updateBounds(ObjectIndex objectIndex, Element nail, int index) {
		double x = getX(nail) - 5;
		double y = getY(nail) - 5;
		// Passes centre-6 and centre+6 on each axis, one pixel outside the 10-pixel disk, e.g. for
		// centre (100,50) it gives 94,44 to 106,56.
		objectIndex.setBounds(index, x - 1, y - 1, x + 10 + 1, y + 10 + 1);
	}	/* end update bounds */

	@Override
	public final void paint(ObjectIndex objectIndex, int index, Graphics2D g) {
		Element nail = (Element) objectIndex.getObject(index);
		int x = getX(nail);
		int y = getY(nail);
		// The fill is drawn first so the ring in NAIL_COL sits on top of it; the fill colour is
		// whatever chooseColor returns for this index.
		fillCircle(g, x, y, 5, chooseColor(objectIndex, index, NAIL_FILL_COL));
		drawRing(g, x, y, 5, NAIL_COL);
	}	/* end paint nail */

	@Override
	public final boolean contains(ObjectIndex objectIndex, int index, double x, double y) {
		Element nail = (Element) objectIndex.getObject(index);
		double X = x - getX(nail), Y = y - getY(nail), R1 = 5;
		// The boundary counts as a hit: (103,54) against centre (100,50) gives 9+16 = 25 ≤ 25, so
		// it is inside.
		return ((X * X) + (Y * Y) <= (R1 * R1));
	}

	@Override
	public final void setSelected(ObjectIndex objectIndex, int index, boolean selected) {
		objectIndex.setEmphasized(index, selected);
		view.repaintElement(index);
	}

	@Override
	public final boolean isVisible() {
		return false;
	}

}
