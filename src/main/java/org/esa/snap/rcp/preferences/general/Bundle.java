/*
 * Supplies localized display names and search keywords for the general options pages. There is one
 * static accessor per key, and each resolves its key at call time through NetBeans' NbBundle
 * against this package's properties bundle. Callers in the package use these accessors instead of
 * literal strings, so a translation can replace the text without any code change.
 */
package org.esa.snap.rcp.preferences.general;

class Bundle {

    /**
     * NbBundle.getMessage picks the most specific locale variant of the package's Bundle
     * properties and throws MissingResourceException when the key is absent, so each key string
     * here must exist in that file.
     */
    static String AdvancedOption_DisplayName_UiBehavior() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_UiBehavior");
    }

    static String AdvancedOption_Keywords_UiBehavior() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_UiBehavior");
    }

    static String OptionsCategory_Keywords_Category_General() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_Category_General");
    }

    /**
     * This key is separate from OptionsCategory_Keywords_Category_General, so the two keyword
     * lists are kept independently in the properties file.
     */
    static String OptionsCategory_Keywords_General() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_General");
    }

    static String OptionsCategory_Name_General() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_General");
    }

    static String Options_DisplayName_LayerGeneral() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_DisplayName_LayerGeneral");
    }

    static String Options_DisplayName_LayerMask() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_DisplayName_LayerMask");
    }

    static String Options_DisplayName_QuicklookOptions() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_DisplayName_QuicklookOptions");
    }

    static String Options_DisplayName_RGB() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_DisplayName_RGB");
    }

    /**
     * Each Options display name here has a Keywords accessor with the same suffix further down.
     */
    static String Options_DisplayName_WriteOptions() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_DisplayName_WriteOptions");
    }

    static String Options_Keywords_LayerGeneral() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_Keywords_LayerGeneral");
    }

    static String Options_Keywords_LayerMask() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_Keywords_LayerMask");
    }

    static String Options_Keywords_QuicklookOptions() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_Keywords_QuicklookOptions");
    }

    static String Options_Keywords_RGB() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_Keywords_RGB");
    }

    static String Options_Keywords_WriteOptions() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Options_Keywords_WriteOptions");
    }

    /**
     * The GeoLocationController strings use a TXT_ prefix and a singular Keyword suffix, so their
     * keys do not follow the Options_ naming pattern above.
     */
    static String TXT_GeoLocationController_DisplayName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TXT_GeoLocationController_DisplayName");
    }

    static String TXT_GeoLocationController_Keyword() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TXT_GeoLocationController_Keyword");
    }

    private void Bundle() {
    }
}
