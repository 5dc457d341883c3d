/*
 * Exercises the simulator window against a live engine on a two-process model: A, made from
 * template P with id 1, sends on channel c and stores its id in n, while Q receives. Setup builds
 * a SystemInspector on the event thread, loads the model from an in-memory XML string, applies it
 * so the simulator shows, and waits for the initial state's single choice. Because the engine
 * answers asynchronously, tests poll: waitForChoices until Take is enabled, waitFor until a
 * matching component shows. Dialogs started with invokeLater are answered from the test thread,
 * and private fields are read by reflection through field.
 */
package com.talvitec.gui.simulator;

import static org.junit.Assert.*;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.io2.DocumentLoader;
import com.talvitec.model.system.Transition;
import com.talvitec.util.error.InfoError;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.CheckListDialog;
import unnamed.Drawable;
import unnamed.LabelLayer;
import unnamed.SequenceChartPanel;
import unnamed.WrapFlowLayout;

/**
 * The simulator jobs on two processes that synchronise on a channel, through the Simulator of the
 * main window, shown by SystemInspector.apply as Simulate does; dialogs are answered from the test thread.
 */
public class SimulatorTest {
	/**
	 * In the initial state only the joint step c! with c? is enabled; after it both back edges
	 * are, and after Q's back edge only A's remains, so the choice counts go 1, 2, 1.
	 */
	private static final String MODEL = "<model><declaration>chan c; int n;</declaration>"
		+ "<template><name>P</name><parameter>int id</parameter>"
		+ "<location id=\"L0\" x=\"0\" y=\"0\"><label kind=\"name\" x=\"-10\" y=\"-30\">idle</label></location>"
		+ "<location id=\"L1\" x=\"150\" y=\"0\"><label kind=\"name\" x=\"140\" y=\"-30\">sent</label></location><init ref=\"L0\"/>"
		+ "<edge><source ref=\"L0\"/><target ref=\"L1\"/><label kind=\"synchronisation\" x=\"60\" y=\"-20\">c!</label>"
		+ "<label kind=\"assignment\" x=\"60\" y=\"5\">n = id</label></edge>"
		+ "<edge><source ref=\"L1\"/><target ref=\"L0\"/><nail x=\"75\" y=\"60\"/></edge></template>"
		+ "<template><name>Q</name>"
		+ "<location id=\"L0\" x=\"0\" y=\"0\"><label kind=\"name\" x=\"-10\" y=\"-30\">wait</label></location>"
		+ "<location id=\"L1\" x=\"0\" y=\"150\"><label kind=\"name\" x=\"10\" y=\"145\">got</label></location><init ref=\"L0\"/>"
		+ "<edge><source ref=\"L0\"/><target ref=\"L1\"/><label kind=\"synchronisation\" x=\"5\" y=\"70\">c?</label></edge>"
		+ "<edge><source ref=\"L1\"/><target ref=\"L0\"/><nail x=\"-60\" y=\"75\"/></edge></template>"
		+ "<system>A = P(1);\nsystem A, Q;</system></model>";
	/**
	 * The text the choice list shows for the joint step on c.
	 */
	private static final String SYNC = "A.idle -> A.sent  c!, Q.wait -> Q.got  c?";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SystemInspector inspector;
	private Simulator simulator;

