package com.jidesoft.grid;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import java.awt.Color;
import java.awt.Component;

/**
 * Stand-in for the grid library's colour cell editor: a click opens a colour chooser.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JButton button = new JButton();
    private Color color;

    public ColorCellEditor() {
        // A button opening Swing's colour chooser; the grid library's editor is a colour combo
        // box.
        button.addActionListener(e -> {
            Color chosen = JColorChooser.showDialog(button, "Choose a colour", color);
            if (chosen != null) {
                color = chosen;
            }
            fireEditingStopped();
        });
    }

    @Override
    public Object getCellEditorValue() {
        return color;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
        color = (Color) value;
        button.setBackground(color);
        return button;
    }
}
