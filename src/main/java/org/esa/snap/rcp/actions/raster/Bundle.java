/*
 * Returns localized menu text, descriptions and a dialog title for the raster band actions, each
 * read by key from this package's resource bundle through NbBundle on every call.
 */
package org.esa.snap.rcp.actions.raster;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The text comes back as stored, with no placeholder formatting, because this getMessage form
     * takes no arguments to substitute.
     */
    static String CTL_ConvertComputedBandIntoBandAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ConvertComputedBandIntoBandAction_MenuText");
    }

    static String CTL_ConvertComputedBandIntoBandAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ConvertComputedBandIntoBandAction_ShortDescription");
    }

    static String CTL_CreateGeoCodingDisplacementBandsActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_CreateGeoCodingDisplacementBandsActionText");
    }

    static String CTL_CreateGeoCodingDisplacementBandsDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_CreateGeoCodingDisplacementBandsDescription");
    }

    static String CTL_CreateGeoCodingDisplacementBandsDialogTitle() {
        return NbBundle.getMessage(Bundle.class, "CTL_CreateGeoCodingDisplacementBandsDialogTitle");
    }

    private void Bundle() {
    }
}
