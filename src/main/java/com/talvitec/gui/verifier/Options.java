package com.talvitec.gui.verifier;

import javax.swing.JMenu;
import unnamed.ModelChangeListener;

public class Options {
	public Options(JMenu menu) { throw new UnsupportedOperationException("issue #8"); }
	public final void addListener(ModelChangeListener listener) { throw new UnsupportedOperationException("issue #8"); }
	public final String getOptionsString() { throw new UnsupportedOperationException("issue #8"); }
	public final boolean isSingleSelection() { throw new UnsupportedOperationException("issue #8"); }
	public final void setOption(String option) { throw new UnsupportedOperationException("issue #8"); }
}
