/*
 * Draws one process template inside the simulator: a grey title with the process name sits above a
 * white-bordered EditorCanvas. The canvas is given eight layers, six of label text drawn through
 * the translator and two highlight layers that highlightLocation and highlightEdge drive. A mouse
 * press with a popup trigger, Alt or Meta opens a menu whose zoom items act on the canvas and
 * whose Hide and Save Postscript items call back into the simulator. The template field is null
 * until setTemplate is called, and that call also loads the template's document into the canvas.
 */
package com.talvitec.gui.simulator;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;
import com.talvitec.model.system.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import unnamed.Drawable;
import unnamed.EditorCanvas;
import unnamed.LabelLayer;
import unnamed.SelectedElementRenderer;
import unnamed.SelectedElementTool;

/**
  * This panel displays a process template in a simulator panel.
 */ 
public class PTDisplayPanel extends JPanel implements MouseListener{
	private Simulator simulator;

	// GUI.
	public EditorCanvas diagram;
    public Template template;
	
	// State.
	public Translator translator;
	private String processName;

	private SelectedElementRenderer locationColumn;
	private SelectedElementTool edgeColumn;

	public PTDisplayPanel (Simulator simulator, String processName, Translator translator) {
		super (new BorderLayout ());
		setBorder(new LineBorder(Color.black));
		this.simulator = simulator;
		this.processName = processName;
		this.translator = translator;

		locationColumn = new SelectedElementRenderer (10);
		edgeColumn = new SelectedElementTool (8);

		// Array order is the layer order handed to EditorCanvas; the highlight layers come last.
		Drawable[] columns = new Drawable[8];
		// Each label layer takes an element kind and a field to draw, with text produced by the
		// translator.
		columns[0] = new LabelLayer(10, "#location", "name", this.translator);
		columns[1] = new LabelLayer(10, "#location", "invariant", this.translator);
		columns[2] = new LabelLayer(10, "#edge", "select", this.translator);
		columns[3] = new LabelLayer(10, "#edge", "guard", this.translator);
		columns[4] = new LabelLayer(10, "#edge", "assignment", this.translator);
		columns[5] = new LabelLayer(10, "#edge", "synchronisation", this.translator);
		columns[6] = edgeColumn;
		columns[7] = locationColumn;
		diagram = new EditorCanvas(columns);
		diagram.addMouseListener (this);

		JPanel diagramPanel = new JPanel ();
		diagramPanel.add (diagram);
		diagramPanel.setBorder (new EmptyBorder(5, 5, 5, 5));
		diagramPanel.setBackground (Color.white);

		JLabel title = new JLabel (this.processName);
		title.setBorder (new EmptyBorder(1, 3, 1, 3));
		title.setOpaque (true);
		// Light grey with alpha 230, so it is slightly see-through.
		title.setBackground (new Color(230, 230, 230, 230));
		title.setForeground (new Color (49, 101, 255));
		title.setFont (new Font("SansSerif", Font.BOLD, 12));
		
		// BorderLayout constraint strings: title on top, diagram filling the rest.
		add (title, "North");
		add (diagramPanel, "Center");
	}
	/**
	 * Sets the currently selected location to location. 
	 */
	public final void highlightLocation(Location location) {
		locationColumn.setSelected(location);
	}

	/**
	 * Sets the currently selected edge to edge. 
	 */
	public final void highlightEdge(Edge edge) {
		edgeColumn.select(edge);
	}

	/**
	 * Zooms in on the process.
	 */
	public final void zoomIn() {
		// No upper limit: from 1.0 the zoom goes to 1.2, then 1.44.
		setZoom (1.2*getZoom());
	}
	/**
	 * Zooms out on the process.
	 */
	public final void zoomOut() {
		// Divides by 1.2 but never below 0.25: from 0.28 the result 0.233 is raised to 0.25.
		setZoom (Math.max(getZoom()/1.2, 0.25));
	}
	/**
	 * Sets the zoom level for this PTDisplayPanel to newScale.
	 */
	public final void setZoom(double newScale) {
		// Passed through as is, so callers outside zoomIn and zoomOut can set any scale.
		diagram.setZoom(newScale);
	}
	/**
	 * Returns the zoom level for this PTDisplayPanel.
	 */
	public final double getZoom() {
		return diagram.zoom;
	}
	/**
	 * Returns (160, 120). 
	 */
	@Override
	public final Dimension getMinimumSize() {
		return new Dimension(160, 120);
	}
	/**
	 * Pops up a JPopupMenu upon a popup trigger (a right click), Alt-Click or Meta-Click. 
	 */
	public final void mousePressed (MouseEvent e) {
		// A popup trigger, Alt or Meta on press opens the menu; any other press is ignored.
		if (e.isPopupTrigger() || e.isAltDown() || e.isMetaDown()) {
			// A new menu is built on each qualifying press, so its items always call back into
			// this panel's current state.
			JPopupMenu menu = new JPopupMenu("Process "+processName);
			
			JMenuItem zoomInItem = new JMenuItem("Zoom In");
			menu.add(zoomInItem);
			zoomInItem.addActionListener (new ActionListener (){
				public final void actionPerformed(ActionEvent e) {
					zoomIn();
				}});
			
			JMenuItem zoomOutItem = new JMenuItem("Zoom Out");
			menu.add(zoomOutItem);
			zoomOutItem.addActionListener (new ActionListener (){
				public final void actionPerformed(ActionEvent e) {
					zoomOut();
				}});
			
			menu.addSeparator();
			
			JMenuItem hideItem = new JMenuItem("Hide");
			menu.add(hideItem);
			hideItem.addActionListener (new ActionListener (){
				public final void actionPerformed(ActionEvent e) {
					simulator.hideProcess(processName);
				}});
			
			menu.addSeparator();
			
			JMenuItem saveItem = new JMenuItem("Save Postscript");
			menu.add(saveItem);
			saveItem.addActionListener (new ActionListener (){
				public final void actionPerformed(ActionEvent e) {
					// Uses whatever template and translator the panel holds at the time the item
					// is chosen.
					simulator.savePostscript(template, translator);
				}});
			
			// The listener is registered on the diagram, so the event coordinates are already in
			// the diagram's space.
			menu.show(diagram, e.getX(), e.getY());
		}
	}
	/**
	 * Only presses open the menu; the other mouse events are ignored.
	 */
	public final void mouseReleased(MouseEvent e) {}
	public final void mouseEntered(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}
	public final void mouseClicked(MouseEvent e) {}
	public final void setTemplate (Template t) {
		template = t;
		// The canvas gets the template's document first, then the template itself.
		diagram.setDocument(template.getDocument());
		diagram.setTemplate(template);
	}
	/**
	 * Static accessor to the private process name of the given panel.
	 */
	public static String getProcessName(PTDisplayPanel ptp){
	    return ptp.processName;
	}
	public static Simulator getSimulator(PTDisplayPanel ptp){
        return ptp.simulator;
    }
}
