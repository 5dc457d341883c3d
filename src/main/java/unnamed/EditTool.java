/*
 * Base for interactive editing tools. Subclasses must supply isActive and getLabel, while every
 * other hook does nothing by default, so a tool overrides only the events it handles.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class EditTool {

	public abstract boolean isActive();

	public abstract String getLabel();

	public void reset() {}

	public void cancel() {}

	public void onAction(ActionEvent event) {}

	public void onPoint(Point2D point) {}

	public void finish() {}

	public void mousePressed(MouseEvent event,Point2D point) {}

	public void mouseReleased(MouseEvent event,Point2D point) {}

	public void mouseDragged(MouseEvent event,Point2D point) {}

	public void mouseMoved(MouseEvent event,Point2D point) {}





}
