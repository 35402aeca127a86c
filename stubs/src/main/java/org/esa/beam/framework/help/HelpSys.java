package org.esa.beam.framework.help;

import java.awt.Component;

/**
 * Stand-in for the desktop's help system, which is not rebuilt: there are no help pages, so
 * components are registered with nothing.
 */
public class HelpSys {

    public static void enableHelpOnButton(Component button, String helpId) {
    }

    public static void enableHelpKey(Component component, String helpId) {
    }
}
