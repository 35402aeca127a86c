/*
 * Returns the localized names and help identifiers of the layer editor and layer manager windows.
 * Each value is looked up by a fixed key through NbBundle in this package's resource bundle.
 */
package org.esa.snap.rcp.layermanager;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    // The help identifier also comes from the resource bundle, so the properties entry decides
    // which help page is linked.
    static String CTL_LayerEditorTopComponent_HelpId() {
        return NbBundle.getMessage(Bundle.class, "CTL_LayerEditorTopComponent_HelpId");
    }
    static String CTL_LayerEditorTopComponent_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_LayerEditorTopComponent_Name");
    }
    static String CTL_LayerManagerTopComponent_HelpId() {
        return NbBundle.getMessage(Bundle.class, "CTL_LayerManagerTopComponent_HelpId");
    }
    static String CTL_LayerManagerTopComponent_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_LayerManagerTopComponent_Name");
    }
    private void Bundle() {
    }
}
