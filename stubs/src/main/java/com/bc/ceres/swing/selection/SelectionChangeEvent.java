package com.bc.ceres.swing.selection;

import java.util.EventObject;

/**
 * Stand-in for the framework's selection change event.
 */
public class SelectionChangeEvent extends EventObject {

    public SelectionChangeEvent(Object source) {
        super(source);
    }
}
