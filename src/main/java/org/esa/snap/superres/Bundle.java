/*
 * Supplies localized texts for the super-resolution action. Each static method looks up one fixed
 * key in the NetBeans resource bundle that sits beside this class.
 */
package org.esa.snap.superres;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_SuperresAction_Help() {
        return NbBundle.getMessage(Bundle.class, "CTL_SuperresAction_Help");
    }

    static String CTL_SuperresAction_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_SuperresAction_Name");
    }

    static String CTL_SuperresAction_Description() {
        return NbBundle.getMessage(Bundle.class, "CTL_SuperresAction_Description");
    }

    static String CTL_SuperresAction_OpName() {
        return NbBundle.getMessage(Bundle.class, "CTL_SuperresAction_OpName");
    }

    /**
     * The private constructor stops instances being made, since every member is static.
     */
    private Bundle() {
    }
}
