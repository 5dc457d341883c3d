/*
 * Implements the editor tab for a document's templates: a tree of the document, a lower panel that
 * shows either the graphical PTEditorControl for a template or a text editor for one property, and
 * a table of problems below a split. Two observable pointers drive the tab. A new current document
 * resets the control and selects the document's first node. A new selected element makes
 * updateSelectionView swap the panels and rebind the name and parameter fields. Adding and
 * removing templates goes through the document's execute method and then moves the selection,
 * while updateProblems attaches error ranges to elements and opens the problem pane if it is
 * collapsed.
 */
package com.talvitec.gui.editor;

import com.talvitec.engine.Problem;
import com.talvitec.gui.Main;
import com.talvitec.gui.Tab;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertElementCommand;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.RemoveElementCommand;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.PSWriter;
import com.talvitec.util.ObservablePointer;
import com.talvitec.util.files.FileHandle;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.syntax.jedit.TextAreaDefaults;

import unnamed.ErrorClearingVisitor;
import unnamed.ErrorRangeException;
import unnamed.StateEntryCellRenderer;
import unnamed.StatusCellRenderer;
import unnamed.TagEngine;
import unnamed.TemplateTree;
import unnamed.TalvitecTokenMarker;

public class PTEditorTrimmer extends Tab {
    /**
     * The shared current document; this tab only reads and observes it and never assigns its
     * value.
     */
    private ObservablePointer currentDocument;
    /**
     * Holds a template, a property, some other element or null; it is passed to the tree and is
     * also set here after adding or removing a template and after a document change.
     */
    private ObservablePointer selectedElement = new ObservablePointer();
    private PTEditorControl control = new PTEditorControl();
    private DomTextArea textEditor;
    private ProblemModel problems = new ProblemModel();

    private DomTextField processField;
    private DomTextField parameterField;
    /**
     * Save dialog for EPS output, parented to the constructor's frame.
     */
    private FileHandle psFile;

    private JPanel mainPanel;
    private JPanel namePanel;
    private JSplitPane mainSplit;
    private JTable problemTable;
    private JScrollPane treePane;

    public PTEditorTrimmer(JFrame frame, ObservablePointer currentDocument) throws Exception {
        this.currentDocument = currentDocument;
        this.currentDocument.addObserver(new Observer() {
            public final void update(Observable observable, Object newValue) {
                onDocumentChanged(PTEditorTrimmer.this, (Document) newValue);
            }
        });
        this.selectedElement.addObserver(new Observer() {
            public final void update(Observable observable, Object newValue) {
                onElementSelected(PTEditorTrimmer.this, (Element) newValue);
            }
        });

        TextAreaDefaults defaults = TextAreaDefaults.getDefaults();
        // Sets the height of the property text editor in rows.
        defaults.rows = 3;
        this.textEditor = new DomTextArea(defaults);
        this.textEditor.setTokenMarker(new TalvitecTokenMarker());
        this.psFile = new FileHandle(frame);
        this.psFile.addFilter("eps", "Encapsulated PS File", true);
        // Builds the layout from the XML. The next lines use treePane, problemTable and the other
        // layout fields, so this call has to come first.
        new TagEngine(this).insert("xml/PTEditorTrimmer.xml", this);
        this.treePane.setViewportView(new TemplateTree(this.currentDocument, this.selectedElement));
        this.problemTable.setModel(this.problems);
        // Column 0 gets a status renderer and column 1 an entry renderer; ProblemModel returns the
        // same row object for both columns, so the renderers pick what each column shows.
        TableColumnModel columnModel;
        (columnModel = this.problemTable.getColumnModel()).getColumn(0).setCellRenderer(new StatusCellRenderer());
        columnModel.getColumn(1).setCellRenderer(new StateEntryCellRenderer());
    }

    public final void runCommand(String command, boolean enabled) {
        this.control.runCommand(command, enabled);
    }

    @Override
    public final void zoom(double factor) {
        this.control.zoom(factor);
    }

    @Override
    public final void zoomToFit() {
        this.control.zoomToFit();
    }

    @Override
    public final void zoomOut() {
        this.control.zoomOut();
    }

    @Override
    public final void resetZoom() {
        this.control.resetZoom();
    }

    public final void savePostScript() {
        // Nothing happens when the selection has no template above it; a selected property still
        // exports its parent template.
        Template template;
        if ((template = this.getSelectedTemplate()) != null) {
            this.writePostScript(template);
        }
    }

