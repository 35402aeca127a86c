/*
 * Resolves the localized texts for the band maths and uncertainty propagation actions and dialogs.
 * Each static accessor asks NbBundle for one fixed key from the resource bundle of this package,
 * which it finds through Bundle.class. The accessors keep no state, so they may be called in any
 * order. The ones that take an argument pass it on as the single message parameter.
 */
package org.esa.snap.rcp.bandmaths;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    // When the key has no entry in the bundle, NbBundle throws a MissingResourceException rather
    // than returning null, so a renamed key needs a matching properties entry.
    static String CTL_BandMathsAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsAction_MenuText");
    }
    static String CTL_BandMathsAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsAction_ShortDescription");
    }
    // The band name goes to NbBundle as the first format argument, so a {0} placeholder in the
    // stored text is replaced by its string form.
    static String CTL_BandMathsDialog_ErrBandCannotBeReferenced(Object bandName) {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsDialog_ErrBandCannotBeReferenced", bandName);
    }
    static String CTL_BandMathsDialog_ErrBandNotCreated() {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsDialog_ErrBandNotCreated");
    }
    static String CTL_BandMathsDialog_ErrExpressionNotValid() {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsDialog_ErrExpressionNotValid");
    }
    static String CTL_BandMathsDialog_LblExpression() {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsDialog_LblExpression");
    }
    static String CTL_BandMathsDialog_Title() {
        return NbBundle.getMessage(Bundle.class, "CTL_BandMathsDialog_Title");
    }
    // The offending character becomes the {0} argument; the stored text decides where it appears
    // in the message.
    static String CTL_PNNV_ExMsg_ContainedCharacter(Object character) {
        return NbBundle.getMessage(Bundle.class, "CTL_PNNV_ExMsg_ContainedCharacter", character);
    }
    static String CTL_PNNV_ExMsg_UniqueBandName() {
        return NbBundle.getMessage(Bundle.class, "CTL_PNNV_ExMsg_UniqueBandName");
    }
    static String CTL_PropagateUncertaintyAction_MenuText() {
        return NbBundle.getMessage(Bundle.class, "CTL_PropagateUncertaintyAction_MenuText");
    }
    static String CTL_PropagateUncertaintyAction_ShortDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_PropagateUncertaintyAction_ShortDescription");
    }
    static String CTL_PropagateUncertaintyDialog_Title() {
        return NbBundle.getMessage(Bundle.class, "CTL_PropagateUncertaintyDialog_Title");
    }
    private void Bundle() {
    }
}
