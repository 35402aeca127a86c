package org.esa.beam.framework.ui;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Window;
import java.net.URL;

/**
 * Stand-in for the desktop's UI utilities.
 */
public class UIUtils {

    /**
     * The icon at a class-path resource, null where there is none.
     */
    public static ImageIcon loadImageIcon(String resourcePath) {
        URL url = UIUtils.class.getResource(resourcePath.startsWith("/") ? resourcePath : "/" + resourcePath);
        return url != null ? new ImageIcon(url) : null;
    }

    public static Window getRootWindow(Component component) {
        return SwingUtilities.getWindowAncestor(component);
    }
}
