/*
 * Resolves the quicklook tool view's localized name and description through NbBundle from this
 * package's properties bundle.
 */
package org.esa.snap.rcp.quicklooks;

class Bundle {

    static String CTL_QuicklookToolView_Description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_QuicklookToolView_Description");
    }

    static String CTL_QuicklookToolView_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_QuicklookToolView_Name");
    }

    private void Bundle() {
    }
}
