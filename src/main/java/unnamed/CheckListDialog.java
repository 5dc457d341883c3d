/*
 * Lets the user tick or untick a list of labelled items in a modal dialog and, on confirmation,
 * writes the result back into the caller's boolean array. showDialog copies the array, builds the
 * dialog around the copy and blocks until the dialog is disposed. While it is open, the list model
 * and the renderer share the dialog's items and checked fields, which they reach through the
 * static getters. The model also listens for mouse clicks and flips entries in that copy. The All
 * and None buttons call the model.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * The CheckListDialog is a simple class for graphically manipulating an array of boolean values. It presents the values
 * as a list of items with checkboxes reflecting the value for each item. The dialog can be either confirmed or
 * cancelled. CheckListDialog.showDialog returns true if the dialog was confirmed. The user edits a copy of the checked
 * array; the given array is only updated if the dialog was confirmed.
 */
public final class CheckListDialog extends JDialog {

    private JButton okButton;

    private JButton cancelButton;

    private JButton selectAllButton;

    private JButton selectNoneButton;

    private JPanel mainPanel;

    private JPanel buttonPanel;

    /**
     * Serves both as the JList's data source and as its mouse listener, so clicks and data changes
     * meet in one object.
     */
    private CheckListModel model;

    private JList list;

    private JScrollPane scrollPane;

    /**
     * Gives both the row labels and the row count shown by the list.
     */
    private String items[];

    /**
     * Indexed by list row in the click handler and the renderer, so it must be at least as long as
     * items.
     */
    private boolean checked[];

    /**
     * Becomes true only through the Ok button; Cancel and the window's close box both leave it
     * false.
     */
    public boolean confirmed;

    private CheckListDialog(Frame frame, String title, String[] items, boolean[] checked) {

        // The third argument makes the dialog modal, which is what lets showDialog block on
        // setVisible until the dialog is disposed.
        super(frame, title, true);
        setLocationRelativeTo(frame);
        confirmed = false;
        okButton = new JButton("Ok");
        cancelButton = new JButton("Cancel");
        selectAllButton = new JButton("All");
        selectNoneButton = new JButton("None");
        mainPanel = new JPanel(new BorderLayout());
        buttonPanel = new JPanel(new FlowLayout());
        model = new CheckListModel();
        list = new JList(model);
        scrollPane = new JScrollPane(list);
        this.items = items;
        this.checked = checked;
        // Closing the window only disposes it without touching confirmed, so the caller sees it as
        // a cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        cancelButton.addActionListener(
                new ActionListener() {

                    @Override
                    public final void actionPerformed(ActionEvent e) {

                        dispose();

                    }

                });
        okButton.addActionListener(
                new ActionListener() {

                    @Override
                    public final void actionPerformed(ActionEvent e) {

                        // Set before dispose so the value is already in place when setVisible
                        // returns in showDialog.
                        confirmed = true;
                        dispose();

                    }

                });
        selectAllButton.addActionListener(
                new ActionListener() {

                    @Override
                    public final void actionPerformed(ActionEvent e) {

                        getModel(CheckListDialog.this).selectAll();

                    }

                });
        selectNoneButton.addActionListener(
                new ActionListener() {

                    @Override
                    public final void actionPerformed(ActionEvent e) {

                        getModel(CheckListDialog.this).selectNone();

                    }

                });
        buttonPanel.add(selectAllButton);
        buttonPanel.add(selectNoneButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        list.setCellRenderer(new CheckRenderer());
        // Toggling happens on clicks rather than through JList selection, so the model must
        // receive the list's mouse events.
        list.addMouseListener(model);
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

    }

    public static boolean showDialog(Frame frame, String title, String[] items, boolean[] checked) {

        // The dialog edits this copy, so a cancelled session leaves the caller's array unchanged.
        boolean checkedCopy[] = new boolean[checked.length];
        System.arraycopy(checked, 0, checkedCopy, 0, checked.length);
        CheckListDialog dialog = new CheckListDialog(frame, title, items, checkedCopy);
        dialog.pack();
        // Blocks here because the dialog is modal, and returns after Ok, Cancel or the close box
        // has disposed it.
        dialog.setVisible(true);
        if (!dialog.confirmed)
            return false;
        // Copies back over the caller's array only on confirmation; its length bounds the copy.
        System.arraycopy(checkedCopy, 0, checked, 0, checked.length);
        return true;

    }

    final class CheckListModel extends AbstractListModel implements MouseListener {

        public CheckListModel() {

        }

        @Override
        public final void mouseClicked(MouseEvent e) {

            // Only the first click of a sequence toggles: a fast double click gives counts 1 then
            // 2, so the item flips once, not twice.
            if (e.getClickCount() == 1) {
                // JList gives the nearest row here, so a click outside that row's cell, such as
                // below the last item, toggles nothing.
                int index = getList(CheckListDialog.this).locationToIndex(e.getPoint());
                // no item under the click when the list is empty
                if (index < 0 || !getList(CheckListDialog.this).getCellBounds(index, index).contains(e.getPoint()))
                    return;
                // Flips the copy's entry in place; the renderer reads this same array.
                getChecked(CheckListDialog.this)[index] = !getChecked(CheckListDialog.this)[index];
                // Tells the list that only this row changed, so just that row is painted again
                // with its new check state.
                fireContentsChanged(this, index, index);
            }

        }

        @Override
        public final void mouseReleased(MouseEvent e) {

        }

        @Override
        public final void mousePressed(MouseEvent e) {

        }

        @Override
        public final void mouseExited(MouseEvent e) {

        }

        @Override
        public final void mouseEntered(MouseEvent e) {

        }

        @Override
        public final int getSize() {

            // The row count comes from items, not from checked.
            return getItems(CheckListDialog.this).length;

        }

        @Override
        public final Object getElementAt(int i) {

            return getItems(CheckListDialog.this)[i];

        }

        public final void selectAll() {

            for (int t = 0; t < getChecked(CheckListDialog.this).length; t++)
                getChecked(CheckListDialog.this)[t] = true;
            // Reports the whole range as changed so that every row is drawn again after the bulk
            // update.
            fireContentsChanged(this, 0, getChecked(CheckListDialog.this).length - 1);

        }

        public final void selectNone() {

            for (int t = 0; t < getChecked(CheckListDialog.this).length; t++)
                getChecked(CheckListDialog.this)[t] = false;
            // Same full-range refresh as selectAll, with every entry now cleared.
            fireContentsChanged(this, 0, getChecked(CheckListDialog.this).length - 1);

        }

    }

    /**
     * One JCheckBox is reused as the stamp for every row. It reads the label and state by row
     * index from the dialog's arrays rather than from the value argument, and it ignores
     * isSelected and cellHasFocus, so JList selection does not change how a row looks.
     */
    final class CheckRenderer extends JCheckBox implements ListCellRenderer {

        public CheckRenderer() {

        }

        @Override
        public final Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            setText(getItems(CheckListDialog.this)[index]);
            setSelected(getChecked(CheckListDialog.this)[index]);
            // Kept transparent so that the list's own background shows behind each check box.
            setOpaque(false);
            return this;

        }

    }

    /**
     * These static getters give the inner classes and the button listeners access to the dialog's
     * private fields.
     */
    public static CheckListModel getModel(CheckListDialog dialog) {
        return dialog.model;
    }

    public static String[] getItems(CheckListDialog dialog) {
        return dialog.items;
    }

    public static boolean[] getChecked(CheckListDialog dialog) {
        return dialog.checked;
    }

    public static JList getList(CheckListDialog dialog) {
        return dialog.list;
    }





}
