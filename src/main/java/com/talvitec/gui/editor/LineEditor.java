/*
 * Edits one named property of an element as a single line of text in a modal, fixed-size dialog;
 * onOk trims the text, runs one command on the document, then closes.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class LineEditor extends EditorBase
{
	public LineEditor(JFrame owner, Element element, String title, String property) {
		super(owner, element, title, "xml/LineEditor.xml");
		this.property = property;
	    // A null property value shows as an empty field, because getElementProperty maps null to
	    // "".
	    textField.setText(getElementProperty(property));

        setResizable(false);
        pack();
        setLocationRelativeTo(owner);
	}

	@Override
	public final void onOk(){
		// Update value
		String value = textField.getText().trim();

		Command setLocationPropertyCmd;
		// An empty value removes the property; otherwise old errors are cleared
		if (value==null || value.length()==0) {
			setLocationPropertyCmd = new SetPropertyCommand(element, property, null);
		} else {
			// The property's errors are cleared before its value is set, both in one compound
			// command; input "  a  " is stored as "a".
			setLocationPropertyCmd = new CompoundCommand(new Command[] {
						new SetPropertyCommand(element.getProperty(property), "errors", null),
						new SetPropertyCommand(element, property, value) });
		}
		getDocument().execute(setLocationPropertyCmd);

		// close the editor
		dispose();
	}

	private JTextField textField;
    private String property;

}
