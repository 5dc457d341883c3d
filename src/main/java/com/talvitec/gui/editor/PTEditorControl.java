package com.talvitec.gui.editor;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Template;
import javax.swing.JPanel;

public class PTEditorControl extends JPanel {
	public boolean snapEnabled;
	public Template template;

	public PTEditorControl() { throw new UnsupportedOperationException("issue #5"); }
	public final void setDocument(Document document) { throw new UnsupportedOperationException("issue #5"); }
	public final void setTemplate(Template template) { throw new UnsupportedOperationException("issue #5"); }
	public final void runCommand(String command, boolean enabled) { throw new UnsupportedOperationException("issue #5"); }
	public final void zoom(double factor) { throw new UnsupportedOperationException("issue #5"); }
	public final void zoomOut() { throw new UnsupportedOperationException("issue #5"); }
	public final void zoomToFit() { throw new UnsupportedOperationException("issue #5"); }
	public final void resetZoom() { throw new UnsupportedOperationException("issue #5"); }
	public final void setGridVisible(boolean visible) { throw new UnsupportedOperationException("issue #5"); }
	public final void setLabelVisible(String label, boolean visible) { throw new UnsupportedOperationException("issue #5"); }
	public final void makeGridCoarser() { throw new UnsupportedOperationException("issue #5"); }
	public final void makeGridTighter() { throw new UnsupportedOperationException("issue #5"); }
	public final void snapToGrid() { throw new UnsupportedOperationException("issue #5"); }
}
