/*
 * Supplies localized display names and messages for the tiling actions, each static method
 * fetching one fixed key from the package's resource bundle.
 */
package org.esa.snap.netbeans.tile;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_TileEvenlyActionName() {
        // NbBundle resolves the key against the Bundle properties of this class's package, so a
        // renamed or missing key fails at lookup time.
        return NbBundle.getMessage(Bundle.class, "CTL_TileEvenlyActionName");
    }

    static String CTL_TileHorizontallyActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_TileHorizontallyActionName");
    }

    static String CTL_TileSingleActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_TileSingleActionName");
    }

    static String MSG_TileableImplNothingToDo() {
        return NbBundle.getMessage(Bundle.class, "MSG_TileableImplNothingToDo");
    }

    static String CTL_TileVerticallyActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_TileVerticallyActionName");
    }

    static String MSG_TileableImplNotComplete() {
        return NbBundle.getMessage(Bundle.class, "MSG_TileableImplNotComplete");
    }

    /**
     * A private constructor keeps this holder of static lookups from being instantiated.
     */
    private Bundle() {
    }
}
