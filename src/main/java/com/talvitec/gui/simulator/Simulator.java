package com.talvitec.gui.simulator;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.PSWriter;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemProcess;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.Transition;
import com.talvitec.model.system.Translator;
import com.talvitec.util.ObservablePointer;
import com.talvitec.util.files.FileHandle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.CheckListDialog;
import unnamed.WrapFlowLayout;

/**
 * The simulator window. Left: the enabled transitions of the current state and the trace;
 * right: one diagram per process above the message sequence chart of the trace. The trace list
 * and the chart share one selection model; the selected row is the current state.
 */
public class Simulator extends JFrame {
	/**
	 * The inspector supplies the system for loaded traces and the engine that the update thread
	 * uses.
	 */
	private SystemInspector inspector;
	/**
	 * This holds the system that the trace belongs to. The chart and the update thread read it
	 * from here.
	 */
	private ObservablePointer systemPointer = new ObservablePointer();
	private UpdateThread updateThread;

	// State.
	TraceModel traceModel = new TraceModel();
	/**
	 * setTransitions replaces this model for every state shown, and resets the list's model along
	 * with it.
	 */
	ChoiceModel choices = new ChoiceModel(new Vector());
	private SystemState initialState;
	/**
	 * This is written on the event dispatch thread in showState and read by the update thread
	 * through getLastState, so it is volatile.
	 */
	private volatile SystemState lastState;
	/**
	 * This is false from showState until the transitions arrive. take() ignores clicks while it is
	 * false.
	 */
	private boolean ready = false;
	/** Set while the trace changes, so the selection events it causes are ignored. */
	private boolean changing = false;
	/**
	 * processNames, shown and panels are parallel arrays indexed by process index, and setSystem
	 * always rebuilds them together.
	 */
	String[] processNames = new String[0];
	boolean[] shown = new boolean[0];
	PTDisplayPanel[] panels = new PTDisplayPanel[0];
	private FileHandle traceFile;
	private FileHandle psFile;

	// GUI.
	JList choiceList = new JList(choices);
	JList traceList = new JList(traceModel);
	JMSCLog msc;
	JPanel processPanel = new JPanel(new WrapFlowLayout(FlowLayout.LEFT, 5, 5));
	JButton takeButton = new JButton("Take");
	JButton resetButton = new JButton("Reset");
	JButton openButton = new JButton("Open Trace");
	JButton saveButton = new JButton("Save Trace");
	JButton processesButton = new JButton("Processes...");

