/*
 * Adapts a list of checker problems into two table columns. Each row is one StateEntry holding the
 * element resolved from the problem's path, which may be null, the message, and whether the type
 * is "warning". Both columns return that same entry, and the cell renderers decide what each one
 * shows.
 */
package com.talvitec.gui.editor;

import com.talvitec.engine.Problem;
import com.talvitec.model.core2.Document;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import unnamed.StateEntry;

public class ProblemModel extends AbstractTableModel {
    private StateEntry rows[] = new StateEntry[0];
    private String columnNames[] = new String[]{"Position", "Description"};

    public final void setProblems(Vector problems, Document doc) {
        // The old rows are replaced outright, and an empty list clears the table.
        this.rows = new StateEntry[problems.size()];
        int index = 0;
        Iterator iterator = problems.iterator();

        while (iterator.hasNext()) {
            Problem problem = (Problem) iterator.next();
            this.rows[index++] = new StateEntry(doc.resolveXPath(problem.getPath()), problem.getMessage(), problem.getType().equals("warning"));
        }

        this.fireTableDataChanged();
    }

    public final int getColumnCount() {
        return 2;
    }

    public final int getRowCount() {
        return this.rows.length;
    }

    public final Object getValueAt(int row, int column) {
        return this.rows[row];
    }

    @Override
    public final String getColumnName(int col) {
        return this.columnNames[col];
    }
}
