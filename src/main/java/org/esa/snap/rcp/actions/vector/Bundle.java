/*
 * Gathers the localized texts for the vector data actions: creating nodes, importing from several
 * sources, and inserting and showing WKT geometry. Each static method resolves one fixed key
 * through NbBundle against the resource bundle of this package. It picks the variant for the
 * current locale and falls back to the default properties file. The methods share no state and
 * need no call order.
 */
package org.esa.snap.rcp.actions.vector;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Popup text and plain text are separate keys, so the context menu can word the create action
     * differently from the main menu.
     */
    static String CTL_CreateVectorDataNodeActionPopupText() {
        return NbBundle.getMessage(Bundle.class, "CTL_CreateVectorDataNodeActionPopupText");
    }

    static String CTL_CreateVectorDataNodeActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_CreateVectorDataNodeActionText");
    }

    /**
     * Each import action has Text and Help keys plus a Name or Description key. Adding an import
     * means adding the matching entries to the bundle properties, because a missing key throws
     * MissingResourceException when the method is called, not when the class loads.
     */
    static String CTL_ImportSeadasTrackActionHelp() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportSeadasTrackActionHelp");
    }

    static String CTL_ImportSeadasTrackActionName() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportSeadasTrackActionName");
    }

    static String CTL_ImportSeadasTrackActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportSeadasTrackActionText");
    }

    static String CTL_ImportVectorDataNodeFromCsvActionDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromCsvActionDescription");
    }

    static String CTL_ImportVectorDataNodeFromCsvActionHelp() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromCsvActionHelp");
    }

    static String CTL_ImportVectorDataNodeFromCsvActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromCsvActionText");
    }

    static String CTL_ImportVectorDataNodeFromMermaidActionDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromMermaidActionDescription");
    }

    static String CTL_ImportVectorDataNodeFromMermaidActionHelp() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromMermaidActionHelp");
    }

    static String CTL_ImportVectorDataNodeFromMermaidActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromMermaidActionText");
    }

    static String CTL_ImportVectorDataNodeFromShapefileActionDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromShapefileActionDescription");
    }

    static String CTL_ImportVectorDataNodeFromShapefileActionHelp() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromShapefileActionHelp");
    }

    static String CTL_ImportVectorDataNodeFromShapefileActionText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportVectorDataNodeFromShapefileActionText");
    }

    /**
     * The dialog title, menu text and short description are independent lookups. The strings are
     * returned verbatim, with no parameter substitution.
     */
    static String CTL_InsertWktGeometryAction_DialogTitle() {
        return NbBundle.getMessage(Bundle.class, "CTL_InsertWktGeometryAction_DialogTitle");
    }

    static String CTL_InsertWktGeometryAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_InsertWktGeometryAction_MenuText");
    }

    static String CTL_InsertWktGeometryAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_InsertWktGeometryAction_ShortDescription");
    }

    /**
     * Keys are case-sensitive, so Wkt here must match the properties entry letter for letter.
     */
    static String CTL_ShowGeometryWktAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowGeometryWktAction_MenuText");
    }

    static String CTL_ShowGeometryWktAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowGeometryWktAction_ShortDescription");
    }

    private void Bundle() {
    }
}
