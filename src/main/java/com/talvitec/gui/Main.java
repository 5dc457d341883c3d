package com.talvitec.gui;

import com.talvitec.util.error.ChoiceError;
import com.talvitec.util.error.InfoError;

public class Main {
	public static boolean antialias = true;
	public static boolean exportColors = true;
	public static String currentDir;
	public static InfoError infoError;
	public static ChoiceError choiceError;

	public static String getMessage(String key) { throw new UnsupportedOperationException("issue #4"); }
	public static String getVersion() { throw new UnsupportedOperationException("issue #4"); }
	public static void showMessage(String message) { throw new UnsupportedOperationException("issue #4"); }
}
