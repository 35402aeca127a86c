/*
 * Static accessors return localized WorldWind view names and descriptions, each fetching one fixed
 * key through NbBundle from this package's resource bundle.
 */
package org.esa.snap.worldwind;

import org.openide.util.NbBundle;

class Bundle {

    private void Bundle() {
    }

    /**
     * A key absent from the bundle raises MissingResourceException only when its accessor is
     * called.
     */
    static String CTL_WorldWindAnalysisTopComponentDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_WorldWindAnalysisTopComponentDescription");
    }

    static String CTL_WorldWindAnalysisTopComponentName() {
        return NbBundle.getMessage(Bundle.class, "CTL_WorldWindAnalysisTopComponentName");
    }

    static String CTL_WorldWindTopComponentDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_WorldWindTopComponentDescription");
    }

    static String CTL_WorldWindTopComponentName() {
        return NbBundle.getMessage(Bundle.class, "CTL_WorldWindTopComponentName");
    }

}
