/*
 * Provides localized menu text and short descriptions for the open, save, save-as and close
 * session actions. Each method fetches its key from this package's properties bundle with
 * NbBundle.getMessage.
 */
package org.esa.snap.rcp.session;

class Bundle {

    /**
     * Every action here has both a MenuText and a ShortDescription key. A missing key makes
     * getMessage throw MissingResourceException when the method is called.
     */
    static String CTL_CloseSessionAction_MenuText() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_CloseSessionAction_MenuText");
    }

    static String CTL_CloseSessionAction_ShortDescription() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_CloseSessionAction_ShortDescription");
    }

    static String CTL_OpenSessionAction_MenuText() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_OpenSessionAction_MenuText");
    }

    static String CTL_OpenSessionAction_ShortDescription() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_OpenSessionAction_ShortDescription");
    }

    static String CTL_SaveSessionAction_MenuText() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_SaveSessionAction_MenuText");
    }

    static String CTL_SaveSessionAction_ShortDescription() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_SaveSessionAction_ShortDescription");
    }

    /**
     * The save-as keys are distinct from the plain save keys, so the two actions can carry
     * different labels.
     */
    static String CTL_SaveSessionAsAction_MenuText() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_SaveSessionAsAction_MenuText");
    }

    static String CTL_SaveSessionAsAction_ShortDescription() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_SaveSessionAsAction_ShortDescription");
    }

    private void Bundle() {
    }
}