	public Simulator(SystemInspector inspector) {
		super("Simulator");
		this.inspector = inspector;
		traceFile = new FileHandle(this);
		traceFile.addFilter("xtr", "Trace File", true);
		psFile = new FileHandle(this);
		psFile.addFilter("eps", "Encapsulated PS File", true);

		choiceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		traceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The chart is given the list's own selection model: one selection for both views.
		msc = new JMSCLog(systemPointer, traceModel, traceList.getSelectionModel());
		traceList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent e) {
				if (!changing && !e.getValueIsAdjusting())
					showState();
			}});

		takeButton.setEnabled(false);
		takeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				take();
			}});
		resetButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				reset();
			}});
		openButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				openTrace();
			}});
		saveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				saveTrace();
			}});
		processesButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showProcesses();
			}});

		JPanel transitionPanel = new JPanel(new BorderLayout());
		transitionPanel.setBorder(new TitledBorder("Enabled Transitions"));
		transitionPanel.add(new JScrollPane(choiceList), BorderLayout.CENTER);
		JPanel transitionButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		transitionButtons.add(takeButton);
		transitionButtons.add(resetButton);
		transitionPanel.add(transitionButtons, BorderLayout.SOUTH);

		JPanel tracePanel = new JPanel(new BorderLayout());
		tracePanel.setBorder(new TitledBorder("Trace"));
		tracePanel.add(new JScrollPane(traceList), BorderLayout.CENTER);
		JPanel traceButtons = new JPanel(new WrapFlowLayout(FlowLayout.LEFT, 5, 5));
		traceButtons.add(openButton);
		traceButtons.add(saveButton);
		traceButtons.add(processesButton);
		tracePanel.add(traceButtons, BorderLayout.SOUTH);

		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, transitionPanel, tracePanel);
		left.setResizeWeight(0.4);
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(processPanel), msc);
		right.setResizeWeight(0.6);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setDividerLocation(300);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1100, 750);
		setLocationRelativeTo(inspector);

		// The thread starts at once and waits for the first requestUpdate. dispose() interrupts
		// it.
		updateThread = new UpdateThread(this);
	}

	/**
	 * Also ends the thread that computes the enabled transitions.
	 */
	@Override
	public final void dispose() {
		updateThread.interrupt();
		super.dispose();
	}

	/**
	 * Shows this window at the initial state of the given system (asked from the engine on the
	 * engine thread).
	 */
	public final void simulate(TalvitecSystem system, SystemState initial) {
		setSystem(system);
		initialState = initial;
		// The trace model fires selection events while it changes. Setting changing first stops
		// those events from reaching showState. select clears it again.
		changing = true;
		traceModel.setInitialState(initial);
		select(0);
	}

	/**
	 * Shows this window with the given trace (a verifier's diagnostic trace) of the system last
	 * compiled by the inspector; index is handed to TraceModel.setTrace.
	 */
	public final void loadTrace(Vector trace, int index) {
		setSystem(inspector.getSystem());
		// The first transition of a diagnostic trace leads into the initial state.
		initialState = ((Transition)trace.get(0)).getTarget();
		changing = true;
		traceModel.setTrace(trace, index);
		select(0);
	}

	/**
	 * Hides the diagram of the named process; the Processes dialog shows it again.
	 */
	public final void hideProcess(String name) {
		for (int i = 0; i < processNames.length; i++)
			if (processNames[i].equals(name))
				shown[i] = false;
		updateProcesses();
	}

	/**
	 * Saves a process's template as Encapsulated PostScript, its labels as the process sees them.
	 */
	public final void savePostscript(Template template, Translator translator) {
		try {
			if (!psFile.saveFile("Save Postscript", "eps"))
				return;
			OutputStream stream = psFile.getOutputStream();
			try {
				template.accept(new PSWriter(stream, template.getDocument().getPropertyValue("#name").toString(), Main.exportColors, translator));
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Main.infoError.accepts("Error Saving Templates as Postscript: " + e.getMessage());
		}
	}

	/**
	 * Makes the system current: its processes get a diagram each and the window is shown.
	 */
	private void setSystem(TalvitecSystem system) {
		// The diagrams measure their labels with the window's graphics, so it is shown first.
		setVisible(true);
		toFront();
		// For the same system the existing diagrams are kept, along with their hidden or shown
		// choices.
		if (systemPointer.value == system)
			return;
		systemPointer.setValue(system);
		// The old diagrams stop listening to the document.
		for (int i = 0; i < panels.length; i++)
			panels[i].diagram.setDocument(null);
		int n = system.getNoOfProcesses();
		processNames = new String[n];
		shown = new boolean[n];
		panels = new PTDisplayPanel[n];
		processPanel.removeAll();
		for (int i = 0; i < n; i++) {
			SystemProcess process = system.getProcess(i);
			processNames[i] = process.getName();
			shown[i] = true;
			panels[i] = new PTDisplayPanel(this, processNames[i], process.getTranslator());
			processPanel.add(panels[i]);
		}
		processPanel.validate();
		for (int i = 0; i < n; i++)
			panels[i].setTemplate(system.getProcess(i).getTemplate());
		updateProcesses();
	}

	private void updateProcesses() {
		for (int i = 0; i < panels.length; i++)
			panels[i].setVisible(shown[i]);
		processPanel.revalidate();
		processPanel.repaint();
	}

	/**
	 * Lets the user choose which process diagrams are shown.
	 */
	private void showProcesses() {
		// The dialog is given the shown array itself. The diagrams are only refreshed when it
		// returns true.
		if (CheckListDialog.showDialog(this, "Processes", processNames, shown))
			updateProcesses();
	}

	/**
	 * The trace position of the current state: the selected row, or for a transition row the
	 * state it leads to; -1 when nothing is selected.
	 */
	private int getStatePosition() {
		int i = traceList.getSelectedIndex();
		// A transition row i stands for the state it leads to, which is at row i + 1. Nothing
		// selected gives -1.
		return TraceModel.isTransitionPosition(i) ? i + 1 : i;
	}

	/**
	 * Ends a change of the trace by selecting row i and showing its state.
	 */
	private void select(int i) {
		changing = true;
		traceList.setSelectedIndex(i);
		traceList.ensureIndexIsVisible(i);
		changing = false;
		showState();
	}

	/**
	 * Shows the state of the selected row in the diagrams and asks for its enabled transitions.
	 */
	private void showState() {
		int p = getStatePosition();
		// This covers both no selection and a selection past the end of the trace while it is
		// being rebuilt.
		if (p < 0 || p >= traceModel.getSize())
			return;
		SystemState state = (SystemState)traceModel.getElementAt(p);
		SystemLocation[] locations = state.getLocationVector();
		// The first entry of a trace has no edges.
		SystemEdge[] edges = traceModel.getTransitionAt(p).getEdges();
		for (int i = 0; i < panels.length; i++) {
			// Locations are ordered by process index, like the panels.
			panels[i].highlightLocation(locations[i].getLocation());
			Edge edge = null;
			if (edges != null)
				for (int j = 0; j < edges.length; j++)
					if (edges[j].getProcess().getIndex() == i)
						edge = edges[j].getEdge();
			panels[i].highlightEdge(edge);
		}
		// lastState must be set before requestUpdate, so the thread computes for this state. The
		// choices are emptied and ready is cleared so the old transitions cannot be taken.
		lastState = state;
		setReady(this, false);
		setTransitions(this, new Vector());
		updateThread.requestUpdate();
	}

	/**
	 * Takes the selected enabled transition from the current state. From an earlier state of the
	 * trace this starts a new branch.
	 */
	private void take() {
		int i = choiceList.getSelectedIndex();
		int p = getStatePosition();
		// While ready is false, the choice list may still belong to a state that is no longer
		// current.
		if (!ready || i < 0 || p < 0)
			return;
		changing = true;
		// The transition is appended after position p. Rows that come later are dropped, which
		// starts a new branch.
		traceModel.extendTrace(p, choices.getTransition(i));
		select(traceModel.getLastIndex());
	}

	/**
	 * Starts the trace again from the initial state.
	 */
	private void reset() {
		// This is null until simulate, loadTrace or openTrace has run.
		if (initialState == null)
			return;
		changing = true;
		traceModel.setInitialState(initialState);
		select(0);
	}

	private void openTrace() {
		// A trace file can only be read against a system, so there must be one.
		if (systemPointer.value == null || !traceFile.openFile("Open Trace"))
			return;
		try {
			InputStream stream = traceFile.getInputStream();
			try {
				changing = true;
				traceModel.loadTrace((TalvitecSystem)systemPointer.value, stream);
			} finally {
				stream.close();
			}
			// If loading fails, this line is skipped and the previous initial state remains the
			// one that Reset uses.
			initialState = (SystemState)traceModel.getElementAt(0);
		} catch (Exception e) {
			Main.infoError.accepts("Error Loading Trace: " + e.getMessage());
		}
		// This runs after an error too, so changing is always cleared again.
		select(0);
	}

	private void saveTrace() {
		// An empty trace is never written.
		if (traceModel.getSize() == 0 || !traceFile.saveFile("Save Trace", "xtr"))
			return;
		try {
			traceModel.saveTrace(traceFile.getOutputStream());
		} catch (Exception e) {
			Main.infoError.accepts("Error Saving Trace: " + e.getMessage());
		}
	}

	/**
	 * These static accessors are what UpdateThread and SuccessorsUpdate use.
	 */
	public static SystemState getLastState(Simulator simulator) {
		return simulator.lastState;
	}

	public static SystemInspector getEngineContext(Simulator simulator) {
		return simulator.inspector;
	}

	public static ObservablePointer getSystemPointer(Simulator simulator) {
		return simulator.systemPointer;
	}

	/**
	 * Ready is true once the transitions of the last state have arrived; only then can one be taken.
	 */
	public static void setReady(Simulator simulator, boolean ready) {
		simulator.ready = ready;
		// Take needs both the computed transitions and at least one of them.
		simulator.takeButton.setEnabled(ready && simulator.choices.getSize() > 0);
	}

	public static void setTransitions(Simulator simulator, Vector transitions) {
		simulator.choices = new ChoiceModel(transitions);
		// A new model drops the list's selection. updateDisplay chooses a row again afterwards.
		simulator.choiceList.setModel(simulator.choices);
	}

	/**
	 * Selects the transition the trace goes on with from the current state, else the first one.
	 */
	public static void updateDisplay(Simulator simulator) {
		ChoiceModel choices = simulator.choices;
		int p = simulator.getStatePosition();
		int i = 0;
		// The next transition exists only if p is before the last row. A transition that is not
		// among the choices (index -1) falls back to row 0.
		if (p >= 0 && p < simulator.traceModel.getLastIndex())
			i = Math.max(0, choices.indexOfTransition(simulator.traceModel.getTransitionAt(p + 1)));
		if (choices.getSize() > 0) {
			simulator.choiceList.setSelectedIndex(i);
			simulator.choiceList.ensureIndexIsVisible(i);
		}
		simulator.takeButton.setEnabled(simulator.ready && choices.getSize() > 0);
	}
}
