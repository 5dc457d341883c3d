package com.talvitec.gui;

import com.talvitec.util.error.ChoiceError;
import com.talvitec.util.error.InfoError;

import java.awt.EventQueue;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import unnamed.SettingsStore;
import unnamed.SplashWindow;
import unnamed.TextUtil;

/**
 * Start of the program. The public static fields are the settings, kept by SettingsStore under
 * the prefix "main".
 */
public class Main {
	public static boolean antialias = true;
	public static boolean exportColors = true;
	/**
	 * Starts at the working directory until the stored preferences replace it.
	 */
	public static String currentDir = System.getProperty("user.dir");
	/**
	 * Engine.connect splits this on spaces; the path is relative to the working directory.
	 */
	public static String serverCommand = "java stubs/VerificationServer.java";
	public static String serverHost = "";
	/**
	 * The remote server is used only when serverHost is non-empty and this is positive.
	 */
	public static int serverPort = 0;
	public static InfoError infoError;
	public static ChoiceError choiceError;

	/**
	 * Set only by main, so that closing a window started otherwise (tests) keeps the JVM.
	 */
	static boolean exitOnClose = false;

	/**
	 * Loaded when the class initializes; a missing bundle makes loading Main fail.
	 */
	private static ResourceBundle messages = ResourceBundle.getBundle("com.talvitec.gui.messages");

	/**
	 * Arguments: an optional model file and an optional queries file (.q), in any order.
	 */
	public static void main(String[] args) throws Exception {
		// Set before start, so closing the window started here ends the JVM.
		exitOnClose = true;
		start(args);
	}

	/**
	 * Shows the splash window while the main window (which connects to the server) is built and
	 * opens the files given.
	 */
	static SystemInspector start(String[] args) throws Exception {
		// Preferences are loaded before anything reads the settings, such as the server command
		// used when the window connects.
		SettingsStore.loadPreferences(Main.class, "main");
		SplashWindow splash = new SplashWindow(new ImageIcon(Main.class.getClassLoader().getResource("com/talvitec/resource/images/splash.png")), "Starting " + getVersion() + "...");
		splash.centerOnScreen();
		splash.setVisible(true);
		try {
			// built on the event thread, which the editor's own updates already use
			SystemInspector[] inspector = new SystemInspector[1];
			Exception[] failure = new Exception[1];
			// Waits until the window is built. start must not be called on the event thread, where
			// invokeAndWait throws.
			EventQueue.invokeAndWait(new Runnable() {
				public final void run() {
					try {
						inspector[0] = open(args);
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			if (failure[0] != null) {
				// The failure is rethrown on the calling thread.
				throw failure[0];
			}
			return inspector[0];
		} finally {
			// The splash is disposed on failure too.
			splash.dispose();
		}
	}

	private static SystemInspector open(String[] args) throws Exception {
		SystemInspector inspector = new SystemInspector();
		// Until infoError is set, showMessage fails with a NullPointerException.
		infoError = new InfoError(inspector, "Error");
		choiceError = new ChoiceError(inspector, getVersion());
		for (int i = 0; i < args.length; i++) {
			// Relative names are resolved against the working directory.
			URL url = new URL("file:" + new File(args[i]).getAbsolutePath());
			// The ".q" test ignores case; any other file is opened as a system.
			if (TextUtil.endsWithIgnoreCase(args[i], ".q")) {
				inspector.verifier.loadQueries(url);
			} else {
				inspector.openSystem(url);
			}
		}
		inspector.setVisible(true);
		return inspector;
	}

	/**
	 * The text of the key in the messages bundle (com/talvitec/gui/messages.properties).
	 */
	public static String getMessage(String key) {
		// An unknown key throws MissingResourceException.
		return messages.getString(key);
	}

	public static String getVersion() {
		return getMessage("version");
	}

	/**
	 * Shows the message over the main window.
	 */
	public static void showMessage(String message) {
		infoError.accepts(message);
	}
}
