/*
 * Fetches the localized display name and search keywords for the WorldWind options panel, each by
 * one fixed key through NbBundle.
 */
package org.esa.snap.worldwind.preferences;

import org.openide.util.NbBundle;

class Bundle {

    private void Bundle() {
    }

    static String LBL_WorldWindOption_DisplayName() {
        return NbBundle.getMessage(Bundle.class, "LBL_WorldWindOption_DisplayName");
    }

    static String LBL_WorldWindOption_Keywords() {
        return NbBundle.getMessage(Bundle.class, "LBL_WorldWindOption_Keywords");
    }

}
