/*
 * Holds arrays with their row and column names and builds a read-only scrolling table of them each
 * time one is asked for. MultipleMatricesInfoDescriptor reuses the same table builder.
 */
package org.esa.snap.glass;

import org.esa.snap.glass.util.NonEditableTable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * One array per row (e.g. per training area), shown as a table with a column of row names.
 */
public class MultipleArraysDescriptor extends ModelInfoDescriptor {

    private final Object[][] arrays;
    private final String[] rowNames;
    private final String[] columnNames;

    public MultipleArraysDescriptor(String name, Object[][] arrays, String[] rowNames, String[] columnNames) {
        super(name);
        this.arrays = arrays;
        this.rowNames = rowNames;
        this.columnNames = columnNames;
    }

    @Override
    public JComponent getComponent() {
        return createTable(arrays, rowNames, columnNames);
    }

    /**
     * Needs a row name for each row and at least as many values per row as column names. Numbers
     * show with at most 4 fraction digits, and the viewport takes the table's preferred size so
     * the scroll pane opens fitted to it.
     */
    static JComponent createTable(Object[][] values, String[] rowNames, String[] columnNames) {
        JTable table = new NonEditableTable(values, rowNames, columnNames, 4);
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        return new JScrollPane(table);
    }
}
