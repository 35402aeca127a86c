/*
 * Resolves the localized menu text and description of the filtered band action, along with the
 * labels, title and hint of the filter window. Each accessor passes one fixed key to NbBundle,
 * which searches the resource bundle of this package located through Bundle.class.
 */
package org.esa.snap.rcp.imgfilter;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    static String CTL_FilteredBandAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_FilteredBandAction_MenuText");
    }
    static String CTL_FilteredBandAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_FilteredBandAction_ShortDescription");
    }
    // None of the window texts take arguments, so any placeholder in their stored values is
    // returned unchanged.
    static String LBL_FilterWindow_Kernel() {
        return NbBundle.getMessage(Bundle.class, "LBL_FilterWindow_Kernel");
    }
    static String LBL_FilterWindow_Properties() {
        return NbBundle.getMessage(Bundle.class, "LBL_FilterWindow_Properties");
    }
    static String LBL_FilterWindow_Title() {
        return NbBundle.getMessage(Bundle.class, "LBL_FilterWindow_Title");
    }
    static String TXT_FilterWindow_Hint() {
        return NbBundle.getMessage(Bundle.class, "TXT_FilterWindow_Hint");
    }
    private void Bundle() {
    }
}
