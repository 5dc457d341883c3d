/*
 * Tests the query list of the Verifier in a SystemInspector: loading, editing and saving a queries
 * file, the file's comment and line-continuation format, checking queries on a one-template model,
 * loading a diagnostic trace into the simulator, and how the trace option changes list selection.
 * Each test gets a fresh inspector built on the event thread and a temporary .q file that tearDown
 * deletes, disconnecting the engine first if a check connected it. Private widgets are reached by
 * reflection through field, and background work is awaited by polling with sleeps.
 */
package com.talvitec.gui.verifier;

import static org.junit.Assert.*;

import com.talvitec.gui.MainWindowTest;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.model.core2.Document;
import com.talvitec.model.io2.DocumentLoader;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.DocumentPair;

public class VerifierTest {
	/**
	 * Template P has one edge from a to b, so E<> P.b is expected to hold and A[] P.a not to.
	 */
	private static final String MODEL = "<model><declaration>int x;</declaration><template><name>P</name>"
			+ "<location id=\"L0\"><label kind=\"name\">a</label></location>"
			+ "<location id=\"L1\"><label kind=\"name\">b</label></location><init ref=\"L0\"/>"
			+ "<edge><source ref=\"L0\"/><target ref=\"L1\"/></edge></template><system>system P;</system></model>";

	private SystemInspector inspector;
	private Verifier verifier;
	private File file;

	@Before
	public void setUp() throws Exception {
		// built on the event thread, as Main does
		EventQueue.invokeAndWait(() -> {
			try {
				inspector = new SystemInspector();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		verifier = inspector.verifier;
		// A new temporary file for each test; load writes queries into it before handing its URL
		// to the verifier.
		file = File.createTempFile("queries", ".q");
	}

	@After
	public void tearDown() {
		// Disconnect only if a check opened the engine; the inspector is then disposed and the
		// file deleted.
		if (inspector.engine.isConnected()) {
			inspector.engine.disconnect();
		}
		inspector.dispose();
		file.delete();
	}

	private Object field(String name) throws Exception {
		return field(verifier, name);
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private void load(String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Loading goes through a URL, the same path the verifier uses for any queries file.
		verifier.loadQueries(file.toURI().toURL());
	}

	@Test
	public void queriesAreEditedAndSavedToTheirFile() throws Exception {
		load("E<> P.b\n");
		JList list = (JList) field("queryList");
		JTextArea query = (JTextArea) field("propertyEditor");
		verifier.newQueryAction.actionPerformed(null);
		query.setText("A[] not deadlock");
		((JTextArea) field("commentEditor")).setText("no deadlock");
		// After toggling, the toggle button reads Queries.
		verifier.toggleCommentsAction.actionPerformed(null);
		assertEquals("Queries", ((JButton) field("toggle")).getText());
		list.setSelectedIndex(1);
		verifier.deleteQueryAction.actionPerformed(null);
		verifier.saveQueriesAction.actionPerformed(null);
		// Reloading from the file proves the save: only the edited query with its comment is left.
		verifier.loadQueries(file.toURI().toURL());
		assertEquals(1, list.getModel().getSize());
		DocumentPair pair = (DocumentPair) list.getModel().getElementAt(0);
		assertEquals("A[] not deadlock", pair.getFirstText());
		assertEquals("no deadlock", pair.getSecondText());
	}

	@Test
	public void openFileThatFailsToLoadLeavesNoEditorOnARemovedQuery() throws Exception {
		// A comment opened but never closed, so loading this file fails.
		Files.write(file.toPath(), "/*\nunfinished comment\n".getBytes(StandardCharsets.UTF_8));
		// Open shows a chooser, so it is queued with invokeLater; MainWindowTest then picks the
		// file and answers the error with OK.
		EventQueue.invokeLater(() -> verifier.openQueriesAction.actionPerformed(null));
		MainWindowTest.choose(file);
		MainWindowTest.answer(Integer.valueOf(JOptionPane.OK_OPTION));
		JTextArea query = (JTextArea) field("propertyEditor");
		// After the failed load the editor is disabled and the list is empty, so typing changes no
		// query.
		EventQueue.invokeAndWait(() -> query.setText("E<> P.b"));
		assertFalse(query.isEnabled());
		assertEquals(0, ((JList) field("queryList")).getModel().getSize());
	}

	@Test
	public void queriesFileKeepsCommentsAndContinuedLines() throws Exception {
		// In the comment \/ and a doubled backslash are escapes, a backslash at a line end
		// continues the query, and the second entry has a comment but an empty query.
		String entries = "\n/*\nsee a\\/b \\\\ c\nline 2\n*/\nE<> P.b and\\\n P.b\n\n/*\nempty\n*/\n//NO_QUERY\n";
		load("//header\n// a remark between entries\n" + entries);
		JList list = (JList) field("queryList");
		assertEquals(2, list.getModel().getSize());
		DocumentPair pair = (DocumentPair) list.getModel().getElementAt(0);
		// In a comment, \/ reads as / and a doubled backslash as one backslash.
		assertEquals("see a/b \\ c\nline 2", pair.getSecondText());
		// The continuation joins the two lines and keeps the newline between them.
		assertEquals("E<> P.b and\n P.b", pair.getFirstText());
		assertEquals("", ((DocumentPair) list.getModel().getElementAt(1)).getFirstText());
		verifier.saveQueries();
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Everything after the saved first line equals entries exactly, so the escapes, the
		// continuation and the empty entry survive a round trip, while the remark before the first
		// entry is not kept.
		assertEquals(entries, saved.substring(saved.indexOf('\n') + 1));
	}

	@Test
	public void checkedQueriesAreReportedSatisfiedNotSatisfiedOrMaybe() throws Exception {
		Document document = new DocumentLoader().load(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)));
		load("E<> P.b\nA[] P.a\nE<> x > 1\n");
		JList list = (JList) field("queryList");
		ListModel status = ((JList) field("statusList")).getModel();
		EventQueue.invokeAndWait(() -> {
			inspector.setDocument(document);
			list.setSelectionInterval(0, 2);
		});
		// the Check button: the progress dialog is shown while the engine thread checks
		EventQueue.invokeLater(() -> verifier.checkQueryAction.actionPerformed(null));
		// Polls up to 300 times at 100 ms, about 30 s, until at least six status lines exist and
		// the last is the maybe result of the third query.
		for (int i = 0; i < 300 && (status.getSize() < 6 || !"Property is maybe satisfied.".equals(status.getElementAt(status.getSize() - 1))); i++) {
			Thread.sleep(100);
		}
		// An empty round trip lets updates still queued on the event thread reach the status list.
		EventQueue.invokeAndWait(() -> {
		});
		String[] lines = new String[6];
		for (int i = 0; i < 6; i++) {
			// The last six lines alternate query and result, one pair for each query in order.
			lines[i] = (String) status.getElementAt(status.getSize() - 6 + i);
		}
		assertEquals("[E<> P.b, Property is satisfied., A[] P.a, Property is not satisfied., E<> x > 1, "
				+ "Property is maybe satisfied.]", Arrays.toString(lines));
		for (int i = 0; i < 3; i++) {
			// Each checked query's tabSize matches its 1-based position in the list.
			assertEquals(i + 1, ((DocumentPair) list.getModel().getElementAt(i)).tabSize);
		}
	}

	@Test
	public void diagnosticTraceLoadsIntoTheSimulatorNeverOpened() throws Exception {
		Document document = new DocumentLoader().load(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)));
		load("E<> P.b\n");
		// With trace=some, a check that finds a trace offers to load it, as the Load Trace dialog
		// below shows.
		verifier.applyOption("trace=some");
		JList list = (JList) field("queryList");
		EventQueue.invokeAndWait(() -> {
			inspector.setDocument(document);
			list.setSelectedIndex(0);
		});
		EventQueue.invokeLater(() -> verifier.checkQueryAction.actionPerformed(null));
		JOptionPane pane = null;
		for (int i = 0; i < 300 && pane == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				// The Load Trace dialog is picked from the showing windows by its title, and its
				// option pane is the first child of its content pane.
				if (window.isShowing() && window instanceof JDialog && "Load Trace".equals(((JDialog) window).getTitle())) {
					pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
				}
			}
		}
		JOptionPane yes = pane;
		EventQueue.invokeAndWait(() -> yes.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
		Simulator simulator = inspector.simulator;
		JList trace = (JList) field(simulator, "traceList");
		JList choices = (JList) field(simulator, "choiceList");
		waitUntilReady(simulator);
		// Three rows for the trace: state a, the transition, state b; the first is selected.
		assertEquals(3, trace.getModel().getSize());
		assertEquals(0, trace.getSelectedIndex());
		// From the initial state the only enabled transition is P.a -> P.b.
		assertEquals("P.a -> P.b", choices.getModel().getElementAt(0));
		// a click on the trace's last state makes it the current one
		EventQueue.invokeAndWait(() -> trace.setSelectedIndex(2));
		waitUntilReady(simulator);
		// Location b has no outgoing edge, so making it current leaves no choices.
		assertEquals(0, choices.getModel().getSize());
	}

