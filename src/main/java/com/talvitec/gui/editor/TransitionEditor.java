/*
 * Implements a dialog for one edge. It loads the edge's select, guard, synchronisation, assignment
 * and documentation texts into text areas, and on OK writes them back as a single batch of
 * commands. The first four properties are given label positions. The dialog is placed beside the
 * midpoint of the edge's two ends. A controllable flag is shown and saved only while the
 * "talvitec.tiga" system property is set.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class TransitionEditor extends EditorBase {
    private JTextArea selectTextArea;
    private JTextArea guardTextArea;
    private JTextArea synchronizationTextArea;
    private JTextArea assignmentTextArea;
    private JTextArea documentationTextArea;
    private JCheckBox controllable;

    @Override
    public final int getElementX() {
        Edge edge = (Edge) this.element;
        Element source = edge.getSource();
        Element target = edge.getTarget();
        // Integer midpoint of the two ends; for source x 100 and target x 41 this is 141 / 2 = 70,
        // truncated.
        return (source.getX() + target.getX()) / 2;
    }

    @Override
    public final int getElementY() {
        Edge edge = (Edge) this.element;
        Element source = edge.getSource();
        Element target = edge.getTarget();
        return (source.getY() + target.getY()) / 2;
    }

    public TransitionEditor(JFrame frame, Element element) {
        super(frame, element, "Edit Edge", "xml/TransitionEditor.xml");
        // The text areas are used right after the base constructor loads the XML layout, so that
        // call must have set them.
        this.enableTabInsertion(this.selectTextArea);
        this.enableTabInsertion(this.guardTextArea);
        this.enableTabInsertion(this.synchronizationTextArea);
        this.enableTabInsertion(this.assignmentTextArea);
        this.enableTabInsertion(this.documentationTextArea);
        // Each area starts from the element's current property value.
        this.selectTextArea.setText(this.getElementProperty("select"));
        this.guardTextArea.setText(this.getElementProperty("guard"));
        this.synchronizationTextArea.setText(this.getElementProperty("synchronisation"));
        this.assignmentTextArea.setText(this.getElementProperty("assignment"));
        this.documentationTextArea.setText(this.getElementProperty("documentation"));
        // The controllable checkbox is shown only when the "talvitec.tiga" system property is set,
        // whatever its value.
        if (System.getProperty("talvitec.tiga") != null) {
            this.controllable.setVisible(true);
            this.controllable.setSelected(element.hasFlag("controllable"));
        }

        this.pack();
        this.setLocationRelativeTo(frame);
    }

    @Override
    public final void onOk() {
        Document document;
        Command[] commands;
        // The system property is read again here, not remembered from construction, so the
        // controllable command is added only if it is set now.
        if (System.getProperty("talvitec.tiga") != null) {
            document = this.getDocument();
            commands = new Command[6];
            commands[0] = this.createSetPropertyWithPositionCommand("select", this.selectTextArea.getText().trim(), -60, -45);
            commands[1] = this.createSetPropertyWithPositionCommand("guard", this.guardTextArea.getText().trim(), -60, -30);
            commands[2] = this.createSetPropertyWithPositionCommand("synchronisation", this.synchronizationTextArea.getText().trim(), -60, -15);
            commands[3] = this.createSetPropertyWithPositionCommand("assignment", this.assignmentTextArea.getText().trim(), -60, 0);
            commands[4] = this.createSetPropertyCommand("documentation", this.documentationTextArea.getText().trim());
            // Stores the checkbox state as the controllable property.
            commands[5] = this.createSetPropertyCommand("controllable", this.controllable.isSelected());
        } else {
            document = this.getDocument();
            commands = new Command[5];
            commands[0] = this.createSetPropertyWithPositionCommand("select", this.selectTextArea.getText().trim(), -60, -45);
            commands[1] = this.createSetPropertyWithPositionCommand("guard", this.guardTextArea.getText().trim(), -60, -30);
            commands[2] = this.createSetPropertyWithPositionCommand("synchronisation", this.synchronizationTextArea.getText().trim(), -60, -15);
            commands[3] = this.createSetPropertyWithPositionCommand("assignment", this.assignmentTextArea.getText().trim(), -60, 0);
            commands[4] = this.createSetPropertyCommand("documentation", this.documentationTextArea.getText().trim());
        }

        // All commands go to the document in one execute call; the dialog closes only after that
        // call returns normally.
        document.execute(commands);
        this.dispose();
    }
}
