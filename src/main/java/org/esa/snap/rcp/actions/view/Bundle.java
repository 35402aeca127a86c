/*
 * Returns the localized text and tool tip of the status bar action, read by key from this
 * package's bundle.
 */
package org.esa.snap.rcp.actions.view;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_StatusbarAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_StatusbarAction_Text");
    }

    static String CTL_StatusbarAction_ToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_StatusbarAction_ToolTip");
    }

    private void Bundle() {
    }
}
