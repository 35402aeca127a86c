/*
 * Returns the localized descriptions of the open and Python command-line options, each looked up
 * by a fixed key through NbBundle in this package's resource bundle.
 */
package org.esa.snap.rcp.cli;

import org.openide.util.NbBundle;

// @formatter:off
/**
 * Lookup utility class for the resource bundle.
 */
// @formatter:on
@SuppressWarnings({"ALL", "WeakerAccess"})
class Bundle {

    static String TXT_OpenOption_Description() {
        return NbBundle.getMessage(Bundle.class, "TXT_OpenOption_Description");
    }
    static String TXT_PythonOption_Description() {
        return NbBundle.getMessage(Bundle.class, "TXT_PythonOption_Description");
    }
    private void Bundle() {
    }
}
