/*
 * Supplies the localized title, menu text and description of the mask area computation action,
 * plus the name and help identifier of the mask manager window. Each comes from one fixed key that
 * NbBundle looks up in this package's resource bundle.
 */
package org.esa.snap.rcp.mask;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    // A key missing from the properties file makes NbBundle throw rather than return null.
    static String CTL_ComputeMaskAreaAction_DialogTitle() {
        return NbBundle.getMessage(Bundle.class, "CTL_ComputeMaskAreaAction_DialogTitle");
    }
    static String CTL_ComputeMaskAreaAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ComputeMaskAreaAction_MenuText");
    }
    static String CTL_ComputeMaskAreaAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ComputeMaskAreaAction_ShortDescription");
    }
    static String CTL_MaskManagerTopComponent_HelpId() {
        return NbBundle.getMessage(Bundle.class, "CTL_MaskManagerTopComponent_HelpId");
    }
    static String CTL_MaskManagerTopComponent_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_MaskManagerTopComponent_Name");
    }
    private void Bundle() {
    }
}
