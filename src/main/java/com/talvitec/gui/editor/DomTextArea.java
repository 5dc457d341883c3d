package com.talvitec.gui.editor;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaDefaults;

import unnamed.ErrorHighlighter;

/**
    DomTextArea is a text area that is connected with a
    property in a DOM. Whenever the property changes, the
    DomTextArea will be updated. To update the property, call
    'commitText'.
*/

public class DomTextArea extends JEditTextArea {

	// CONSTRUCTORS ---------------------------------------------

	public DomTextArea(TextAreaDefaults defaults) {
		// errorHighlight is already set when this body runs, because field initializers run right
		// after super returns.
		super(defaults);

		// Leaving the area writes the edited text back to the property.
		addFocusListener(new FocusAdapter(){
			@Override
			public final void focusLost(FocusEvent e){
				commitText();
			}
		});

		addMouseListener(new MouseAdapter(){
			@Override
			public final void mouseReleased(MouseEvent e){ maybeShowPopup(e); }
			@Override
			public final void mousePressed(MouseEvent e) { maybeShowPopup(e); }

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()){ // e.g. mouse button #3
                    popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		// Any edit clears the error highlights
		getDocument().addDocumentListener(new DocumentListener(){
			// A null list clears every highlight. setText in updateTextFromElement also fires
			// these, so highlights must be applied after the text is set.
			public final void insertUpdate(DocumentEvent event) { errorHighlight.setHighlights(null); }
			public final void removeUpdate(DocumentEvent event) { errorHighlight.setHighlights(null); }
			public final void changedUpdate(DocumentEvent event){ errorHighlight.setHighlights(null); }
		});

		painter.addCustomHighlight(errorHighlight);
	}


	// PUBLIC METHODS ---------------------------------------------

	public final void setElement(Document theDocument, Element theElement, String theProperty) {
		// Commit first, while element and property still name the old target, so pending edits go
		// there.
		commitText();

		// Remove listener from old element / property
		if (element!=null) {
            // Both listeners sit on the prototype's property and its "errors" sub-property, so
            // they must be removed from those same objects before the fields change.
            Element prototype = element.getPrototype();
			prototype.getProperty(property).removeListener(propertyListener);
        prototype.getProperty(property).getProperty("errors").removeListener(errorsListener);
		}

		document = theDocument;
		element = theElement;
		property = theProperty;

		// Add listener (that listens for interesting messages from
		// _new_ element / property)
		if (element!=null) {
            Element prototype = element.getPrototype();
			prototype.getProperty(property).addListener(propertyListener);
        prototype.getProperty(property).getProperty("errors").addListener(errorsListener);
		
            // Order matters: setting the text clears the highlights through the document listener,
            // so the highlight is applied afterwards.
            updateTextFromElement();
            updateErrorHighlight();
		}
	}

	/** Writes the current text back to the property if it has changed. */
	public final void commitText() {
		// With no element set, a commit does nothing.
		if (element!=null) {
			Property property = element.getProperty(DomTextArea.this.property);
			String value = getText();
			// Unchanged text issues no command, so losing focus without an edit leaves the
			// document as it was.
			if (!value.equals(property.getValue())) {
				// remove old error highlight
              SetPropertyCommand cmdDeleteErrorHighlight = new SetPropertyCommand(property, "errors", null);
              // Both commands go to one execute call, with errors cleared before the value is set.
              SetPropertyCommand cmdUpdateValue = new SetPropertyCommand(element, DomTextArea.this.property, value);

			  	// update value
			  	document.execute(new Command[] { cmdDeleteErrorHighlight,cmdUpdateValue });
			}
		}
	}


	// PRIVATE METHODS --------------------------------------------

	private void updateTextFromElement() {
		Property p = element.getProperty(property);
		String value = p.getValue().toString();
        // Equal text is left alone, so the echo of our own commitText keeps the caret and the
        // highlights.
        if (!value.equals(getText())) {
		    setText(value);
    		// New text is shown from the top.
    		setCaretPosition(0);
        }
    }

	/**
	 * A null "errors" value clears the highlights.
	 */
	private void updateErrorHighlight() { errorHighlight.setHighlights(getErrors()); }

    private Vector getErrors() {
        return (Vector) element.getProperty(property).getPropertyValue("errors");
    }

	// HELPER CLASSES --------------------------------------------

	/** Listens for property changes of the listened to property,
	    in which case we update the text. */
	public EventListener propertyListener = new AbstractEventListener()
    {
		public final void propertyChanged(Property property, String key, Object oldValue, Object newValue) {
            refreshText(DomTextArea.this);
		}
	};

	/** Listens for changes of the errors of the listened to
	    property, in which case we update the {@link #errorHighlight}.*/
	private EventListener errorsListener = new AbstractEventListener()
    {
		public final void propertyChanged(Property property, String key, Object oldValue, Object newValue) {
            refreshHighlight(DomTextArea.this);
		}
	};


	// PRIVATE VARIABLES ----------------------------------------

	/** Used to highlight error locations in the text.*/
	private ErrorHighlighter errorHighlight = new ErrorHighlighter();

	// these are assigned in setElement
	private Document document;
	private Element element;
	private String property;

   /**
    * Static accessors taking the instance explicitly; the listeners above reach private members
    * through them.
    */
   public static void refreshText(DomTextArea that) { that.updateTextFromElement(); }
   public static void refreshHighlight(DomTextArea that) { that.updateErrorHighlight(); }
   public static JPopupMenu getPopupMenu(DomTextArea that) { return that.popup; }
   public static ErrorHighlighter getErrorHighlight(DomTextArea that) { return that.errorHighlight; }
}
