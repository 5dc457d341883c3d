package com.talvitec.gui.simulator;

import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Template;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.Translator;
import com.talvitec.util.ObservablePointer;
import java.util.Vector;
import javax.swing.JFrame;

public class Simulator extends JFrame {
	public final void hideProcess(String name) { throw new UnsupportedOperationException("issue #7"); }
	public final void loadTrace(Vector trace, int index) { throw new UnsupportedOperationException("issue #7"); }
	public final void savePostscript(Template template, Translator translator) { throw new UnsupportedOperationException("issue #7"); }

	public static SystemState getLastState(Simulator simulator) { throw new UnsupportedOperationException("issue #7"); }
	public static SystemInspector getEngineContext(Simulator simulator) { throw new UnsupportedOperationException("issue #7"); }
	public static ObservablePointer getSystemPointer(Simulator simulator) { throw new UnsupportedOperationException("issue #7"); }
	public static void setReady(Simulator simulator, boolean ready) { throw new UnsupportedOperationException("issue #7"); }
	public static void setTransitions(Simulator simulator, Vector transitions) { throw new UnsupportedOperationException("issue #7"); }
	public static void updateDisplay(Simulator simulator) { throw new UnsupportedOperationException("issue #7"); }
}
