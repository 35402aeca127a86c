/*
 * Provides the localized labels for the tools actions, such as action text, dialog titles and
 * descriptions, menu and popup text, and tool tips. Every method is a stateless lookup of one
 * fixed key through NbBundle in this package's bundle. The string therefore depends only on the
 * key and the current locale.
 */
package org.esa.snap.rcp.actions.tools;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_AttachPixelGeoCodingActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_AttachPixelGeoCodingActionText");
    }

    static String CTL_AttachPixelGeoCodingDialogDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_AttachPixelGeoCodingDialogDescription");
    }

    static String CTL_AttachPixelGeoCodingDialogTitle() {
        return NbBundle.getMessage(Bundle.class, "CTL_AttachPixelGeoCodingDialogTitle");
    }

    /**
     * The clipboard action has separate keys for menu text and popup text, so each context can
     * show its own wording. Every key needs an entry in the properties file, or the call throws
     * MissingResourceException.
     */
    static String CTL_CopyPixelInfoToClipboardAction_DialogTitle() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopyPixelInfoToClipboardAction_DialogTitle");
    }

    static String CTL_CopyPixelInfoToClipboardAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopyPixelInfoToClipboardAction_MenuText");
    }

    static String CTL_CopyPixelInfoToClipboardAction_PopupText() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopyPixelInfoToClipboardAction_PopupText");
    }

    static String CTL_CopyPixelInfoToClipboardAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopyPixelInfoToClipboardAction_ShortDescription");
    }

    static String CTL_DetachPixelGeoCodingActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_DetachPixelGeoCodingActionText");
    }

    static String CTL_DetachPixelGeoCodingDialogTitle() {
        return NbBundle.getMessage(Bundle.class, "CTL_DetachPixelGeoCodingDialogTitle");
    }

    /**
     * Name and tool tip keys are read separately, so changing the entry for one leaves the other
     * untouched.
     */
    static String CTL_SyncImageCursorsActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_SyncImageCursorsActionName");
    }

    static String CTL_SyncImageCursorsActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_SyncImageCursorsActionToolTip");
    }

    static String CTL_SyncImageViewsActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_SyncImageViewsActionName");
    }

    static String CTL_SyncImageViewsActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_SyncImageViewsActionToolTip");
    }

    private void Bundle() {
    }
}
