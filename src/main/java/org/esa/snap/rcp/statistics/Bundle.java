/*
 * Localizes the names and help IDs of the density, geo-coding, histogram, information, profile,
 * scatter and statistics views. Each accessor looks up its key with NbBundle.getMessage in this
 * package's Bundle properties, so the text changes per locale without code changes.
 */
package org.esa.snap.rcp.statistics;

class Bundle {

    /**
     * Help IDs are looked up the same way as names, so a help ID can be changed in the properties
     * file without recompiling. A missing key throws MissingResourceException.
     */
    static String CTL_DensityPlotTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_DensityPlotTopComponent_HelpId");
    }

    static String CTL_DensityPlotTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_DensityPlotTopComponent_Name");
    }

    static String CTL_GeoCodingTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_GeoCodingTopComponent_HelpId");
    }

    static String CTL_GeoCodingTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_GeoCodingTopComponent_Name");
    }

    static String CTL_HistogramPlotTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_HistogramPlotTopComponent_HelpId");
    }

    static String CTL_HistogramPlotTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_HistogramPlotTopComponent_Name");
    }

    /**
     * The accessors come in HelpId and Name pairs for each view, sorted alphabetically by key.
     */
    static String CTL_InformationTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_InformationTopComponent_HelpId");
    }

    static String CTL_InformationTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_InformationTopComponent_Name");
    }

    static String CTL_ProfilePlotTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ProfilePlotTopComponent_HelpId");
    }

    static String CTL_ProfilePlotTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ProfilePlotTopComponent_Name");
    }

    static String CTL_ScatterPlotTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ScatterPlotTopComponent_HelpId");
    }

    static String CTL_ScatterPlotTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ScatterPlotTopComponent_Name");
    }

    static String CTL_StatisticsTopComponent_HelpId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_StatisticsTopComponent_HelpId");
    }

    /**
     * The key string passed must equal the key in the properties file. Renaming one without the
     * other breaks the lookup at run time, not at compile time.
     */
    static String CTL_StatisticsTopComponent_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_StatisticsTopComponent_Name");
    }

    private void Bundle() {
    }
}
