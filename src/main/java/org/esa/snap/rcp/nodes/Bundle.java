/*
 * Resolves the localized labels used for the product node tree: the display names of the band,
 * coding, mask, metadata, quicklook, tie-point and vector data groups, and the grouping action's
 * name. Each accessor reads one fixed key through NbBundle from this package's resource bundle.
 * The two undo labels take the affected node's name as their single message argument.
 */
package org.esa.snap.rcp.nodes;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    static String CTL_GroupByNodeTypeActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_GroupByNodeTypeActionName");
    }
    static String LBL_BandGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_BandGroupName");
    }
    static String LBL_FlagCodingGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_FlagCodingGroupName");
    }
    static String LBL_IndexCodingGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_IndexCodingGroupName");
    }
    static String LBL_MaskGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_MaskGroupName");
    }
    static String LBL_MetadataGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_MetadataGroupName");
    }
    static String LBL_QuicklookGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_QuicklookGroupName");
    }
    static String LBL_TiePointGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_TiePointGroupName");
    }
    // The node name becomes the {0} argument of the stored text, so the deletion label shown for
    // undo names the node that was removed.
    static String LBL_UndoableProductNodeDeletionName(Object nodeName) {
        return NbBundle.getMessage(Bundle.class, "LBL_UndoableProductNodeDeletionName", nodeName);
    }
    // The node name fills the {0} placeholder, which gives each insertion step its own label for
    // undo.
    static String LBL_UndoableProductNodeInsertionName(Object nodeName) {
        return NbBundle.getMessage(Bundle.class, "LBL_UndoableProductNodeInsertionName", nodeName);
    }
    static String LBL_VectorDataGroupName() {
        return NbBundle.getMessage(Bundle.class, "LBL_VectorDataGroupName");
    }
    private void Bundle() {
    }
}
