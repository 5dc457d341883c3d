package com.talvitec.gui.editor;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import unnamed.ErrorRangeException;

/**
    DomTextField is a JTextField that is connected with a
    property in a DOM. Whenever the property changes, the
    DomTextField will be updated. To update the property, call
    'updateElement'.
*/

public class DomTextField extends JTextField
{


	// CONSTRUCTORS ---------------------------------------------

    private Document document;
    private Element element;
    private String property;

	public DomTextField() {
		// Both losing focus and pressing Enter (the action listener below) commit the text.
		addFocusListener(new FocusAdapter(){
			@Override
			public final void focusLost(FocusEvent e){
				updateElement();
			}
		});

		popupMenu = new JPopupMenu();

		showErrorsItem = new JMenuItem("Show error(s)");
		showErrorsItem.addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent e){
				showErrorDialog();
			}
		});
		popupMenu.add(showErrorsItem);

		addMouseListener(new MouseAdapter(){
			@Override
			public final void mouseReleased(MouseEvent e){ maybeShowPopup(e); }
			@Override
			public final void mousePressed(MouseEvent e) { maybeShowPopup(e); }

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()){ // e.g. mouse button #3
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent e){
				updateElement();
			}
		});
	}


	// PUBLIC METHODS ---------------------------------------------

	private Vector getErrors() {
		// get parse errors
        return (Vector) element.getProperty(property).getPropertyValue("errors");
	}

    /** Commits the current text, then connects the field to the
        given element and property. */
	public void setElement(Document document, Element element, String property) {
        // Commit to the old target before switching.
        updateElement();

		// Remove listener from old element / property
		if (this.element!=null) {
			this.element.getProperty(this.property).removeListener(propertyListener);
        }

        this.document = document;
        this.element = element;
        this.property = property;

		// Add listener (that listens for interesting messages from
		// _new_ element / property)
		if (this.element!=null) {
            // An inherited value is replaced by a local empty one first, directly on the element
            // rather than through a command, so the listener below attaches to the element's own
            // property.
            if (!this.element.isPropertyLocal(this.property)) {
                this.element.setProperty(this.property, "");
            }
            this.element.getProperty(this.property).addListener(propertyListener);
            // The field starts with the current value; later changes arrive through
            // propertyListener.
            setText(this.element.getPropertyValue(this.property).toString());
        }
	}

    /** Writes the current text back to the property if it has changed. */
    public void updateElement() {
        if (element != null) {
            String value = getText();
            // Only changed text issues a command.
            if (!value.equals(element.getPropertyValue(property))) {
                // update value
                document.execute(new SetPropertyCommand(element, property, value));
            }
        }
    }


	// HELPER CLASSES --------------------------------------------

	/** Listens for property changes of the listened to property,
	    in which case we update the text of the field.*/
	public EventListener propertyListener = new AbstractEventListener(){
		public final void propertyChanged(Property property, String key, Object oldValue, Object newValue){
			// Every change to the property, including one made by updateElement, replaces the
			// field text.
			setText(newValue.toString());
		}
	};


	// PRIVATE VARIABLES ----------------------------------------

	private JPopupMenu popupMenu;
	private JMenuItem showErrorsItem;


    // show error dialog.
    private void showErrorDialog() {
		// Each entry must be an ErrorRangeException and becomes one line, e.g. start 3, end 7
		// gives "3 - 7:   " and then the message. An empty list shows only the header.
		Vector errors = getErrors();
		StringBuffer message = new StringBuffer();
		message.append("ParseErrors:" + '\n');
		for (int i=0; i<errors.size(); i++) {
			ErrorRangeException error  = (ErrorRangeException)errors.get(i);
			message.append(error.start + " - " + error.end + ":   " + error.message + '\n');
		}
		Main.showMessage(message.toString());
	}

   public static void triggerShowErrors(DomTextField that) { that.showErrorDialog(); }
   public static JPopupMenu getPopupMenu(DomTextField that) { return that.popupMenu; }
}
