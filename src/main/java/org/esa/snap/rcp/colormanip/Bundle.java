/*
 * Supplies the localized title prefix and component names for the colour manipulation and
 * uncertainty visualisation windows. Each value is read through NbBundle from this package's
 * resource bundle, located with Bundle.class. The accessors take no arguments and keep no state.
 */
package org.esa.snap.rcp.colormanip;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    // Each key string must match an entry in the properties file exactly, since NbBundle throws an
    // exception for a missing key.
    static String CTL_ColorManipulationForm_TitlePrefix() {
        return NbBundle.getMessage(Bundle.class, "CTL_ColorManipulationForm_TitlePrefix");
    }
    static String CTL_ColorManipulationTopComponent_ComponentName() {
        return NbBundle.getMessage(Bundle.class, "CTL_ColorManipulationTopComponent_ComponentName");
    }
    static String CTL_ColorManipulationTopComponent_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_ColorManipulationTopComponent_Name");
    }
    static String CTL_UncertaintyVisualisationTopComponent_ComponentName() {
        return NbBundle.getMessage(Bundle.class, "CTL_UncertaintyVisualisationTopComponent_ComponentName");
    }
    static String CTL_UncertaintyVisualisationTopComponent_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_UncertaintyVisualisationTopComponent_Name");
    }
    private void Bundle() {
    }
}
