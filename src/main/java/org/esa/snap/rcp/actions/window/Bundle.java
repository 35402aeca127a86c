/*
 * Supplies the localized labels for the window actions that open image, metadata, placemark and
 * quicklook views and create workspaces. Each method reads one key through NbBundle from this
 * package's bundle on each call. No state is kept, so calls can come in any order.
 */
package org.esa.snap.rcp.actions.window;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The new-workspace action uses four keys with CTL, LBL and VAL prefixes. Each is a separate
     * entry that must exist in the properties file, or NbBundle throws MissingResourceException.
     */
    static String CTL_NewWorkspaceActionMenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_NewWorkspaceActionMenuText");
    }

    static String CTL_NewWorkspaceActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_NewWorkspaceActionName");
    }

    static String CTL_OpenHSVImageViewAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenHSVImageViewAction_MenuText");
    }

    static String CTL_OpenHSVImageViewAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenHSVImageViewAction_ShortDescription");
    }

    static String CTL_OpenImageViewActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenImageViewActionName");
    }

    static String CTL_OpenMetadataViewAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenMetadataViewAction_MenuText");
    }

    static String CTL_OpenPlacemarkViewAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenPlacemarkViewAction_MenuText");
    }

    static String CTL_OpenQuicklookViewAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenQuicklookViewAction_MenuText");
    }


    /**
     * Menu text and short description are looked up separately, so each can be translated or
     * changed alone.
     */
    static String CTL_OpenRGBImageViewAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenRGBImageViewAction_MenuText");
    }

    static String CTL_OpenRGBImageViewAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenRGBImageViewAction_ShortDescription");
    }

    static String LBL_NewWorkspaceActionName() {
        return NbBundle.getMessage(Bundle.class, "LBL_NewWorkspaceActionName");
    }

    static String VAL_NewWorkspaceActionValue() {
        return NbBundle.getMessage(Bundle.class, "VAL_NewWorkspaceActionValue");
    }

    private void Bundle() {
    }
}