    public final void writePostScript(Template template) {
        try {
            // A false result means no file was chosen, so nothing is written.
            if (!this.psFile.saveFile("Save Postscript", "eps")) {
                return;
            }

            OutputStream stream = this.psFile.getOutputStream();

            // The stream is closed even if writing fails, and any exception from the dialog, the
            // writer or the close is reported through Main.infoError instead of being thrown.
            try {
                template.accept(new PSWriter(stream, this.getDocumentName(), Main.exportColors));
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            Main.infoError.accepts("Error Saving Templates as Postscript: " + e.getMessage());
        }
    }

    // Finds the first name "P<n>" that no node of the document uses yet.
    private String nextTemplateName() {
        Document document = this.getCurrentDocument();
        int index = -1;

        Node node;
        // Each pass scans all top-level nodes for the name "P"+index and stops the outer loop only
        // when no node matched; with nodes P0 and P2, index 0 matches, index 1 does not, so the
        // result is "P1".
        do {
            index++;
            node = document.getFirst();

            while (true) {
                if (node == null || node.getPropertyValue("name").equals("P" + index)) {
                    break;
                }

                node = node.getNext();
            }
        } while (node != null);

        return "P" + index;
    }

    public final void addTemplate() {
        String name = this.nextTemplateName();
        Document document = this.getCurrentDocument();
        Template template = document.createTemplate();
        template.setProperty("name", name);
        // Inserting after the last node puts the new template at the end, and running it through
        // execute records the insert as a document command.
        document.execute(new InsertElementCommand(document, document.getLast(), template));
        // Selecting the new template makes the observer from the constructor show it in the
        // graphical control.
        this.selectedElement.update(template);
    }

    public final Template getSelectedTemplate() {
        Element element = (Element) this.selectedElement.value;

        // Walks up the parents, so a selected property or other child of a template still yields
        // that template; null selection or no template ancestor gives null.
        while (element != null && !(element instanceof Template)) {
            element = element.getParent();
        }

        return (Template) element;
    }

    public final void removeSelectedTemplate() {
        Template template;
        if ((template = this.getSelectedTemplate()) != null) {
            this.getCurrentDocument().execute(new RemoveElementCommand(template));
            // After removal the first remaining node is selected; for an emptied document this is
            // null, and the editing panes are hidden.
            this.selectedElement.update(this.getCurrentDocument().getFirst());
        }
    }

    private void refreshDocumentView() {
        // The control gets the new document at once; the selection and divider changes below wait
        // until later.
        this.control.setDocument(this.getCurrentDocument());
        // Runs after the current event is handled. It selects the first node as a template and
        // sets the divider to 1.0, which collapses the problem pane. This is the pane that
        // updateProblems opens again.
        EventQueue.invokeLater(new Runnable() {
            public final void run() {
                PTEditorTrimmer.getSelectedElementPointer(PTEditorTrimmer.this).update((Template) getDocument(PTEditorTrimmer.this).getFirst());
                PTEditorTrimmer.getMainSplit(PTEditorTrimmer.this).setDividerLocation(1.0D);
            }
        });
    }

    private String getDocumentName() {
        return this.getCurrentDocument().getPropertyValue("#name").toString();
    }

    private void updateSelectionView() {
        Element selected;
        // Three cases: a template shows the graphical control, a property shows the text editor,
        // and anything else, including null, hides the whole split.
        if ((selected = (Element) this.selectedElement.value) instanceof Template) {
            this.mainSplit.setVisible(true);
            // Container.remove ignores a component that the panel does not hold, so selecting one
            // template after another leaves just one copy of the control in the panel.
            this.mainPanel.remove(this.textEditor);
            this.mainPanel.add(this.control);
            this.namePanel.setVisible(true);
            this.processField.setElement(this.getCurrentDocument(), selected, "name");
            this.parameterField.setElement(this.getCurrentDocument(), selected, "parameter");
            this.enableEditingActions();
            // setTemplate is deferred until after the panel changes made here have been handled.
            EventQueue.invokeLater(new Runnable() {
                public final void run() {
                    PTEditorTrimmer.getControl(PTEditorTrimmer.this).setTemplate((Template) selected);
                }
            });
        } else if (selected instanceof Property) {
            this.mainSplit.setVisible(true);
            this.mainPanel.remove(this.control);
            this.mainPanel.add(this.textEditor);
            // The control is emptied so it no longer holds the old template while the text editor
            // is shown.
            this.control.setTemplate(null);
            this.disableEditingActions();
            Property property;
            Element parent = (property = (Property) selected).getParent();
            // The text editor edits the value through the parent element and the property's name,
            // not through the Property object itself.
            this.textEditor.setElement(this.getCurrentDocument(), parent, property.getName());
            // The name and parameter fields stay visible only for a property whose parent is a
            // template.
            if (parent instanceof Template) {
                this.namePanel.setVisible(true);
                this.processField.setElement(this.getCurrentDocument(), parent, "name");
                this.parameterField.setElement(this.getCurrentDocument(), parent, "parameter");
            } else {
                this.namePanel.setVisible(false);
            }
        } else {
            this.mainSplit.setVisible(false);
            this.control.setTemplate(null);
            this.disableEditingActions();
        }

        // Components were added or removed above, so the panel has to be laid out and painted
        // again.
        this.revalidate();
        this.repaint();
    }

    /**
     * Shows the current selection again; the view of a template is built anew.
     */
    public final void refreshView() {
        this.control.setTemplate(null);
        this.updateSelectionView();
    }

    /**
     * Puts the split panes back as the editor starts them (the tree at its preferred width, the
     * problem pane collapsed) and the view at its initial zoom.
     */
    public final void resetLayout() {
        ((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, this.mainSplit)).resetToPreferredSizes();
        this.mainSplit.setDividerLocation(1.0D);
        this.control.resetZoom();
    }

    private Document getCurrentDocument() {
        return (Document) this.currentDocument.value;
    }

    public final void setGridVisible(boolean visible) {
        this.control.setGridVisible(visible);
    }

    public final void setLabelVisible(String label, boolean visible) {
        this.control.setLabelVisible(label, visible);
    }

    public final void setSnapEnabled(boolean enabled) {
        // Snapping is switched by writing the control's field directly; no method of the control
        // is called.
        this.control.snapEnabled = enabled;
    }

    public final void makeGridCoarser() {
        this.control.makeGridCoarser();
    }

    public final void makeGridTighter() {
        this.control.makeGridTighter();
    }

    public final void snapToGrid() {
        this.control.snapToGrid();
    }

    public final void commitEdits() {
        // All three editors are flushed, hidden or not, so pending text in any of them reaches the
        // document.
        this.textEditor.commitText();
        this.processField.updateElement();
        this.parameterField.updateElement();
    }

    // Converts a 1-based line and column into a character offset within the text.
    private static int lineColumnToOffset(String text, int line, int column) {
        int length = text.length();

        for (int offset = 0; offset < length; offset++) {
            if (line == 1) {
                // A newline reached before the column runs out stops at the end of that line, so a
                // column past the line's end clamps to the newline's offset.
                if (column == 1 || text.charAt(offset) == '\n') {
                    return offset;
                }

                column--;
            } else if (text.charAt(offset) == '\n') {
                line--;
            }
        }

        // Reached when the position lies past the text; empty text always gives 0.
        return length;
    }

    public final void updateProblems(Vector problemList) {
        // This count includes problems whose path resolves to nothing, and it later sizes the
        // problem pane.
        int count = problemList.size();
        Document document = this.getCurrentDocument();
        document.acceptSafe(new ErrorClearingVisitor());
        HashMap errorsByElement = new HashMap();
        Iterator problemIterator = problemList.iterator();

        while (problemIterator.hasNext()) {
            Problem problem = (Problem) problemIterator.next();
            Element element;
            // A problem whose path resolves to no element gets no error range, but it still
            // reaches the table below.
            if ((element = document.resolveXPath(problem.getPath())) != null) {
                ErrorRangeException range;
                // Only a property has text, so only there are line and column turned into offsets;
                // other elements get an empty range at 0.
                if (element instanceof Property) {
                    String text = (String) ((Property) element).getValue();
                    range = new ErrorRangeException(lineColumnToOffset(text, problem.getFirstLine(), problem.getFirstColumn()), lineColumnToOffset(text, problem.getLastLine(), problem.getLastColumn()), problem.getMessage());
                } else {
                    range = new ErrorRangeException(0, 0, problem.getMessage());
                }

                Vector ranges;
                // Groups ranges by element, so several problems on one element end up in a single
                // Vector.
                if ((ranges = (Vector) errorsByElement.get(element)) == null) {
                    ranges = new Vector();
                    errorsByElement.put(element, ranges);
                }

                ranges.add(range);
            }
        }

        Map.Entry entry;
        // The setProperty call sits in the loop's update clause, so it runs after each next() and
        // stores each element's full Vector under "errors".
        for (Iterator entryIterator = errorsByElement.entrySet().iterator(); entryIterator.hasNext(); ((Element) entry.getKey()).setProperty("errors", entry.getValue())) {
            entry = (Map.Entry) entryIterator.next();
        }

        this.problems.setProblems(problemList, this.getCurrentDocument());
        // The pane is opened only when there are problems and the divider sits at or beyond its
        // maximum, which means the problem pane is collapsed. A divider the user moved is left
        // alone.
        if (count > 0 && this.mainSplit.getDividerLocation() >= this.mainSplit.getMaximumDividerLocation()) {
            int available = this.mainSplit.getHeight() - this.mainSplit.getDividerSize();
            // One extra row, capped at 7. With 3 problems, a split 500 high, a divider 5 wide, row
            // height 16 and margin 1, the divider goes to 495 - 4*17 - 1 = 426.
            count = Math.min(count + 1, 7);
            this.mainSplit.setDividerLocation(available - count * (this.problemTable.getRowHeight() + this.problemTable.getRowMargin()) - 1);
        }
    }

    @Override
    public final void activate() {
        // The editing actions return only if the control holds a template, which matches what
        // updateSelectionView enabled.
        if (this.control.template != null) {
            this.enableEditingActions();
        }
    }

    @Override
    public final void deactivate() {
        this.disableEditingActions();
    }

    private void enableEditingActions() {
        // Has to be kept in step with disableEditingActions, which turns off the same eight items.
        this.gridOnAction.setEnabled(true);
        this.snapAction.setEnabled(true);
        this.coarserAction.setEnabled(true);
        this.tighterAction.setEnabled(true);
        this.snapifyAction.setEnabled(true);
        this.setCanZoom(true);
        this.setCanZoomToFit(true);
        this.saveTemplateToPostScriptAction.setEnabled(true);
    }

    private void disableEditingActions() {
        this.gridOnAction.setEnabled(false);
        this.snapAction.setEnabled(false);
        this.coarserAction.setEnabled(false);
        this.tighterAction.setEnabled(false);
        this.snapifyAction.setEnabled(false);
        this.setCanZoom(false);
        this.setCanZoomToFit(false);
        this.saveTemplateToPostScriptAction.setEnabled(false);
    }

    public AbstractAction selectToolAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.runCommand("select-select-tool", true);
        }
    };
    public AbstractAction transitionToolAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.runCommand("select-transition-tool", true);
        }
    };
    public AbstractAction locationToolAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.runCommand("select-location-tool", true);
        }
    };
    public AbstractAction nailToolAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.runCommand("select-nail-tool", true);
        }
    };
    public AbstractAction gridOnAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            // The event source has to be a JCheckBoxMenuItem; its state gives the new setting.
            PTEditorTrimmer.this.setGridVisible(((JCheckBoxMenuItem) event.getSource()).getState());
        }
    };
    public AbstractAction showLabelsAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            // The action command names the label to show or hide.
            PTEditorTrimmer.this.setLabelVisible(event.getActionCommand(), ((JCheckBoxMenuItem) event.getSource()).getState());
        }
    };
    public AbstractAction snapAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.setSnapEnabled(((JCheckBoxMenuItem) event.getSource()).getState());
        }
    };
    public AbstractAction coarserAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.makeGridCoarser();
        }
    };
    public AbstractAction tighterAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.makeGridTighter();
        }
    };
    public AbstractAction snapifyAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.snapToGrid();
        }
    };
    public AbstractAction saveTemplateToPostScriptAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent event) {
            PTEditorTrimmer.this.savePostScript();
        }
    };

    /**
     * Static entry points let the anonymous observers and runnables reach the instance; the passed
     * document is ignored and the pointer is read again.
     */
    public static void onDocumentChanged(PTEditorTrimmer trimmer, Document newDocument) {
        trimmer.refreshDocumentView();
    }

    public static void onElementSelected(PTEditorTrimmer trimmer, Element selectedElement) {
        // The passed element is ignored; updateSelectionView reads the pointer's current value.
        trimmer.updateSelectionView();
    }

    public static Document getDocument(PTEditorTrimmer trimmer) {
        return trimmer.getCurrentDocument();
    }

    public static ObservablePointer getSelectedElementPointer(PTEditorTrimmer trimmer) {
        return trimmer.selectedElement;
    }

    public static JSplitPane getMainSplit(PTEditorTrimmer trimmer) {
        return trimmer.mainSplit;
    }

    public static PTEditorControl getControl(PTEditorTrimmer trimmer) {
        return trimmer.control;
    }
}