	@Before
	public void simulate() throws Exception {
		// built on the event thread, as Main does
		EventQueue.invokeAndWait(() -> {
			// A checked exception from the constructor is wrapped because the Runnable passed to
			// invokeAndWait cannot throw one.
			try {
				inspector = new SystemInspector();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The handler is static, so each test points it at its own inspector.
		Main.infoError = new InfoError(inspector, "Error");
		simulator = inspector.simulator;
		Document document = new DocumentLoader().load(new ByteArrayInputStream(MODEL.getBytes("UTF-8")));
		EventQueue.invokeAndWait(() -> {
			inspector.setDocument(document);
			// Applying the document as Simulate does shows the simulator; waitForChoices then
			// blocks until the engine has sent the initial choices.
			SystemInspector.apply(inspector, true, false);
		});
		waitForChoices(1);
		assertTrue(simulator.isShowing());
	}

	@After
	public void close() throws Exception {
		// an update still running when the engine goes would leave its error dialog open for the next test
		for (int i = 0; i < 400 && !Boolean.TRUE.equals(field(simulator, "ready")); i++) {
			// Waits up to 400 rounds of 50 ms, about 20 s, for the simulator's ready field,
			// flushing the event queue each round.
			Thread.sleep(50);
			EventQueue.invokeAndWait(() -> { });
		}
		// The engine is only disconnected when a connection is open.
		if (inspector.engine.isConnected())
			inspector.engine.disconnect();
		EventQueue.invokeAndWait(() -> {
			simulator.dispose();
			inspector.dispose();
		});
	}

	@Test(timeout = 60000)
	public void takeStepBackBranchAndReset() throws Exception {
		// Rows render states as a tuple of the current location of each process.
		assertEquals("(A.idle, Q.wait)", row(0));
		assertEquals(SYNC, simulator.choiceList.getSelectedValue());
		take(SYNC);
		waitForChoices(2);
		take("Q.got -> Q.wait");
		waitForChoices(1);
		// States and transitions alternate in the trace model, so after two steps the third state
		// sits at index 4.
		assertEquals("(A.sent, Q.wait)", row(4));
		// Selecting row 2, the second state, makes it current, and the engine sends its two
		// choices again.
		EventQueue.invokeAndWait(() -> simulator.traceList.setSelectedIndex(2));
		waitForChoices(2);
		// the step the trace goes on with is offered first
		assertEquals("Q.got -> Q.wait", simulator.choiceList.getSelectedValue());
		// Taking another step from row 2 drops the later rows: the trace is again five rows long,
		// ending in the new state, which is selected.
		take("A.sent -> A.idle");
		waitForChoices(1);
		assertEquals(5, simulator.traceModel.getSize());
		assertEquals("(A.idle, Q.got)", row(4));
		assertEquals(4, simulator.traceList.getSelectedIndex());
		// Reset leaves only the initial state.
		EventQueue.invokeAndWait(() -> simulator.resetButton.doClick(0));
		waitForChoices(1);
		assertEquals(1, simulator.traceModel.getSize());
		assertEquals(0, simulator.traceList.getSelectedIndex());
	}

	@Test(timeout = 60000)
	public void diagramsShowTheStateAndHiddenOnesComeBack() throws Exception {
		// One diagram panel for each of the two processes.
		assertEquals(2, simulator.panels.length);
		take(SYNC);
		waitForChoices(2);
		// Row 1 is the first transition; the first of its edges is the one the asserts find
		// selected in panels[0].
		Edge sent = ((Transition) simulator.traceModel.getElementAt(1)).getEdges()[0].getEdge();
		assertSame(sent, field(field(simulator.panels[0], "edgeColumn"), "selected"));
		assertSame(sent.getPropertyValue("target"), field(field(simulator.panels[0], "locationColumn"), "selected"));
		// labels as the process sees them
		LabelLayer assignment = (LabelLayer) ((Drawable[]) field(simulator.panels[0].diagram, "renderers"))[4];
		// The fifth renderer of the diagram is taken as the assignment layer; it shows n = id with
		// id given A's argument 1.
		assertEquals("n = 1", assignment.getText(sent.getLocalProperty("assignment")));

		// a right click on Q's diagram opens its popup, and Hide there hides it
		Component diagram = simulator.panels[1].diagram;
		// A press with the popup-trigger flag at (20, 20) on Q's diagram.
		EventQueue.invokeAndWait(() -> diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_PRESSED, 0, 0,
			20, 20, 1, true, MouseEvent.BUTTON3)));
		JMenuItem hide = (JMenuItem) waitFor(c -> c instanceof JMenuItem && "Hide".equals(((JMenuItem) c).getText()));
		EventQueue.invokeAndWait(() -> hide.doClick(0));
		assertFalse(simulator.panels[1].isVisible());
		// Queued with invokeLater so the test thread can go on to find the dialog while it is
		// shown.
		EventQueue.invokeLater(() -> simulator.processesButton.doClick(0));
		CheckListDialog dialog = (CheckListDialog) waitFor(c -> c instanceof CheckListDialog);
		EventQueue.invokeAndWait(() -> {
			button(dialog, "All").doClick(0);
			button(dialog, "Ok").doClick(0);
		});
		// An empty round trip lets the effects of Ok run before visibility is checked.
		EventQueue.invokeAndWait(() -> { });
		assertTrue(simulator.panels[1].isVisible());

		File eps = new File(folder.getRoot(), "a.eps");
		// The save is queued, and choose answers its file chooser from this thread.
		EventQueue.invokeLater(() -> simulator.savePostscript(simulator.panels[0].template, simulator.panels[0].translator));
		choose(eps);
		EventQueue.invokeAndWait(() -> { });
		String ps = new String(Files.readAllBytes(eps.toPath()), "UTF-8");
		// The written PostScript holds the assignment as A sees it, with id replaced by 1.
		assertTrue(ps.startsWith("%!PS") && ps.contains("(n = 1) show"));
	}

	@Test(timeout = 60000)
	public void chartSharesTheSelectionWithTheTraceList() throws Exception {
		take(SYNC);
		waitForChoices(2);
		SequenceChartPanel chart = simulator.msc.mscPanel;
		// After one step the chart's selected row is 2, the same index as the current state in the
		// trace list.
		assertEquals(2, field(chart, "selectedRow"));
		// a click on the chart's first row selects the initial state
		EventQueue.invokeAndWait(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_RELEASED, 0, 0,
			10, JMSCLog.logTopMargin + 15 + JMSCLog.logEventHeight / 2, 1, false)));
		// The click fell 15 pixels plus half a row below the chart's top margin, inside the first
		// row, so the initial state is now current.
		waitForChoices(1);
		assertEquals(0, simulator.traceList.getSelectedIndex());
		assertEquals(SYNC, simulator.choiceList.getSelectedValue());
		// a click below the last row clears the selection of both views
		EventQueue.invokeAndWait(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_RELEASED, 0, 0,
			10, JMSCLog.logTopMargin + 15 + 10 * JMSCLog.logEventHeight, 1, false)));
		// A click ten rows down lies below the last of the three rows and leaves the trace list
		// with no selection.
		assertEquals(-1, simulator.traceList.getSelectedIndex());
		// with a smaller row height (a setting) nothing is drawn above the process boxes
		JMSCLog.logEventHeight = 20;
		// The row height is a static setting, so it is set to 20 only for this paint and put back
		// to 30 in finally.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		try {
			EventQueue.invokeAndWait(() -> chart.paint(image.getGraphics()));
		} finally {
			JMSCLog.logEventHeight = 30;
		}
		// The pixel 3 above the top margin at the first process's centre must still be white.
		assertEquals(0xffffffff, image.getRGB(((int[]) field(chart, "processCenters"))[0], JMSCLog.logTopMargin - 3));
	}

	@Test
	public void wrappedRowsFitThePreferredHeight() {
		// Four children of widths 30, 10, 10 and 10 with gaps of 5; laid out at its own preferred
		// size, the panel must still hold the last one.
		JPanel panel = new JPanel(new WrapFlowLayout(FlowLayout.LEFT, 5, 5));
		for (int width : new int[] { 30, 10, 10, 10 }) {
			JLabel child = new JLabel();
			child.setPreferredSize(new Dimension(width, 10));
			panel.add(child);
		}
		panel.setSize(panel.getPreferredSize());
		panel.doLayout();
		Component last = panel.getComponent(3);
		assertTrue(last.getY() + last.getHeight() <= panel.getHeight());
	}

	@Test(timeout = 60000)
	public void savedTraceOpensAgain() throws Exception {
		take(SYNC);
		waitForChoices(2);
		take("Q.got -> Q.wait");
		waitForChoices(1);
		// The rows are saved, the trace is reset, and the file is opened again; the rows must
		// match.
		List<String> rows = rows();
		File file = new File(folder.getRoot(), "trace.xtr");
		// Save and Open show a file chooser, so the clicks are queued with invokeLater and choose
		// approves the file from this thread.
		EventQueue.invokeLater(() -> simulator.saveButton.doClick(0));
		choose(file);
		EventQueue.invokeAndWait(() -> simulator.resetButton.doClick(0));
		waitForChoices(1);
		EventQueue.invokeLater(() -> simulator.openButton.doClick(0));
		choose(file);
		waitForChoices(1);
		assertEquals(rows, rows());
		assertEquals(0, simulator.traceList.getSelectedIndex());
	}

	@Test(timeout = 60000)
	public void traceOfAnotherSystemIsReportedAndKeepsTheTrace() throws Exception {
		File file = new File(folder.getRoot(), "bad.xtr");
		// A file whose contents do not fit this system: the error pane must show, and the trace
		// keeps its one row.
		Files.write(file.toPath(), "7\n9\n.\n.\n".getBytes("UTF-8"));
		EventQueue.invokeLater(() -> simulator.openButton.doClick(0));
		choose(file);
		JOptionPane pane = (JOptionPane) waitFor(c -> c instanceof JOptionPane);
		assertTrue(String.valueOf(pane.getMessage()).startsWith("Error Loading Trace"));
		// Setting the value answers the pane the same way pressing OK would.
		EventQueue.invokeAndWait(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
		waitForChoices(1);
		assertEquals("(A.idle, Q.wait)", row(0));
		assertEquals(1, simulator.traceModel.getSize());
	}

	// --- driving the window

	private void take(String transition) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// Selects by the text of the choice without scrolling, then takes it.
			simulator.choiceList.setSelectedValue(transition, false);
			simulator.takeButton.doClick(0);
		});
	}

	/** Waits until the enabled transitions of the current state have arrived. */
	private void waitForChoices(int count) throws Exception {
		// Polls every 50 ms for up to 400 rounds, about 20 s, reading the Take button on the event
		// thread; the count is asserted even after a timeout, so a stall shows as a wrong count.
		boolean[] ready = new boolean[1];
		for (int i = 0; i < 400 && !ready[0]; i++) {
			Thread.sleep(50);
			EventQueue.invokeAndWait(() -> ready[0] = simulator.takeButton.isEnabled());
		}
		assertEquals(count, simulator.choiceList.getModel().getSize());
	}

	private String row(int i) {
		// String.valueOf gives the row's own text and "null" for a null element.
		return String.valueOf(simulator.traceModel.getElementAt(i));
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < simulator.traceModel.getSize(); i++)
			rows.add(row(i));
		return rows;
	}

	private void choose(File file) throws Exception {
		// The chooser is found in whichever showing window holds it, then approved on the event
		// thread.
		JFileChooser chooser = (JFileChooser) waitFor(c -> c instanceof JFileChooser);
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The first component of a showing window that matches. */
	private static Component waitFor(Predicate<Component> match) throws Exception {
		// Polls every showing window 400 times at 50 ms intervals, about 20 s, and fails when
		// nothing matches.
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				Component found = window.isShowing() ? find(window, match) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing shown");
	}

	private static Component find(Component component, Predicate<Component> match) {
		// Depth first, the component itself before its children; the first match is returned.
		if (match.test(component))
			return component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				Component found = find(child, match);
				if (found != null)
					return found;
			}
		return null;
	}

	private static JButton button(Container container, String text) {
		// Returns null when no button in the container has the text.
		return (JButton) find(container, c -> c instanceof JButton && text.equals(((JButton) c).getText()));
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared by the object's own class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
