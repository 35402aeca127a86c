/*
 * Fetches the spectrum view's localized name and help ID through NbBundle from the properties
 * bundle of this package.
 */
package org.esa.snap.rcp.spectrum;

class Bundle {

    static String CTL_SpectrumTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_SpectrumTopComponent_HelpId");
    }

    static String CTL_SpectrumTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_SpectrumTopComponent_Name");
    }

    private void Bundle() {
    }
}
