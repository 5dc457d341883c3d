package com.talvitec.gui.editor;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.SetPropertyWithPositionCommand;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import unnamed.TagEngine;

/** A base class for editors. The layout of the editor is loaded from the
    xml file given to the constructor. */
public class EditorBase extends JDialog {

    /** Creates new modal JDialog with the specified owner, title, and element. */
    public EditorBase(JFrame owner, Element element, String title, String xmlfile) {
        // Modal: the owner stays blocked until onOk or onCancel disposes the dialog.
        super(owner, title, true);

        TagEngine tagEngine = new TagEngine(this);
        try {
            // editorPanel, okTextButton and cancelTextButton are not assigned in this class, so
            // the loaded layout must set them before they are used below.
            tagEngine.insert(xmlfile, this);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        this.element = element;

        // Listen for ok and cancel
        okTextButton.addActionListener(okAction);
        // okAction and cancelAction are field initializers and have already run here; the same
        // objects serve the buttons and the keys.
        cancelTextButton.addActionListener(cancelAction);

        // Make ok-button the default button
        getRootPane().setDefaultButton(okTextButton);

        // Cancel on escape
        editorPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelAction);
        editorPanel.getActionMap().put(cancelAction, cancelAction);

        addWindowListener(new WindowAdapter(){
            @Override
            public final void windowClosing(WindowEvent e){
                onCancel(); // called from the windowing system when clicking the 'X'-button
            }
        });
        // The dialog does not close by itself; the listener above disposes it through onCancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    /** Called when ok is pressed; closes the dialog. */
    public void onOk() {
        // Subclasses write their values and then dispose; this version only closes.
        dispose();
    }

    public final void onCancel() {
        dispose();
    }

    /** Returns the document that is being edited.*/
    public final Document getDocument() { return element.getDocument(); }
    public int getElementX() { return element.getX(); }
    public int getElementY() { return element.getY(); }
    /** Return the current value for the 'name' property of the element
        specified to the constructor.
        If the current value is null, "" is returned instead. */
    public final String getElementProperty(String name) {
        // The value must be a String or null; any other type fails this cast.
        String property = (String) element.getPropertyValue(name);
        return property == null ? "" : property;
    }

    public final Command createSetPropertyCommand(String name, Object value) {
        return new SetPropertyCommand(element, name, value);
    }

    /**
     * value must not be null. The position is the element's plus the offset: an element at (100,
     * 50) with dx -10, dy -30 gives (90, 20).
     */
    public final Command createSetPropertyWithPositionCommand(String name, String value, int dx, int dy) {
        Command cmd = null;
        // An empty value removes the property
        if (value.length()==0) {
            value = null;
        }
        int posX = getElementX() + dx;
        int posY = getElementY() + dy;
        Property property = element.getLocalProperty(name);
        // Only an existing local property can carry errors to clear; otherwise the position
        // command alone is used.
        if (property == null) {
            cmd = new SetPropertyWithPositionCommand(element, name, value, posX, posY);
        } else {
            cmd = new CompoundCommand(new Command[] { new SetPropertyCommand(property, "errors", null), new SetPropertyWithPositionCommand(element, name, value, posX, posY) });
        }
        return cmd;
    }

    // HELPER METHODS ------------------------------------------------

    public static void enableTabInsertion(JComponent component){
        // Bind the tab-key + insert tab char
        Set keys;
        // Copied, because the returned set cannot be changed. TAB moves focus forward, and control
        // TAB is taken out so it reaches the binding below.
        keys = new HashSet(component.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        keys.add(KeyStroke.getKeyStroke("TAB"));
        keys.remove(KeyStroke.getKeyStroke("control TAB"));
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);

        keys = new HashSet(component.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        keys.add(KeyStroke.getKeyStroke("shift TAB"));
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);

        // Control TAB inserts a tab through the text components' "insert-tab" action.
        component.getInputMap().put(KeyStroke.getKeyStroke("control TAB"), "insert-tab");
    }

    // INSTANCE VARIABLES ----------------------------------------

    /** {@link #editorPanel} of the Dialog. Used to register the
        "escape" key to cancel the edit session. */
    public JPanel editorPanel;
    public JButton okTextButton;
    public JButton cancelTextButton;

    public Element element;

    // The ok and cancel actions, shared by the buttons and the
    // escape key binding.

    private Action okAction = new AbstractAction("ok"){
            public final void actionPerformed(ActionEvent event){
                onOk();
            }
        };

        private Action cancelAction = new AbstractAction("cancel"){
            public final void actionPerformed(ActionEvent event){
                onCancel();
            }
        };
}
