package com.bc.ceres.swing;

import javax.swing.JPanel;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's table layout: components fill the cells of a table with a fixed
 * number of columns row by row, in the order they are added, or the cell given with
 * {@link #cell(int, int)}. Fill, anchor, weights and padding are set for the table and may be
 * overridden per column, row or cell (cell before row before column).
 */
public class TableLayout extends GridBagLayout {

    public enum Fill {
        NONE(GridBagConstraints.NONE), HORIZONTAL(GridBagConstraints.HORIZONTAL),
        VERTICAL(GridBagConstraints.VERTICAL), BOTH(GridBagConstraints.BOTH);
        final int value;
        Fill(int value) { this.value = value; }
    }

    public enum Anchor {
        CENTER(GridBagConstraints.CENTER), NORTH(GridBagConstraints.NORTH), NORTHEAST(GridBagConstraints.NORTHEAST),
        EAST(GridBagConstraints.EAST), SOUTHEAST(GridBagConstraints.SOUTHEAST), SOUTH(GridBagConstraints.SOUTH),
        SOUTHWEST(GridBagConstraints.SOUTHWEST), WEST(GridBagConstraints.WEST), NORTHWEST(GridBagConstraints.NORTHWEST);
        final int value;
        Anchor(int value) { this.value = value; }
    }

    /**
     * The position of a cell, given as the constraints of a component.
     */
    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final int columnCount;
    private final Map<String, Object> settings = new HashMap<>();
    private int row;
    private int column;
    private int componentCount;

    public TableLayout(int columnCount) {
        this.columnCount = columnCount;
        setTableFill(Fill.NONE);
        setTableAnchor(Anchor.WEST);
        setTableWeightX(0.0);
        setTableWeightY(0.0);
        setTablePadding(0, 0);
    }

    public Cell cell(int row, int column) { return new Cell(row, column); }

    public void setTablePadding(int padX, int padY) { settings.put("padding", new Insets(padY, padX, padY, padX)); }
    public void setTableFill(Fill fill) { settings.put("fill", fill); }
    public void setTableAnchor(Anchor anchor) { settings.put("anchor", anchor); }
    public void setTableWeightX(double weightX) { settings.put("weightX", weightX); }
    public void setTableWeightY(double weightY) { settings.put("weightY", weightY); }
    public void setColumnAnchor(int column, Anchor anchor) { settings.put("anchor,c" + column, anchor); }
    public void setColumnFill(int column, Fill fill) { settings.put("fill,c" + column, fill); }
    public void setColumnWeightX(int column, double weightX) { settings.put("weightX,c" + column, weightX); }
    public void setRowFill(int row, Fill fill) { settings.put("fill,r" + row, fill); }
    public void setRowWeightY(int row, double weightY) { settings.put("weightY,r" + row, weightY); }
    public void setCellWeightX(int row, int column, double weightX) { settings.put("weightX," + row + "," + column, weightX); }
    public void setCellPadding(int row, int column, Insets padding) { settings.put("padding," + row + "," + column, padding); }
    public void setRowWeightX(int row, double weightX) { settings.put("weightX,r" + row, weightX); }
    public void setRowAnchor(int row, Anchor anchor) { settings.put("anchor,r" + row, anchor); }
    public void setCellFill(int row, int column, Fill fill) { settings.put("fill," + row + "," + column, fill); }
    public void setCellColspan(int row, int column, int colspan) { settings.put("colspan," + row + "," + column, colspan); }

    public Component createVerticalSpacer() {
        return new JPanel();
    }

    public Component createHorizontalSpacer() {
        return new JPanel();
    }

    private Object setting(String name, int row, int column) {
        for (String key : new String[]{name + "," + row + "," + column, name + ",r" + row, name + ",c" + column, name}) {
            if (settings.containsKey(key)) {
                return settings.get(key);
            }
        }
        return null;
    }

    @Override
    public void addLayoutComponent(Component component, Object constraints) {
        if (constraints instanceof Cell) {
            row = ((Cell) constraints).row;
            column = ((Cell) constraints).column;
        }
        Integer colspan = (Integer) settings.get("colspan," + row + "," + column);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.gridwidth = Math.min(colspan != null ? colspan : 1, columnCount - column);
        c.fill = ((Fill) setting("fill", row, column)).value;
        c.anchor = ((Anchor) setting("anchor", row, column)).value;
        c.weightx = (Double) setting("weightX", row, column);
        c.weighty = (Double) setting("weightY", row, column);
        c.insets = (Insets) setting("padding", row, column);
        super.addLayoutComponent(component, c);
        componentCount++;
        column += c.gridwidth;
        if (column >= columnCount) {
            column = 0;
            row++;
        }
    }

    /**
     * Once every component is removed, filling starts again at the first cell.
     */
    @Override
    public void removeLayoutComponent(Component component) {
        super.removeLayoutComponent(component);
        if (--componentCount == 0) {
            row = 0;
            column = 0;
        }
    }
}
