/*
 * Supplies the display names and tool tips of the overlay layer actions as localized strings, one
 * static method per resource key. Each method looks its key up through NbBundle in the properties
 * bundle of this class's package, so the text follows the current locale. Nothing is held in
 * fields, and callers may use the methods in any order.
 */
package org.esa.snap.rcp.actions.layer.overlay;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can reach these strings.
 */
class Bundle {

    /**
     * Name and tool tip come in pairs for each layer. The key string must match the properties
     * entry exactly, because a missing key makes NbBundle throw MissingResourceException when the
     * method runs.
     */
    static String CTL_OverlayPinLayerActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayPinLayerActionName");
    }

    static String CTL_OverlayPinLayerActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayPinLayerActionToolTip");
    }

    static String CTL_OverlayGcpLayerActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayGcpLayerActionName");
    }

    static String CTL_OverlayGcpLayerActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayGcpLayerActionToolTip");
    }

    static String CTL_OverlayGeometryLayerActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayGeometryLayerActionName");
    }

    static String CTL_OverlayGeometryLayerActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayGeometryLayerActionToolTip");
    }

    static String CTL_OverlayNoDataLayerActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayNoDataLayerActionName");
    }

    static String CTL_OverlayNoDataLayerActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayNoDataLayerActionToolTip");
    }

    static String CTL_OverlayGraticuleLayerActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayGraticuleLayerActionName");
    }

    static String CTL_OverlayGraticuleLayerActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayGraticuleLayerActionToolTip");
    }

    static String CTL_OverlayWorldMapLayerActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayWorldMapLayerActionName");
    }

    static String CTL_OverlayWorldMapLayerActionToolTip() {
        return NbBundle.getMessage(Bundle.class, "CTL_OverlayWorldMapLayerActionToolTip");
    }

    private void Bundle() {
    }
}
