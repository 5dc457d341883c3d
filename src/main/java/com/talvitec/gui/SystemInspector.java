package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.gui.editor.PTEditorTrimmer;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.gui.verifier.Verification;
import com.talvitec.gui.verifier.Verifier;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.io2.DocumentLoader;
import com.talvitec.model.io2.DocumentWriter;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.util.ObservablePointer;
import com.talvitec.util.files.FileHandle;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.syntax.jedit.JEditTextArea;
import unnamed.SettingsStore;

/**
 * Main window: the Editor, Verifier and Server tabs under the menus of the window actions (the
 * Action and listener classes beside it). Work with the engine runs in order on one engine thread.
 */
public class SystemInspector extends JFrame {
	/**
	 * Created in the constructor as a ServerTabEngine, so connecting and disconnecting report into
	 * the server tab.
	 */
	public Engine engine;
	public Verifier verifier;
	public Simulator simulator;
	public JCheckBoxMenuItem showGuardItem;
	public JCheckBoxMenuItem showInvariantItem;
	public JCheckBoxMenuItem showSelectionItem;
	public JCheckBoxMenuItem showSyncItem;
	public JCheckBoxMenuItem showUpdateItem;

	/**
	 * Holds the current document; the editor tab is given this same pointer.
	 */
	private ObservablePointer documentPointer = new ObservablePointer();
	private DocumentLoader loader = new DocumentLoader();
	/**
	 * Attached only to the #name property of the current document; setDocument moves it from the
	 * old document to the new one.
	 */
	private EventListener titleListener = new TitleListener(this);
	private PropertyChangeListener tabListener = new TabZoomListener(this);
	/**
	 * A single thread, so connect, apply and verification tasks run one at a time in submission
	 * order.
	 */
	private ExecutorService engineThread = Executors.newSingleThreadExecutor();
	/**
	 * Its file path is the save target; an empty path makes afterSave ask for a file.
	 */
	private FileHandle openDialog = new FileHandle(this);
	/**
	 * A separate handle, so importing does not change the file that Save writes to.
	 */
	private FileHandle importDialog = new FileHandle(this);
	private JTabbedPane tabbedPane = new JTabbedPane();
	private PTEditorTrimmer editorTab;
	private ServerTab serverTab;
	private Tab currentTab;
	private HelpBroker helpViewer;
	/**
	 * Written on the engine thread by compileDocument and read through getSystem.
	 */
	private TalvitecSystem system;
	/**
	 * The order must match zoomNames in createMenuBar; setZoomEnabled turns all of these on or off
	 * together.
	 */
	private Action[] zoomActions = {
		new Zoom25Action(this), new Zoom50Action(this), new Zoom63Action(this),
		new Zoom75Action(this), new Zoom100Action(this), new Zoom150Action(this),
		new Zoom200Action(this), new ZoomOutAction(this), new ResetZoomAction(this)
	};
	private Action zoomToFitAction = new ZoomToFitAction(this);

