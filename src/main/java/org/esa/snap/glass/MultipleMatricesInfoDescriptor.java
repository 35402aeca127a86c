/*
 * Keeps one matrix per training area with shared row and column names, and shows each matrix as
 * its own tab, built with the table builder of MultipleArraysDescriptor.
 */
package org.esa.snap.glass;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * One matrix per training area (e.g. covariances), shown as one table per tab.
 */
public class MultipleMatricesInfoDescriptor extends ModelInfoDescriptor {

    private final Object[][][] matrices;
    private final String[] matrixNames;
    private final String[] rowNames;
    private final String[] columnNames;

    public MultipleMatricesInfoDescriptor(String name, Object[][][] matrices, String[] matrixNames,
                                          String[] rowNames, String[] columnNames) {
        super(name);
        this.matrices = matrices;
        this.matrixNames = matrixNames;
        this.rowNames = rowNames;
        this.columnNames = columnNames;
    }

    @Override
    public JComponent getComponent() {
        JTabbedPane tabs = new JTabbedPane();
        // matrixNames runs parallel to matrices and gives the tab titles. A new tabbed pane is
        // built on every call, so each caller gets its own component.
        for (int i = 0; i < matrices.length; i++) {
            tabs.addTab(matrixNames[i], MultipleArraysDescriptor.createTable(matrices[i], rowNames, columnNames));
        }
        return tabs;
    }
}
