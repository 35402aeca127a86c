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
 * number of columns row by row, in the order they are added.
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

    private final int columnCount;
    private final Map<String, Integer> colspans = new HashMap<>();
    private final Map<Integer, Anchor> columnAnchors = new HashMap<>();
    private Fill fill = Fill.NONE;
    private Anchor anchor = Anchor.WEST;
    private double weightX;
    private double weightY;
    private int padX;
    private int padY;
    private int row;
    private int column;

    public TableLayout(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setTablePadding(int padX, int padY) { this.padX = padX; this.padY = padY; }
    public void setTableFill(Fill fill) { this.fill = fill; }
    public void setTableAnchor(Anchor anchor) { this.anchor = anchor; }
    public void setTableWeightX(double weightX) { this.weightX = weightX; }
    public void setTableWeightY(double weightY) { this.weightY = weightY; }
    public void setColumnAnchor(int column, Anchor anchor) { columnAnchors.put(column, anchor); }

    public void setCellColspan(int row, int column, int colspan) {
        colspans.put(row + "," + column, colspan);
    }

    public Component createVerticalSpacer() {
        return new JPanel();
    }

    @Override
    public void addLayoutComponent(Component component, Object constraints) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.gridwidth = Math.min(colspans.getOrDefault(row + "," + column, 1), columnCount - column);
        c.fill = fill.value;
        c.anchor = columnAnchors.getOrDefault(column, anchor).value;
        c.weightx = weightX;
        c.weighty = weightY;
        c.insets = new Insets(padY, padX, padY, padX);
        super.addLayoutComponent(component, c);
        column += c.gridwidth;
        if (column >= columnCount) {
            column = 0;
            row++;
        }
    }
}
