/*
 * Fetches the add-land-cover action's menu text and short description by key from this package's
 * NetBeans resource bundle.
 */
package org.esa.snap.landcover.rcp;

class Bundle {

    static String CTL_AddLandCoverAction_MenuText() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_AddLandCoverAction_MenuText");
    }

    static String CTL_AddLandCoverAction_ShortDescription() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_AddLandCoverAction_ShortDescription");
    }

    /**
     * Private so the static-only holder is never instantiated.
     */
    private Bundle() {
    }
}
