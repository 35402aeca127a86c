/*
 * Returns the localized name and tool tip of the context search action, each read by a fixed key
 * through NbBundle from this package's resource bundle.
 */
package org.esa.snap.rcp.ctxhelp;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    static String CTL_ContextSearchAction_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_ContextSearchAction_Name");
    }
    static String CTL_ContextSearchAction_ToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_ContextSearchAction_ToolTip");
    }
    private void Bundle() {
    }
}
