package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Color;
import java.awt.Component;

/**
 * Stand-in for the grid library's colour cell renderer: the cell painted in its colour.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {

    private boolean colorValueVisible = true;

    /**
     * Whether the colour's RGB values are written in the cell.
     */
    public void setColorValueVisible(boolean visible) {
        colorValueVisible = visible;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
        String text = colorValueVisible && value instanceof Color
                ? ((Color) value).getRed() + "," + ((Color) value).getGreen() + "," + ((Color) value).getBlue() : "";
        super.getTableCellRendererComponent(table, text, selected, focus, row, column);
        setBackground(value instanceof Color ? (Color) value : table.getBackground());
        return this;
    }
}
