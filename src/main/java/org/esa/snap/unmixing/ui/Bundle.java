/*
 * Supplies the spectral unmixing action's display text, read from this package's NetBeans message
 * bundle.
 */
package org.esa.snap.unmixing.ui;

import org.openide.util.NbBundle;

@SuppressWarnings("unused")
class Bundle {

    static String CTL_SpectralUnmixingAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_SpectralUnmixingAction_Text");
    }

    private Bundle() {
    }
}
