package org.esa.snap.glass;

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

    static JComponent createTable(Object[][] values, String[] rowNames, String[] columnNames) {
        Object[][] cells = new Object[values.length][columnNames.length + 1];
        for (int i = 0; i < values.length; i++) {
            cells[i][0] = rowNames[i];
            System.arraycopy(values[i], 0, cells[i], 1, columnNames.length);
        }
        String[] header = new String[columnNames.length + 1];
        header[0] = "";
        System.arraycopy(columnNames, 0, header, 1, columnNames.length);
        JTable table = new JTable(cells, header);
        table.setEnabled(false);
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        return new JScrollPane(table);
    }
}
