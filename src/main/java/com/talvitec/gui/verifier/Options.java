package com.talvitec.gui.verifier;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.EventListenerList;

import unnamed.ModelChangeListener;
import unnamed.OptionsHolder;

/**
 * The verifier options, as radio items of the Options menu: the search order and the diagnostic
 * trace. The engine receives them as one line, e.g. "order=breadth trace=some".
 */
public class Options {
	/**
	 * Each ButtonGroup keeps one item of its kind selected. items holds every item, so setOption
	 * can search them all.
	 */
	private ButtonGroup order = new ButtonGroup();
	private ButtonGroup trace = new ButtonGroup();
	private Vector<JRadioButtonMenuItem> items = new Vector<JRadioButtonMenuItem>();
	private EventListenerList listeners = new EventListenerList();

	/**
	 * Fills the given menu; the first item of each group is selected.
	 */
	public Options(JMenu menu) {
		menu.add(createGroup("Search Order", order, new String[] { "Breadth First", "Depth First" },
				new String[] { "order=breadth", "order=depth" }));
		menu.add(createGroup("Diagnostic Trace", trace, new String[] { "None", "Some", "Shortest" },
				new String[] { "trace=none", "trace=some", "trace=shortest" }));
	}

	private JMenu createGroup(String title, ButtonGroup group, String[] names, String[] options) {
		JMenu submenu = new JMenu(title);
		for (int i = 0; i < names.length; i++) {
			// The first item is selected from the start, so getSelection is never null and both
			// options are always present.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(names[i], i == 0);
			// The action command is the option as the engine receives it.
			item.setActionCommand(options[i]);
			// selection is a field initializer. Those run before the constructor body, so it is
			// already set here even though it is declared further down.
			item.addItemListener(selection);
			group.add(item);
			items.add(item);
			submenu.add(item);
		}
		return submenu;
	}

	public final void addListener(ModelChangeListener listener) {
		listeners.add(ModelChangeListener.class, listener);
	}

	/**
	 * The options for the engine: "order=breadth|depth trace=none|some|shortest".
	 */
	public final String getOptionsString() {
		// For example, this gives "order=depth trace=shortest".
		return order.getSelection().getActionCommand() + " " + trace.getSelection().getActionCommand();
	}

	/**
	 * True while a trace is asked for: then one query is checked at a time.
	 */
	public final boolean isSingleSelection() {
		// Any trace option other than "trace=none" counts as asking for a trace.
		return !trace.getSelection().getActionCommand().equals("trace=none");
	}

	/**
	 * Selects the items named by the given options, e.g. "trace=some" or a whole options string;
	 * unknown options are ignored.
	 */
	public final void setOption(String option) {
		// Trimming keeps leading blanks from producing an empty first word. "order=depth
		// trace=some" selects two items.
		for (String word : option.trim().split("\\s+")) {
			for (JRadioButtonMenuItem item : items) {
				if (item.getActionCommand().equals(word)) {
					item.setSelected(true);
				}
			}
		}
	}

	/**
	 * Tells the listeners when an item becomes selected, by the menu or by setOption.
	 */
	private ItemListener selection = new ItemListener() {
		public final void itemStateChanged(ItemEvent event) {
			// A change fires DESELECTED for the old item and SELECTED for the new one. Only the
			// latter notifies, so each change is reported once.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				for (ModelChangeListener listener : listeners.getListeners(ModelChangeListener.class)) {
					listener.updateSelectionMode(new OptionsHolder(Options.this));
				}
			}
		}
	};
}
