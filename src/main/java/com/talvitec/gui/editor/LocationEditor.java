package com.talvitec.gui.editor;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Element;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** A dialog for editing the name, invariant, flags and documentation of a
	location.

	Pressing ok (or enter) commits the edit session and writes the
	values down in the document.
	Pressing cancel (or escape) will cancel the current edit session. */
public class LocationEditor extends EditorBase
{

	/** Creates new modal instance of LocationEditor with the specified element and title. */
	public LocationEditor(JFrame owner, Element element){ this(owner, element, "Edit"); }

	/** Creates new modal instance of LocationEditor with the specified element and title. */
	public LocationEditor(JFrame owner, Element element, String title) {
		super(owner, element, title, "xml/LocationEditor.xml");
        // Initialize properties.
		enableTabInsertion(invariantControl);
		enableTabInsertion(documentationTextArea);

		nameControl.setText(getElementProperty("name"));
		invariantControl.setText(getElementProperty("invariant"));
		initialCheckbox.setSelected(element.hasFlag("init"));
		urgentCheckbox.setSelected(element.hasFlag("urgent"));
		commitCheckbox.setSelected(element.hasFlag("committed"));
		documentationTextArea.setText(getElementProperty("documentation"));

        // The winning and losing checkboxes are only shown for TIGA
        if (System.getProperty("talvitec.tiga")!=null) {
    		winningCheckbox.setVisible(true);
	    	losingCheckbox.setVisible(true);
            winningCheckbox.setSelected(element.hasFlag("winning"));
            losingCheckbox.setSelected(element.hasFlag("losing"));
        }

		// Mutex constraints so that two checkboxes cannot
		// be checked at the same time.
		urgentCheckbox.addItemListener(new ItemListener(){
			public final void itemStateChanged(ItemEvent event){
				// Deselecting the other box fires its listener, but that one finds its own box
				// unselected and stops, so the pair cannot loop.
				if (getUrgentCheckbox(LocationEditor.this).isSelected()) {
					getCommitCheckbox(LocationEditor.this).setSelected(false);
				}
			}
		});

		commitCheckbox.addItemListener(new ItemListener(){
			public final void itemStateChanged(ItemEvent event){
				if (getCommitCheckbox(LocationEditor.this).isSelected()) {
					getUrgentCheckbox(LocationEditor.this).setSelected(false);
				}			}
		});

		winningCheckbox.addItemListener(new ItemListener(){
			public final void itemStateChanged(ItemEvent event){
				if (getWinningCheckbox(LocationEditor.this).isSelected()) {
					getLosingCheckbox(LocationEditor.this).setSelected(false);
				}
			}
		});

		losingCheckbox.addItemListener(new ItemListener(){
			public final void itemStateChanged(ItemEvent event){
				if (getLosingCheckbox(LocationEditor.this).isSelected()) {
					getWinningCheckbox(LocationEditor.this).setSelected(false);
				}
			}
		});

        pack();
        setLocationRelativeTo(owner);
	}

	/** Updates the location with the edited values
		(called when the user accepts the changes by pressing ok). */
	@Override
	public final void onOk(){
        Command[] cmds;

		// Update values
		if (System.getProperty("talvitec.tiga") != null) {
			// The name goes at offset (-10, -30) and the invariant at (-10, 15), e.g. a location
			// at (0, 0) gets its name at (-10, -30). An empty name or invariant removes the
			// property, but empty documentation is stored as an empty string. Flags are always
			// written, false included.
			cmds = new Command[] {
              createSetPropertyWithPositionCommand("name", nameControl.getText().trim(), -10, -30),
              createSetPropertyWithPositionCommand("invariant", invariantControl.getText().trim(), -10, 15),
              createSetPropertyCommand("init", Boolean.valueOf(initialCheckbox.isSelected())),
              createSetPropertyCommand("urgent", Boolean.valueOf(urgentCheckbox.isSelected())),
              createSetPropertyCommand("committed", Boolean.valueOf(commitCheckbox.isSelected())),
              createSetPropertyCommand("winning", Boolean.valueOf(winningCheckbox.isSelected())),
              createSetPropertyCommand("losing", Boolean.valueOf(losingCheckbox.isSelected())),
              createSetPropertyCommand("documentation", documentationTextArea.getText().trim())
            };
		} else {
			cmds = new Command[] {
              createSetPropertyWithPositionCommand("name", nameControl.getText().trim(), -10, -30),
              createSetPropertyWithPositionCommand("invariant", invariantControl.getText().trim(), -10, 15),
              createSetPropertyCommand("init", Boolean.valueOf(initialCheckbox.isSelected())),
              createSetPropertyCommand("urgent", Boolean.valueOf(urgentCheckbox.isSelected())),
              createSetPropertyCommand("committed", Boolean.valueOf(commitCheckbox.isSelected())),
              createSetPropertyCommand("documentation", documentationTextArea.getText().trim())
            };
        }

        // All changes go to the document in one execute call.
        getDocument().execute(cmds);

		dispose();
	}

	private JTextField nameControl;
	private JTextArea invariantControl;
	private JCheckBox initialCheckbox;
	private JCheckBox urgentCheckbox;
	private JCheckBox commitCheckbox;
	private JTextArea documentationTextArea;
	private JCheckBox winningCheckbox;
	private JCheckBox losingCheckbox;
    /**
     * Static accessors, so the checkbox listeners can reach the private fields.
     */
    public static JCheckBox getUrgentCheckbox(LocationEditor that) { return that.urgentCheckbox; }
    public static JCheckBox getCommitCheckbox(LocationEditor that) { return that.commitCheckbox; }
    public static JCheckBox getWinningCheckbox(LocationEditor that) { return that.winningCheckbox; }
    public static JCheckBox getLosingCheckbox(LocationEditor that) { return that.losingCheckbox; }
}
