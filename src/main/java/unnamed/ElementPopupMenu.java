package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu for elements.
 */
public class ElementPopupMenu extends JPopupMenu
{

    public Element element;

    /**
     * Create a popup menu.
     *
     * @param   element element this menu works for.
     * @param   elementName string representation of the element.
     * @param   editAction edit action to apply when the menu item for edit is
     *                     invoked.
     * @param   deleteAction delete action to apply when the menu item for
     *                       delete is invoked.
     */
    public ElementPopupMenu(Element element, String elementName, Action editAction, Action deleteAction)
    {
        this.element = element;
        
        setLabel(elementName);

        JMenuItem mItem = new JMenuItem("Show error(s)");
        mItem.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                showErrorDialog();
            };
        });      
        add(mItem);

        addSeparator();
        
        // The edit item is added only if the action is enabled at construction. It is attached as
        // a listener, so it does not follow later enabled changes.
        if (editAction.isEnabled())
        {
            mItem = new JMenuItem("Edit " + elementName);
            mItem.addActionListener(editAction);
            add(mItem);
        }
        
        // Built from the action so it follows the action's enabled state. The text is then
        // replaced with the element-specific label.
        mItem = new JMenuItem(deleteAction);
        mItem.setText("Delete " + elementName);      
        add(mItem);        
    }

    private void showErrorDialog()
    {
        String message;
        // The "errors" property is expected to be a Vector of ErrorRangeException; a missing or
        // empty one gives the no-errors message.
        Vector errors = (Vector)element.getPropertyValue("errors");
        if (errors == null || errors.isEmpty())
            message = "No errors in this item.";
        else
        {
            StringBuffer text = new StringBuffer();
            text.append("Errors:\n");
            for (Iterator it = errors.iterator(); it.hasNext();)
            {
                ErrorRangeException p = (ErrorRangeException)it.next();
                text.append(p.start + " - " + p.end + ":   " + p.message + "\n");
            }
            message = text.toString();
        }

        Main.showMessage(message);
    }
}
