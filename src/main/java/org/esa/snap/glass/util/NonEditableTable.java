/*
 * Builds a read-only table whose first column holds the row names under an empty header. Its other
 * cells come from the data rows, and numbers are rendered through a locale number format.
 */
package org.esa.snap.glass.util;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import java.text.NumberFormat;

/**
 * A table that cannot be edited, with the row names in its first column and the numbers shown
 * with the given number of fraction digits.
 */
public class NonEditableTable extends JTable {

    public NonEditableTable(Object[][] data, String[] rowNames, String[] columnNames, int fractionDigits) {
        Object[][] cells = new Object[data.length][columnNames.length + 1];
        for (int i = 0; i < data.length; i++) {
            cells[i][0] = rowNames[i];
            // Only the first columnNames.length values of each row are copied, so a row may be
            // longer than the header but not shorter.
            System.arraycopy(data[i], 0, cells[i], 1, columnNames.length);
        }
        Object[] header = new Object[columnNames.length + 1];
        header[0] = "";
        System.arraycopy(columnNames, 0, header, 1, columnNames.length);
        setModel(new DefaultTableModel(cells, header) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(fractionDigits);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // With 4 fraction digits, 0.123456 shows as 0.1235 where the default locale uses a
                // decimal point. Values that are not numbers, row names included, show through
                // String.valueOf.
                setText(value instanceof Number ? format.format(value) : String.valueOf(value));
            }
        });
    }
}
