/*
 * Starts the whole program through Main.start before each test and, afterwards, closes its
 * SystemInspector window on the event thread if it is still displayable. Tests find menu items by
 * their text and click them on the event dispatch thread. click waits for the handler and then
 * flushes the queue. clickLater only queues the click, so the test thread stays free to answer a
 * modal dialog through choose or answer, which poll the showing dialogs for a JFileChooser or a
 * JOptionPane. Some tests change static settings in Main (currentDir, serverHost, serverPort) and
 * restore them in finally blocks.
 */
package com.talvitec.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvitec.gui.editor.PTEditorControl;
import com.talvitec.gui.editor.PTEditorTrimmer;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.EditorCanvas;
import unnamed.SettingsStore;

/**
 * The jobs of the main window, driven through its menus as a user would; dialogs are answered
 * from the test thread.
 */
public class MainWindowTest {
	/**
	 * Gives each test its own folder for the files it writes and loads.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SystemInspector inspector;

	@Before
	public void start() throws Exception {
		inspector = Main.start(new String[0]);
	}

	@After
	public void close() throws Exception {
		// The exit test closes the window itself, so it is closed here only if it is still
		// displayable.
		if (inspector.isDisplayable()) {
			EventQueue.invokeAndWait(() -> SystemInspector.close(inspector));
		}
	}

	@Test(timeout = 60000)
	public void newUndoAndRedo() throws Exception {
		click("Edit", "Add Template");
		Document document = inspector.getDocument();
		assertEquals("P0", document.getFirst().getPropertyValue("name"));
		click("Edit", "Undo");
		assertNull(document.getFirst());
		click("Edit", "Redo");
		assertEquals("P0", document.getFirst().getPropertyValue("name"));
		// New must replace the document object with an empty one and drop the file name from the
		// title.
		click("File", "New");
		assertNotSame(document, inspector.getDocument());
		assertNull(inspector.getDocument().getFirst());
		assertEquals("TALVITEC", inspector.getTitle());
		// nothing to undo in the new document
		click("Edit", "Undo");
	}

	@Test(timeout = 60000)
	public void saveBindsTheFileAndImportDoesNot() throws Exception {
		click("Edit", "Add Template");
		Document document = inspector.getDocument();
		// The declaration is set on the model directly rather than typed into the editor.
		document.execute(new SetPropertyCommand(document, "declaration", "int i;"));
		File file = new File(folder.getRoot(), "model.xml");
		// The document is not bound to a file yet, so Save opens a file chooser; the click is
		// queued so that the test thread can pick the file.
		clickLater("File", "Save");
		choose(file);
		flush();
		assertEquals("model.xml - TALVITEC", inspector.getTitle());
		// bound now: Save writes without asking
		document.execute(new SetPropertyCommand(document, "system", "system P0;"));
		click("File", "Save");
		click("File", "New");
		// Import fills the window from the saved file but leaves the title and the open dialog's
		// path unset, so the file is not bound.
		clickLater("File", "Import...");
		choose(file);
		flush();
		Document imported = inspector.getDocument();
		assertEquals("int i;", imported.getPropertyValue("declaration"));
		assertEquals("system P0;", imported.getPropertyValue("system"));
		assertEquals("P0", imported.getFirst().getPropertyValue("name"));
		assertEquals("TALVITEC", inspector.getTitle());
		assertEquals("", SystemInspector.getOpenDialog(inspector).getFilePath());
	}

	@Test(timeout = 60000)
	public void convertSyntaxOnlyWhenConfirmed() throws Exception {
		Document document = inspector.getDocument();
		// The declaration uses ":="; Convert Syntax asks first, leaves the text alone on NO and
		// rewrites it to "=" on YES.
		document.execute(new SetPropertyCommand(document, "declaration", "int i := 1;"));
		clickLater("Tools", "Convert Syntax...");
		answer(Integer.valueOf(JOptionPane.NO_OPTION));
		flush();
		assertEquals("int i := 1;", document.getPropertyValue("declaration"));
		clickLater("Tools", "Convert Syntax...");
		answer(Integer.valueOf(JOptionPane.YES_OPTION));
		flush();
		assertEquals("int i = 1;", document.getPropertyValue("declaration"));
	}

	@Test(timeout = 60000)
	public void helpOpensAtItsStartPage() throws Exception {
		click("Help", "Help");
		assertTrue(SystemInspector.getHelpViewer(inspector).isDisplayed());
		assertEquals("top", SystemInspector.getHelpViewer(inspector).getCurrentID().id);
		SystemInspector.getHelpViewer(inspector).setDisplayed(false);
	}

	@Test(timeout = 60000)
	public void exitOffersUnsavedQueriesAndKeepsSettings() throws Exception {
		String oldDir = Main.currentDir;
		try {
			// Adding a query leaves unsaved queries, so Exit asks what to do with them.
			EventQueue.invokeAndWait(() -> inspector.verifier.newQueryAction.actionPerformed(null));
			// Points the current directory at the temporary folder so that the settings written on
			// exit can be checked later.
			Main.currentDir = folder.getRoot().getPath();
			// a save that fails keeps the window and the queries
			clickLater("File", "Exit");
			// Choosing a file in a directory that does not exist makes the save fail; OK dismisses
			// the error message and the window stays open.
			answer("Save");
			choose(new File(folder.getRoot(), "missing/queries.q"));
			answer(Integer.valueOf(JOptionPane.OK_OPTION));
			flush();
			assertTrue(inspector.isDisplayable());
			clickLater("File", "Exit");
			answer("Cancel");
			flush();
			assertTrue(inspector.isDisplayable());
			clickLater("File", "Exit");
			answer("Don't save");
			flush();
			assertFalse(inspector.isDisplayable());
			// Overwrites the value in memory, then reloads it: getting the temporary folder back
			// shows that Exit stored it.
			Main.currentDir = "elsewhere";
			SettingsStore.loadPreferences(Main.class, "main");
			assertEquals(folder.getRoot().getPath(), Main.currentDir);
		} finally {
			// Restores the old directory in memory and in the stored preferences, so later runs do
			// not start in a deleted folder.
			Main.currentDir = oldDir;
			SettingsStore.savePreferences(Main.class, "main");
		}
	}

	@Test(timeout = 60000)
	public void startShowsTabsAndConnectsTheServer() throws Exception {
		JTabbedPane tabs = SystemInspector.getTabbedPane(inspector);
		assertEquals("Editor Verifier Server", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
		// Waits for the options text; the first text area must hold the connection message
		// followed by the engine version.
		waitUntil(() -> serverText(1).length() > 0);
		assertEquals("Established direct connection to local server.\n" + inspector.engine.getVersion() + "\n", serverText(0));
	}

	@Test(timeout = 60000)
	public void openChecksAndBindsSaveAsRebinds() throws Exception {
		File file = new File(folder.getRoot(), "bad.xml");
		// The system line names Q, but only P is declared, so opening the file reports problems;
		// waiting for the connection first lets the check run.
		Files.write(file.toPath(), ("<model><template><name>P</name><location id=\"L0\" x=\"0\" y=\"0\"/>"
			+ "<init ref=\"L0\"/></template><system>system Q;</system></model>").getBytes("UTF-8"));
		waitUntil(() -> inspector.engine.isConnected());
		clickLater("File", "Open...");
		choose(file);
		waitUntil(() -> problemRows() > 0);
		assertEquals("bad.xml - TALVITEC", inspector.getTitle());
		Document document = inspector.getDocument();
		// Once the system line names P, Check Syntax must clear the problems and Simulate must
		// show the simulator.
		document.execute(new SetPropertyCommand(document, "system", "system P;"));
		click("Tools", "Check Syntax");
		waitUntil(() -> problemRows() == 0);
		click("Tools", "Simulate");
		waitUntil(() -> inspector.simulator.isVisible());
		File copy = new File(folder.getRoot(), "copy.xml");
		// Save As binds the window to copy.xml; loading that file back shows the edited system
		// line was written.
		clickLater("File", "Save As...");
		choose(copy);
		flush();
		assertEquals("copy.xml - TALVITEC", inspector.getTitle());
		assertEquals("system P;", inspector.getLoader().load(copy.toURI().toURL()).getPropertyValue("system"));
	}

	@Test(timeout = 60000)
	public void disconnectAndConnectLocallyAndRemotely() throws Exception {
		// the connection is reported once the options are shown
		waitUntil(() -> serverText(1).length() > 0);
		click("Tools", "Disconnect");
		assertFalse(SystemInspector.getServerTab(inspector).isConnected());
		assertTrue(serverText(0).endsWith("Disconnected.\n"));
		// Starts a separate server on port 0 and takes the last space-separated word of its first
		// output line as the port, so a line ending in "port 41234" gives 41234.
		Process server = new ProcessBuilder("java", "stubs/VerificationServer.java", "--port", "0").start();
		try {
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			int port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
			Main.serverHost = "127.0.0.1";
			Main.serverPort = port;
			click("Tools", "Connect");
			waitUntil(() -> serverText(0).startsWith("Established connection to server at 127.0.0.1 on port " + port + "."));
			assertTrue(SystemInspector.getServerTab(inspector).isConnected());
		} finally {
			// Resets the host and port and stops the server even if the test fails.
			Main.serverHost = "";
			Main.serverPort = 0;
			server.destroy();
		}
	}

	@Test(timeout = 60000)
	public void zoomFollowsTheTab() throws Exception {
		click("Edit", "Add Template");
		// The first EditorCanvas in the editor tab shows the template just added.
		EditorCanvas canvas = all(SystemInspector.getEditorTab(inspector), EditorCanvas.class, new ArrayList<EditorCanvas>()).get(0);
		click("View", "200%");
		assertEquals(2.0, canvas.zoom, 1e-9);
		click("View", "Reset Zoom");
		assertEquals(1.0, canvas.zoom, 1e-9);
		// Index 2 is the Server tab, where the zoom items must be disabled; back on index 0 they
		// are enabled again.
		EventQueue.invokeAndWait(() -> SystemInspector.getTabbedPane(inspector).setSelectedIndex(2));
		assertFalse(item("View", "200%").isEnabled());
		assertFalse(item("View", "Zoom to Fit").isEnabled());
		EventQueue.invokeAndWait(() -> SystemInspector.getTabbedPane(inspector).setSelectedIndex(0));
		assertTrue(item("View", "200%").isEnabled());
		assertTrue(item("View", "Zoom to Fit").isEnabled());
	}

	@Test(timeout = 60000)
	public void labelsShownAndHiddenByKind() throws Exception {
		File file = new File(folder.getRoot(), "guard.xml");
		// The only label is a guard, "x > 100000", written with the &gt; entity inside the XML.
		Files.write(file.toPath(), ("<model><template><name>P</name><location id=\"L0\" x=\"50\" y=\"50\"/>"
			+ "<location id=\"L1\" x=\"250\" y=\"50\"/><edge><source ref=\"L0\"/><target ref=\"L1\"/>"
			+ "<label kind=\"guard\" x=\"120\" y=\"30\">x &gt; 100000</label></edge></template></model>").getBytes("UTF-8"));
		clickLater("File", "Import...");
		choose(file);
		flush();
		EditorCanvas canvas = all(SystemInspector.getEditorTab(inspector), EditorCanvas.class, new ArrayList<EditorCanvas>()).get(0);
		// Hiding all labels must clear both toggles and leave fewer ink pixels; showing guards
		// again must give exactly the first count, because the guard is the only label.
		int shown = ink(canvas);
		click("View", "Hide All Labels");
		assertFalse(inspector.showGuardItem.isSelected() || inspector.showInvariantItem.isSelected());
		assertTrue(ink(canvas) < shown);
		click("View", "Show Guards");
		assertTrue(inspector.showGuardItem.isSelected());
		assertEquals(shown, ink(canvas));
	}

	@Test(timeout = 60000)
	public void refreshRefreshViewAndResetLayout() throws Exception {
		click("Edit", "Add Template");
		click("Edit", "Add Template");
		PTEditorTrimmer editor = SystemInspector.getEditorTab(inspector);
		PTEditorControl control = PTEditorTrimmer.getControl(editor);
		// With no template shown, Refresh View must show the last template and Refresh the first.
		EventQueue.invokeAndWait(() -> control.setTemplate(null));
		click("View", "Refresh View");
		assertSame(inspector.getDocument().getLast(), control.template);
		EventQueue.invokeAndWait(() -> control.setTemplate(null));
		click("View", "Refresh");
		assertSame(inspector.getDocument().getFirst(), control.template);
		// again, with the first template shown already: it stays shown
		click("View", "Refresh");
		assertSame(inspector.getDocument().getFirst(), control.template);
		JSplitPane split = PTEditorTrimmer.getMainSplit(editor);
		// Moves the divider to 100; Reset Layout must push it to at least the maximum position.
		EventQueue.invokeAndWait(() -> split.setDividerLocation(100));
		click("View", "Reset Layout");
		assertTrue(split.getDividerLocation() >= split.getMaximumDividerLocation());
	}

	// --- driving the window

	private JMenuItem item(String menu, String text) {
		// Looks in every top-level menu whose text matches and throws AssertionError if no item
		// matches, so a renamed item fails the test with its path.
		for (int i = 0; i < inspector.getJMenuBar().getMenuCount(); i++) {
			JMenu bar = inspector.getJMenuBar().getMenu(i);
			if (bar.getText().equals(menu)) {
				JMenuItem item = find(bar, text);
				if (item != null) {
					return item;
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + text);
	}

	/**
	 * Searches depth-first in menu order and returns the first non-menu item whose text is equal;
	 * a JMenu is only searched, never returned; gives null if nothing matches.
	 */
	private static JMenuItem find(JMenu menu, String text) {
		for (Component component : menu.getMenuComponents()) {
			if (component instanceof JMenu) {
				JMenuItem item = find((JMenu) component, text);
				if (item != null) {
					return item;
				}
			} else if (component instanceof JMenuItem && text.equals(((JMenuItem) component).getText())) {
				return (JMenuItem) component;
			}
		}
		return null;
	}

