/*
 * Fetches the pixel extraction action's localized label text from this package's NetBeans message
 * bundle by key.
 */
package org.esa.snap.pixex.visat;

import org.openide.util.NbBundle;

@SuppressWarnings({"SameReturnValue", "unused"})
class Bundle {
    static String CTL_PixelExtractionAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_PixelExtractionAction_Text");
    }

    private void Bundle() {}
}
