/*
 * Supplies localized text for the performance options category, its display name and search
 * keywords, by looking up fixed keys in this package's resource bundle.
 */
package org.esa.snap.smart.configurator.ui;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * @return the value {@code OptionsCategory_Name_Performance}
     */
    static String OptionsCategory_Name_Performance() {
        // The key is resolved at call time against the Bundle properties in this class's package.
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_Performance");
    }

    /**
     * @return the value {@code OptionsCategory_Keywords_Performance_Optim}
     */
    static String OptionsCategory_Keywords_Performance_Optim() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_Performance_Optim");
    }

    private void Bundle() {
    }
}
