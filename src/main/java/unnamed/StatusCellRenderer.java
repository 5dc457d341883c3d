package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders status entries, showing highlighted ones in dark green.
 */
public final class StatusCellRenderer extends DefaultTableCellRenderer {

  /**
   * Returns the table cell renderer component of the specified message pair.
   */
  public final Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
    // value must be a StateEntry, or the cast throws ClassCastException.
    StateEntry message = (StateEntry) value;
    // Only the description text goes to the default renderer, which returns its shared component.
    JComponent comp = (JComponent) super.getTableCellRendererComponent(table, message
                    .description, isSelected, hasFocus, row, column);
    // The foreground is set on every call because the renderer component is reused for all cells.
    comp.setForeground(message.highlighted ? Color.GREEN.darker() : Color.BLACK);
    return comp;
  }

}