	void click(String menu, String text) throws Exception {
		JMenuItem item = item(menu, text);
		// doClick(0) presses the item with no delay, and invokeAndWait returns only after the
		// handler has run.
		EventQueue.invokeAndWait(() -> item.doClick(0));
		flush();
	}

	/** For items that open a modal dialog: the click returns when the dialog is answered. */
	void clickLater(String menu, String text) {
		JMenuItem item = item(menu, text);
		// invokeAndWait would block until the modal dialog closed, and only the test thread can
		// answer it, so the click is queued instead.
		EventQueue.invokeLater(() -> item.doClick(0));
	}

	static void flush() throws Exception {
		// Each empty runnable returns only after the events queued before it have run, so three
		// rounds also let events queued by those handlers finish.
		for (int i = 0; i < 3; i++) {
			EventQueue.invokeAndWait(() -> { });
		}
	}

	static void waitUntil(BooleanSupplier condition) throws Exception {
		// Polls at most 400 times at 50 ms, about 20 seconds, then checks once more after flushing
		// so a failure is reported as an assertion.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		flush();
		assertTrue(condition.getAsBoolean());
	}

	/** 0: the connection messages, 1: the server's options text. */
	private String serverText(int index) {
		// The text areas are collected in component order, so the index picks the first or the
		// second one.
		return all(SystemInspector.getServerTab(inspector), JTextArea.class, new ArrayList<JTextArea>()).get(index).getText();
	}

