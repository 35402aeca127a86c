package com.bc.ceres.swing.selection;

/**
 * Stand-in for the framework's selection change listener.
 */
public interface SelectionChangeListener {

    void selectionChanged(SelectionChangeEvent event);

    void selectionContextChanged(SelectionChangeEvent event);
}
