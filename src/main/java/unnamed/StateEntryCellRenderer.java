/*
 * Renders StateEntry cells as their text, coloured dark green when highlighted and black
 * otherwise.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class StateEntryCellRenderer extends DefaultTableCellRenderer {
    @Override
    public final Component getTableCellRendererComponent(JTable jTable, Object object, boolean isSelected, boolean focus,
        int rowIndex, int columnIndex) {
        StateEntry stateEntry = (StateEntry)object;

        JComponent rendererComponent = (JComponent)super.getTableCellRendererComponent(jTable, stateEntry.text, isSelected, focus, rowIndex, columnIndex);
        // The foreground is set on every call because the renderer reuses one component for all
        // cells; it also replaces the selection colour the superclass sets for selected rows.
        rendererComponent.setForeground(stateEntry.highlighted ? Color.GREEN.darker() : Color.BLACK);

        return rendererComponent;
    }
}