	static {
		// The text editors (JEditTextArea) keep their key events from the menu shortcuts, so the
		// shortcuts are looked up for them here.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(
			event -> event.getSource() instanceof JEditTextArea && !event.isConsumed() && SwingUtilities.processKeyBindings(event));
	}

	public SystemInspector() throws Exception {
		this.engine = new ServerTabEngine(this);
		this.openDialog.addFilter("xml", "TALVITEC System (*.xml)", true);
		this.importDialog.addFilter("xml", "TALVITEC System (*.xml)", true);
		// The editor tab and verifier must exist before createMenuBar, which uses the editor's
		// actions and the verifier's options.
		this.editorTab = new PTEditorTrimmer(this, this.documentPointer);
		this.verifier = new Verifier(this);
		Action connectAction = new ConnectAction(this);
		Action disconnectAction = new DisconnectAction(this);
		// connectAction and disconnectAction are shared by these buttons and the Tools menu; the
		// buttons show the action name set by named.
		this.serverTab = new ServerTab(this, named(connectAction, "Connect"), named(disconnectAction, "Disconnect"));
		this.simulator = new Simulator(this);
		// the order matters: TabChangeListener switches on the indices 0, 1, 2
		this.tabbedPane.addTab("Editor", this.editorTab);
		this.tabbedPane.addTab("Verifier", this.verifier);
		this.tabbedPane.addTab("Server", this.serverTab);
		this.getContentPane().add(this.tabbedPane);
		this.setJMenuBar(this.createMenuBar(connectAction, disconnectAction));

		// The change listener is only added further down, so selecting the first tab during addTab
		// did not reach it; the Editor tab is set up here instead.
		this.currentTab = this.editorTab;
		this.currentTab.addPropertyChangeListener(this.tabListener);
		this.currentTab.activate();
		this.setZoomEnabled(this.currentTab.canZoom);
		this.setZoomToFitEnabled(this.currentTab.canZoomToFit);
		this.tabbedPane.addChangeListener(new TabChangeListener(this));

		// Closing goes through WindowCloseListener, so close can keep the window open when the
		// user cancels.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowCloseListener(this));
		// laid out before the first document is shown, so the editor can place its dividers
		this.pack();
		// Overrides the packed size; pack is still needed first to lay the components out.
		this.setSize(1000, 720);
		this.validate();
		this.setLocationRelativeTo(null);
		// Needs the verifier created above, because setDocument marks its queries unknown.
		this.setDocument(new Document());
		// connect at start, before any other work of the engine thread
		connect(this);
	}

	/**
	 * Sets the action's own NAME, which the server tab buttons show.
	 */
	private static Action named(Action action, String name) {
		action.putValue(Action.NAME, name);
		return action;
	}

	private static JMenuItem add(JMenu menu, JMenuItem item, Action action, String name, int key, int modifiers) {
		item.setAction(action);
		// the text is set on the item, so that actions shared with the tab layouts keep theirs
		item.setText(name);
		// A key of 0 means no shortcut, as used by the two-argument add.
		if (key != 0) {
			item.setAccelerator(KeyStroke.getKeyStroke(key, modifiers));
		}
		menu.add(item);
		return item;
	}

	private static JMenuItem add(JMenu menu, Action action, String name) {
		return add(menu, new JMenuItem(), action, name, 0, 0);
	}

	private JCheckBoxMenuItem addLabelItem(JMenu menu, String name, String kind) {
		// the editor's showLabelsAction shows or hides the kind named by the action command
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) add(menu, new JCheckBoxMenuItem(), this.editorTab.showLabelsAction, name, 0, 0);
		item.setActionCommand(kind);
		item.setSelected(true);
		return item;
	}

	private JMenuBar createMenuBar(Action connectAction, Action disconnectAction) {
		// This is Ctrl on most platforms and Command on macOS.
		int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		JMenuBar bar = new JMenuBar();

		JMenu file = new JMenu("File");
		add(file, new JMenuItem(), new NewAction(this), "New", KeyEvent.VK_N, shortcut);
		add(file, new JMenuItem(), new OpenAction(this), "Open...", KeyEvent.VK_O, shortcut);
		add(file, new ImportAction(this), "Import...");
		add(file, new JMenuItem(), new SaveAction(this), "Save", KeyEvent.VK_S, shortcut);
		add(file, new SaveAsAction(this), "Save As...");
		file.addSeparator();
		add(file, this.editorTab.saveTemplateToPostScriptAction, "Export Template as PostScript...");
		file.addSeparator();
		add(file, new JMenuItem(), new ExitAction(this), "Exit", KeyEvent.VK_Q, shortcut);
		bar.add(file);

		JMenu edit = new JMenu("Edit");
		add(edit, new JMenuItem(), new UndoAction(this), "Undo", KeyEvent.VK_Z, shortcut);
		add(edit, new JMenuItem(), new RedoAction(this), "Redo", KeyEvent.VK_Y, shortcut);
		edit.addSeparator();
		add(edit, new AddTemplateAction(this), "Add Template");
		add(edit, new RemoveTemplateAction(this), "Remove Template");
		bar.add(edit);

		JMenu view = new JMenu("View");
		JMenu zoom = new JMenu("Zoom");
		// One name per entry of zoomActions, in the same order; a missing name would throw
		// ArrayIndexOutOfBoundsException.
		String[] zoomNames = { "25%", "50%", "63%", "75%", "100%", "150%", "200%", "Zoom Out", "Reset Zoom" };
		for (int i = 0; i < this.zoomActions.length; i++) {
			add(zoom, this.zoomActions[i], zoomNames[i]);
		}
		add(zoom, this.zoomToFitAction, "Zoom to Fit");
		view.add(zoom);
		view.addSeparator();
		add(view, new ShowAllLabelsAction(this), "Show All Labels");
		add(view, new HideAllLabelsAction(this), "Hide All Labels");
		this.showGuardItem = this.addLabelItem(view, "Show Guards", "guard");
		this.showSelectionItem = this.addLabelItem(view, "Show Selections", "select");
		this.showSyncItem = this.addLabelItem(view, "Show Synchronisations", "sync");
		this.showUpdateItem = this.addLabelItem(view, "Show Updates", "assign");
		this.showInvariantItem = this.addLabelItem(view, "Show Invariants", "invariant");
		view.addSeparator();
		// the selected state lives in the action, so these items and the editor's own agree
		this.editorTab.gridOnAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
		this.editorTab.snapAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
		add(view, new JCheckBoxMenuItem(), this.editorTab.gridOnAction, "Show Grid", 0, 0);
		add(view, new JCheckBoxMenuItem(), this.editorTab.snapAction, "Snap to Grid", 0, 0);
		add(view, this.editorTab.coarserAction, "Coarser Grid");
		add(view, this.editorTab.tighterAction, "Finer Grid");
		add(view, this.editorTab.snapifyAction, "Align All to Grid");
		view.addSeparator();
		add(view, new JMenuItem(), new RefreshAction(this), "Refresh", KeyEvent.VK_F5, 0);
		add(view, new RefreshViewAction(this), "Refresh View");
		add(view, new ResetLayoutAction(this), "Reset Layout");
		bar.add(view);

		JMenu tools = new JMenu("Tools");
		add(tools, new JMenuItem(), new CheckSyntaxAction(this), "Check Syntax", KeyEvent.VK_F7, 0);
		add(tools, new JMenuItem(), new SimulateAction(this), "Simulate", KeyEvent.VK_F9, 0);
		add(tools, new ConvertSyntaxAction(this), "Convert Syntax...");
		tools.addSeparator();
		add(tools, connectAction, "Connect");
		add(tools, disconnectAction, "Disconnect");
		bar.add(tools);

		JMenu options = new JMenu("Options");
		// The verifier fills the Options menu with its own items.
		this.verifier.initOptions(options);
		bar.add(options);

		JMenu help = new JMenu("Help");
		add(help, new JMenuItem(), new HelpAction(this), "Help", KeyEvent.VK_F1, 0);
		bar.add(help);
		return bar;
	}

	/**
	 * Saves the document to the file of the open dialog, asking for a file when there is none,
	 * and names the document after it.
	 */
	public final void afterSave() {
		// Short-circuit: the file dialog appears only when no file is bound, and cancelling it
		// leaves the document unsaved.
		if (this.openDialog.getFilePath().length() == 0 && !this.openDialog.saveFile("Save System", "xml")) {
			return;
		}
		// Pending editor edits are committed first, so the written document includes them.
		this.editorTab.commitEdits();
		try {
			OutputStream stream = this.openDialog.getOutputStream();
			try {
				DocumentWriter.write(this.getDocument(), stream);
			} finally {
				// Closed in finally, so the stream is closed even when writing fails.
				stream.close();
			}
			// The name changes only after a successful write; the window title follows it through
			// TitleListener.
			this.getDocument().setProperty("#name", this.openDialog.getFileName());
		} catch (IOException e) {
			// Errors are reported rather than thrown, and the document name stays as it was.
			Main.infoError.accepts("Error saving " + this.openDialog.getFileName() + ": " + e.getMessage());
		}
	}

	/**
	 * Compiles the document on the engine thread and shows its problems in the editor tab.
	 * Returns null when there are errors.
	 */
	public final TalvitecSystem compileDocument(Document document) throws IOException, EngineException {
		final Vector problems = new Vector();
		TalvitecSystem compiled = this.engine.compile(document, problems);
		// Stores whatever compile returned, so getSystem always reports the latest attempt.
		this.system = compiled;
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				// problems name paths in that document, so they are shown only while it is current
				if (document == getDocument()) {
					editorTab.updateProblems(problems);
				}
			}
		});
		return compiled;
	}

	public final TalvitecSystem compileSystem() throws IOException, EngineException {
		return this.compileDocument(this.getDocument());
	}

	/**
	 * The system last returned by compileDocument or compileSystem.
	 */
	public final TalvitecSystem getSystem() {
		return this.system;
	}

	public final Document getDocument() {
		return (Document) this.documentPointer.value;
	}

	public final DocumentLoader getLoader() {
		return this.loader;
	}

	public final boolean hasDocument() {
		return this.documentPointer.value != null;
	}

	/**
	 * Loads the file as the document bound to it and checks it.
	 */
	public final void openSystem(URL url) {
		try {
			Document document = this.getLoader().load(url);
			// The path part of the URL; its last segment becomes the document name.
			String path = url.getFile();
			document.setProperty("#name", new File(path).getName());
			// setDocument clears the bound file, so setFile must come after it.
			this.setDocument(document);
			this.openDialog.setFile(path);
			// The check is queued on the engine thread; this method returns before it runs.
			apply(this, false, false);
		} catch (IOException e) {
			Main.infoError.accepts("Error opening " + url.getFile() + ": " + e.getMessage());
		}
	}

	/**
	 * Makes the document current, without a file to save to; the title follows its #name.
	 */
	public final void setDocument(Document document) {
		// On the first call there is no previous document to detach from.
		if (this.getDocument() != null) {
			this.getDocument().getProperty("#name").removeListener(this.titleListener);
		}
		// Any bound file belonged to the previous document.
		this.openDialog.clearFile();
		this.documentPointer.setValue(document);
		// document must not be null, because getProperty is called on it.
		document.getProperty("#name").addListener(this.titleListener);
		// Called directly so the title is correct at once, not only after the next rename.
		this.titleListener.propertyChanged(document.getProperty("#name"), "#name", null, document.getPropertyValue("#name"));
		// results of the queries were for the previous document
		this.verifier.markAllQueriesUnknown();
	}

	/**
	 * Runs the verification on the engine thread.
	 */
	public final void setVerification(Verification verification) {
		// Queued behind any earlier engine work, such as the initial connect.
		this.engineThread.execute(new EngineTaskRunner(this, verification));
	}

	public final void setZoomEnabled(boolean enabled) {
		for (int i = 0; i < this.zoomActions.length; i++) {
			this.zoomActions[i].setEnabled(enabled);
		}
	}

	public final void setZoomToFitEnabled(boolean enabled) {
		this.zoomToFitAction.setEnabled(enabled);
	}

	/**
	 * Commits the edits of the editor tab and checks the document on the engine thread; when it
	 * compiles and simulate is true, the simulator shows the system. The last flag is not used.
	 */
	public static void apply(SystemInspector inspector, boolean simulate, boolean unused) {
		// Committed on the calling thread before queueing, so the task sees the edits.
		inspector.editorTab.commitEdits();
		// The document is taken now; a later setDocument does not change what this task checks.
		inspector.engineThread.execute(new EngineTaskRunner(inspector, new ApplyTask(inspector, inspector.getDocument(), simulate)));
	}

	/**
	 * Connects the engine on the engine thread (ConnectTask).
	 */
	public static void connect(SystemInspector inspector) {
		inspector.engineThread.execute(new ConnectTask(inspector));
	}

	public static void clearSystem(SystemInspector inspector) {
		inspector.setDocument(new Document());
	}

	/**
	 * Closes the window unless the user keeps unsaved queries; the settings are saved. The
	 * program exits when it was started by Main.main.
	 */
	public static void close(SystemInspector inspector) {
		// Returning here leaves the window and the engine untouched.
		if (!inspector.verifier.confirmDiscardChanges()) {
			return;
		}
		SettingsStore.savePreferences(Main.class, "main");
		// Disconnects only when connected.
		if (inspector.engine.isConnected()) {
			inspector.engine.disconnect();
		}
		// Queued tasks may still finish, but no new ones are accepted.
		inspector.engineThread.shutdown();
		inspector.simulator.dispose();
		inspector.dispose();
		if (Main.exitOnClose) {
			System.exit(0);
		}
	}

	public static Tab getCurrentTab(SystemInspector inspector) {
		return inspector.currentTab;
	}

	public static Document getDocument(SystemInspector inspector) {
		return inspector.getDocument();
	}

	public static PTEditorTrimmer getEditorTab(SystemInspector inspector) {
		return inspector.editorTab;
	}

	public static Engine getEngine(SystemInspector inspector) {
		return inspector.engine;
	}

	/**
	 * The viewer of the help set help/TalvitecHelp.hs, made when first asked for.
	 */
	public static HelpBroker getHelpViewer(SystemInspector inspector) {
		// Created once and cached for later calls.
		if (inspector.helpViewer == null) {
			try {
				ClassLoader classLoader = SystemInspector.class.getClassLoader();
				HelpSet helpSet = new HelpSet(classLoader, HelpSet.findHelpSet(classLoader, "help/TalvitecHelp.hs"));
				inspector.helpViewer = helpSet.createHelpBroker();
			} catch (Exception e) {
				// Failure becomes unchecked; the cache stays null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return inspector.helpViewer;
	}

	public static FileHandle getImportDialog(SystemInspector inspector) {
		return inspector.importDialog;
	}

	public static FileHandle getOpenDialog(SystemInspector inspector) {
		return inspector.openDialog;
	}

	public static ServerTab getServerTab(SystemInspector inspector) {
		return inspector.serverTab;
	}

	public static JTabbedPane getTabbedPane(SystemInspector inspector) {
		return inspector.tabbedPane;
	}

	public static PropertyChangeListener getTabListener(SystemInspector inspector) {
		return inspector.tabListener;
	}

	public static Verifier getVerifierTab(SystemInspector inspector) {
		return inspector.verifier;
	}

	public static boolean hasSystem(SystemInspector inspector) {
		// True whenever a document is set, whether or not it has been compiled.
		return inspector.hasDocument();
	}

	/**
	 * The simulator works on the server's states, so it is hidden when the server is gone.
	 */
	public static void onEngineDisconnected(SystemInspector inspector) {
		inspector.simulator.setVisible(false);
	}

	/**
	 * Shows the current document again in the editor tab.
	 */
	public static void refresh(SystemInspector inspector) {
		PTEditorTrimmer.onDocumentChanged(inspector.editorTab, inspector.getDocument());
	}

	/**
	 * Called when the Verifier tab has become current: the pending edits of the editor are
	 * committed, so the queries are checked against the document as shown.
	 */
	public static void showVerifier(SystemInspector inspector) {
		inspector.editorTab.commitEdits();
	}

	public static void switchTab(SystemInspector inspector, Tab tab) {
		// This only records the tab; TabChangeListener moves the listener and activates the tab.
		inspector.currentTab = tab;
	}
}