	private int problemRows() {
		// The first JTable in the editor tab is the problem list.
		return all(SystemInspector.getEditorTab(inspector), JTable.class, new ArrayList<JTable>()).get(0).getRowCount();
	}

	/** The pixels of the canvas that differ from its top left corner. */
	static int ink(EditorCanvas canvas) throws Exception {
		// Paints the canvas into an off-screen image and takes the colour at (0, 0) as the
		// background.
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> canvas.paint(image.getGraphics()));
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				count += image.getRGB(x, y) != image.getRGB(0, 0) ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * Walks the tree depth-first, adding matches before looking inside them, and adds into the
	 * given list, which it also returns.
	 */
	static <T extends Component> List<T> all(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				all((Container) component, type, found);
			}
		}
		return found;
	}

	/** Waits for a showing dialog that holds a component of the type. */
	public static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// Polls 200 times at 50 ms, about 10 seconds, checking only showing JDialogs, and returns
		// the first matching component found.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					List<T> found = all((JDialog) window, type, new ArrayList<T>());
					if (!found.isEmpty()) {
						return found.get(0);
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	public static void choose(File file) throws Exception {
		JFileChooser chooser = waitFor(JFileChooser.class);
		// Selecting the file and approving it on the event thread has the same effect as pressing
		// the chooser's approve button.
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	public static void answer(Object value) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		// Setting the value closes the pane with that value, as pressing a button would; the value
		// is either an option constant or a button's text, such as "Save".
		EventQueue.invokeAndWait(() -> pane.setValue(value));
	}
}
