/*
 * Edits one named property of an element as multi-line text in a modal dialog, which, unlike
 * LineEditor, is left resizable; onOk trims the text, runs one command on the document, then
 * closes.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class MultiLineEditor extends EditorBase
{
	public MultiLineEditor(JFrame owner, Element element, String title, String property) {
        super(owner, element, title, "xml/MultiLineEditor.xml");
		this.property = property;

		// A null property value shows as an empty area, because getElementProperty maps null to
		// "".
		textArea.setText(getElementProperty(property));

		pack();
        setLocationRelativeTo(owner);
	}

	@Override
	public final void onOk(){
		// Update value
		String value = textArea.getText().trim();

		Command setLocationPropertyCmd;
		// An empty value removes the property; otherwise old errors are cleared
		if (value==null || value.length()==0) {
			// Text made only of whitespace, such as "\n  \n", trims to empty and so removes the
			// property instead of storing blanks.
			setLocationPropertyCmd = new SetPropertyCommand(element, property, null);
		} else {
			setLocationPropertyCmd = new CompoundCommand(new Command[] {
						new SetPropertyCommand(element.getProperty(property), "errors", null),
						new SetPropertyCommand(element, property, value) });
		}
		getDocument().execute(setLocationPropertyCmd);

		// close the editor
		dispose();
	}

	private JTextArea textArea;
    private String property;

}
