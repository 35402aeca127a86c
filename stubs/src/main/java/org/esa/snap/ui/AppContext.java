package org.esa.snap.ui;

import java.awt.Window;

/**
 * Stand-in for the desktop's application context, as far as dialogs use it: their parent window.
 */
public interface AppContext {

    /**
     * The application's main window; null where there is no screen.
     */
    Window getApplicationWindow();
}
