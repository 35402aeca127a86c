/*
 * Supplies the display text and descriptions for this package's raster actions. Each static method
 * fetches one localized string through NbBundle, using a key identical to its own name, and the
 * class holds no state.
 */
package org.esa.snap.raster.rcp.actions;

import org.openide.util.NbBundle;

/**
 * Turns off every PMD rule for the whole class, so the upper-case method names are not reported.
 */
@SuppressWarnings("PMD")
class Bundle {
    /**
     * NbBundle looks up the key in the Bundle properties of this class's package for the current
     * locale, and throws MissingResourceException if the key is absent.
     */
    static String CTL_AmplitudeToIntensityAction_Description() {
        return NbBundle.getMessage(Bundle.class, "CTL_AmplitudeToIntensityAction_Description");
    }

    static String CTL_AmplitudeToIntensityAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_AmplitudeToIntensityAction_Text");
    }

    static String CTL_ComplexToPhaseAction_Description() {
        return NbBundle.getMessage(Bundle.class, "CTL_ComplexToPhaseAction_Description");
    }

    static String CTL_ComplexToPhaseAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_ComplexToPhaseAction_Text");
    }

    static String CTL_LinearTodBAction_Description() {
        return NbBundle.getMessage(Bundle.class, "CTL_LinearTodBAction_Description");
    }

    static String CTL_LinearTodBAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_LinearTodBAction_Text");
    }

    static String CTL_ReplaceMetadataAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_ReplaceMetadataAction_Text");
    }

    /**
     * The metadata search actions use MenuText and ShortDescription keys rather than Text and
     * Description.
     */
    static String CTL_SearchMetadataAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_SearchMetadataAction_MenuText");
    }

    static String CTL_SearchMetadataAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_SearchMetadataAction_ShortDescription");
    }

    static String CTL_SearchMetadataValueAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_SearchMetadataValueAction_MenuText");
    }

    static String CTL_SearchMetadataValueAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_SearchMetadataValueAction_ShortDescription");
    }

    private void Bundle() {
    }
}
