/*
 * Supplies the localized names and descriptions of the action context monitor and tile cache
 * monitor windows. Each accessor reads one fixed key through NbBundle from this package's resource
 * bundle. The accessors hold no state.
 */
package org.esa.snap.rcp.developer;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    // A key with no entry in the bundle makes NbBundle throw instead of returning a fallback text.
    static String CTL_ActionContextMonitorTopComponentDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ActionContextMonitorTopComponentDescription");
    }
    static String CTL_ActionContextMonitorTopComponentName() {
        return NbBundle.getMessage(Bundle.class, "CTL_ActionContextMonitorTopComponentName");
    }
    static String CTL_TileCacheMonitorTopComponentDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_TileCacheMonitorTopComponentDescription");
    }
    static String CTL_TileCacheMonitorTopComponentName() {
        return NbBundle.getMessage(Bundle.class, "CTL_TileCacheMonitorTopComponentName");
    }
    private void Bundle() {
    }
}
