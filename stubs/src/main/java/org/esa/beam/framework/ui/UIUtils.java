package org.esa.beam.framework.ui;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Window;

/**
 * Stand-in for the desktop's UI utilities.
 */
public class UIUtils {

    public static Window getRootWindow(Component component) {
        return SwingUtilities.getWindowAncestor(component);
    }
}
