package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.gui.editor.PTEditorTrimmer;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.gui.verifier.Verification;
import com.talvitec.gui.verifier.Verifier;
import com.talvitec.model.core2.Document;
import com.talvitec.model.io2.DocumentLoader;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.util.files.FileHandle;
import java.beans.PropertyChangeListener;
import java.net.URL;
import javax.help.HelpBroker;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class SystemInspector extends JFrame {
	public Engine engine;
	public Verifier verifier;
	public Simulator simulator;
	public JCheckBoxMenuItem showGuardItem;
	public JCheckBoxMenuItem showInvariantItem;
	public JCheckBoxMenuItem showSelectionItem;
	public JCheckBoxMenuItem showSyncItem;
	public JCheckBoxMenuItem showUpdateItem;

	public final void afterSave() { throw new UnsupportedOperationException("issue #4"); }
	public final TalvitecSystem compileDocument(Document document) { throw new UnsupportedOperationException("issue #4"); }
	public final TalvitecSystem compileSystem() { throw new UnsupportedOperationException("issue #4"); }
	public final Document getDocument() { throw new UnsupportedOperationException("issue #4"); }
	public final DocumentLoader getLoader() { throw new UnsupportedOperationException("issue #4"); }
	public final boolean hasDocument() { throw new UnsupportedOperationException("issue #4"); }
	public final void openSystem(URL url) { throw new UnsupportedOperationException("issue #4"); }
	public final void setDocument(Document document) { throw new UnsupportedOperationException("issue #4"); }
	public final void setVerification(Verification verification) { throw new UnsupportedOperationException("issue #4"); }
	public final void setZoomEnabled(boolean enabled) { throw new UnsupportedOperationException("issue #4"); }
	public final void setZoomToFitEnabled(boolean enabled) { throw new UnsupportedOperationException("issue #4"); }

	public static void apply(SystemInspector inspector, boolean simulate, boolean flag) { throw new UnsupportedOperationException("issue #4"); }
	public static void clearSystem(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static void close(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static Tab getCurrentTab(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static Document getDocument(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static PTEditorTrimmer getEditorTab(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static Engine getEngine(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static HelpBroker getHelpViewer(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static FileHandle getImportDialog(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static FileHandle getOpenDialog(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static ServerTab getServerTab(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static JTabbedPane getTabbedPane(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static PropertyChangeListener getTabListener(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static Verifier getVerifierTab(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static boolean hasSystem(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static void onEngineDisconnected(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static void refresh(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static void showVerifier(SystemInspector inspector) { throw new UnsupportedOperationException("issue #4"); }
	public static void switchTab(SystemInspector inspector, Tab tab) { throw new UnsupportedOperationException("issue #4"); }
}
