/*
 * Returns the localized name and help identifier of the pin manager window, each looked up by a
 * fixed key through NbBundle in this package's resource bundle.
 */
package org.esa.snap.rcp.placemark.pin;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    static String CTL_PinManagerTopComponent_HelpId() {
        return NbBundle.getMessage(Bundle.class, "CTL_PinManagerTopComponent_HelpId");
    }
    static String CTL_PinManagerTopComponent_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_PinManagerTopComponent_Name");
    }
    private void Bundle() {
    }
}