	/** Waits until the simulator has the enabled transitions of its current state. */
	private static void waitUntilReady(Simulator simulator) throws Exception {
		// Reads the ready field on the event thread every 100 ms for up to 300 rounds; a timeout
		// is left for the asserts that follow to report.
		Object[] ready = new Object[1];
		for (int i = 0; i < 300 && !Boolean.TRUE.equals(ready[0]); i++) {
			Thread.sleep(100);
			EventQueue.invokeAndWait(() -> {
				try {
					ready[0] = field(simulator, "ready");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	@Test
	public void askingForATraceChecksOneQueryAtATime() throws Exception {
		// The menu item is found by its action command, then clicked.
		AbstractButton shortest = find(inspector.getJMenuBar(), "trace=shortest");
		shortest.doClick();
		JList list = (JList) field("queryList");
		// Asking for the shortest trace limits the list to single selection and also sets
		// order=breadth.
		assertEquals(ListSelectionModel.SINGLE_SELECTION, list.getSelectionMode());
		assertEquals("order=breadth trace=shortest", verifier.options.getOptionsString());
		verifier.applyOption("order=depth trace=none");
		assertEquals(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, list.getSelectionMode());
		assertEquals("order=depth trace=none", verifier.options.getOptionsString());
	}

	/** The item of the window's menus with the given action command. */
	private AbstractButton find(MenuElement element, String command) {
		// Depth first through menu bar, menus and items; returns null when no element has the
		// command.
		if (element instanceof AbstractButton && command.equals(((AbstractButton) element).getActionCommand())) {
			return (AbstractButton) element;
		}
		for (MenuElement sub : element.getSubElements()) {
			AbstractButton found = find(sub, command);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
