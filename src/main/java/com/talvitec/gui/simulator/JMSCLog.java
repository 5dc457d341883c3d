/*
 * Shows a trace as a message sequence chart inside a scroll pane: the chart panel is the viewport
 * and the header is the column header, and both get the component itself to draw from. The trace
 * model is listened to as a list model, so any added, removed or changed entry repaints both.
 * Selection changes move the chart's selected row, and changes to the system pointer mark the
 * chart's layout as stale. Static fonts and sizes are loaded from the "msc" settings when the
 * class is initialised and written back by saveSettings.
 */
package com.talvitec.gui.simulator;

import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.util.ObservablePointer;

import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.MscHeader;
import unnamed.SequenceChartPanel;
import unnamed.SettingsStore;

/**
 * Scroll pane showing a message sequence chart of a trace, kept in sync with the trace model and its selection.
 */
public class JMSCLog extends JScrollPane implements ListDataListener, ListSelectionListener{
	/**
	 * Writes the current values of the static settings fields under the "msc" key; nothing is
	 * reported if the class lookup fails.
	 */
	public static void saveSettings () {
		try {
			SettingsStore.savePreferences(Class.forName("com.talvitec.gui.simulator.JMSCLog"), "msc");
		} catch (ClassNotFoundException e) {
		}
	}
	public static String headerFontName = "SansSerif";
	public static int headerFontStyle   = Font.BOLD;
	public static int headerFontSize    = 12;
	public static int headerHeight      = 18;

	public static String timeLineFontName = "SansSerif";
	public static int timeLineFontSize    = 9;
	public static int timeLineWidth       = 16;

	public static String logStateFontName = "SansSerif";
	public static int logStateFontStyle   = Font.PLAIN;
	public static int logStateFontSize    = 12;

	public static String logMessageFontName = "SansSerif";
	public static int logMessageFontStyle   = Font.PLAIN;
	public static int logMessageFontSize    = 10;
	public static int logEventHeight        = 30;
	public static int logEventMargin        = 5;
	public static int logRoundCorner        = 5;
	public static int logTopMargin          = 10;
	public static int logLeftMargin         = 10;

	public static int logEventHorizontalSpacing = 10;
	/**
	 * Computed in textual order during class initialisation, before the static block loads stored
	 * preferences, so with the defaults this is 2*5 = 10 and the width is 10/3 = 3 by integer
	 * division.
	 */
	public static int logArrowLength = 2*JMSCLog.logRoundCorner;
	public static int logArrowWidth  = JMSCLog.logArrowLength/3;

	// Loads the "msc" settings into the static fields above, after their defaults are set.
	static {
		try {
			SettingsStore.loadPreferences(Class.forName("com.talvitec.gui.simulator.JMSCLog"), "msc");
		} catch(ClassNotFoundException e) {
			System.err.println("Do not obfuscate com.talvitec.gui.simulator.JMSCLog");
		}
	}

	// GUI.
	public SequenceChartPanel mscPanel;
	public MscHeader header;

	// State.
	public ListModel model;
	public ListSelectionModel selectionModel;
	private ObservablePointer systemPointer;
	private TraceModel traceModel;

	/**
	 * Constructs a JMSCLog
	 */
	public JMSCLog(ObservablePointer systemPointer, TraceModel traceModel, ListSelectionModel selectionModel) {
		this.systemPointer = systemPointer;
		this.traceModel = traceModel;
		// model and traceModel are the same object; model is its list-model view, used for
		// listener registration.
		model = traceModel;
		this.selectionModel = selectionModel;

		mscPanel = new SequenceChartPanel(this);
		header = new MscHeader(this);
		setViewportView(mscPanel);
		setColumnHeaderView(header);

		model.addListDataListener(this);
		this.selectionModel.addListSelectionListener(this);
		
		// Any change to the pointed-to system only clears the chart's laidOut flag, so the chart
		// lays itself out again rather than reusing stale geometry.
		systemPointer.addObserver(new Observer(){
			public final void update(Observable o, Object arg) {
				mscPanel.laidOut = false;
			}});
	}

	/**
	 * Returns true if the given index is a future position in this JMSCLog.
	 */
	public final boolean isFuture(int i) {
		// With cursor 3, indices 3, 4, 5 and on are future and 0 to 2 are not.
		return (i >= traceModel.cursor);
	}
	
	public final TalvitecSystem getSystem() {
	    // Casts whatever the pointer currently holds, so it follows the latest system set on the
	    // pointer.
	    return (TalvitecSystem) systemPointer.value;
	}

	/**
	 * Updates the mscPanel and header accordingly.
	 * @param e The ListDataEvent.
	 */
	public final void contentsChanged(ListDataEvent e) {
		mscPanel.repaint();
		header.repaint();
	}

	public final void intervalAdded(ListDataEvent e) {
		mscPanel.repaint();
		header.repaint();
	}
	public final void intervalRemoved(ListDataEvent e) {
		mscPanel.repaint();
		header.repaint();
	}
	public final void valueChanged(ListSelectionEvent e) {
		// An empty selection passes -1 to the chart, which clears the selected row.
		if(selectionModel.isSelectionEmpty())
			mscPanel.selectRow(-1);
		else {
			// With several rows selected only the lowest index is shown and scrolled to.
			mscPanel.selectRow(selectionModel.getMinSelectionIndex());
			mscPanel.scrollToSelection();
		}
	}
}
