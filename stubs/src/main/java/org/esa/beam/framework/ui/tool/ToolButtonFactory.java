package org.esa.beam.framework.ui.tool;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import java.awt.Dimension;

/**
 * Stand-in for the desktop's tool button factory: small icon buttons.
 */
public class ToolButtonFactory {

    public static AbstractButton createButton(Icon icon, boolean toggle) {
        AbstractButton button = toggle ? new JToggleButton(icon) : new JButton(icon);
        button.setPreferredSize(new Dimension(28, 28));
        return button;
    }
}
