package org.esa.snap.rcp.util;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

/**
 * Stand-in for the desktop's message dialogs. Where there is no screen the message is printed to
 * standard output instead.
 */
public class Dialogs {

    /**
     * The preferences key (for "don't show again") is not kept by this stand-in.
     */
    public static void showInformation(String title, String message, String preferencesKey) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": " + message);
        } else {
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
