/*
 * Supplies the binning operator action's localized description and text, each fetched by key
 * through NbBundle from resources looked up relative to this class.
 */
package org.esa.snap.binning.operator.ui;

import org.openide.util.NbBundle;

//CHECKSTYLE:OFF
@SuppressWarnings("UnusedDeclaration")
class Bundle {
    /**
     * Each lookup key is a literal copy of the method name, so renaming a method does not change
     * the key it reads.
     */
    static String CTL_BinningOperatorAction_Description() {
        return NbBundle.getMessage(Bundle.class, "CTL_BinningOperatorAction_Description");
    }

    static String CTL_BinningOperatorAction_Text() {
        return NbBundle.getMessage(Bundle.class, "CTL_BinningOperatorAction_Text");
    }


    private void Bundle() {
    }
}
