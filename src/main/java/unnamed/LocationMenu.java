/*
 * Builds the check items below the base element menu. Each toggle runs through the element's
 * document as SetPropertyCommand objects rather than setting the property directly. Exclusive
 * pairs turn the partner flag off in the same execution.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Popup menu for a location with check items for its flags; the tiga items appear only when the
 * talvitec.tiga system property is set.
 */
public final class LocationMenu extends ElementPopupMenu {

  public LocationMenu(final Location location, final Action cut, final Action delete) {
    super(location, "Location", cut, delete);

    addSeparator();
    addFlagItem("Initial", "init");
    // Urgent and Committed form an exclusive pair, so at most one of them is set through this
    // menu.
    addExclusiveFlagItem("Urgent", "urgent", "committed");
    addExclusiveFlagItem("Committed", "committed", "urgent");
    if (System.getProperty("talvitec.tiga") != null) {
      addExclusiveFlagItem("Winning", "winning", "losing");
      addExclusiveFlagItem("Losing", "losing", "winning");
    }
  }

  private void addFlagItem(final String text, final String flag) {
    // The initial check state mirrors the flag's current value when the menu is built.
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, element.hasFlag(flag));
    item.addItemListener(new ItemListener() {
      public final void itemStateChanged(final ItemEvent e) {
        final Document doc = element.getDocument();
        final boolean state = e.getStateChange() == ItemEvent.SELECTED;
        doc.execute(new SetPropertyCommand(element, flag, Boolean.valueOf(state)));
      }
    });
    add(item);
  }

  private void addExclusiveFlagItem(final String text, final String flag, final String other) {
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, element.hasFlag(flag));
    item.addItemListener(new ItemListener() {
      public final void itemStateChanged(final ItemEvent e) {
        final Document doc = element.getDocument();
        final boolean state = e.getStateChange() == ItemEvent.SELECTED;
        // The partner flag is cleared before this flag is set, in one execute call. Checking
        // Urgent sets committed to false and urgent to true. Unchecking it sets both to false.
        doc.execute(new Command[] {new SetPropertyCommand(element, other, Boolean.valueOf(false)),
                                   new SetPropertyCommand(element, flag, Boolean.valueOf(state))});
      }
    });
    add(item);
  }

}
