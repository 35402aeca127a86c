/*
 * Menu action that opens the operator dialog, building it on first use and showing that same
 * instance afterwards.
 */
package org.esa.snap.datamodeler.op.ui;

import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.actions.AbstractVisatAction;

public class DataModelerOpAction extends AbstractVisatAction {

    private static final String version = "1.0";
    private DataModelerOpDialog dialog;

    @Override
    public void actionPerformed(final CommandEvent event) {
        if (dialog == null) {
            dialog = new DataModelerOpDialog("Data.Modeler.Op",
                                             getAppContext(),
                                             "Data Model Application Operator - v" + version,
                                             getHelpId());
        }
        dialog.show();
    }

    @Override
    public boolean isEnabled() {
        // Enabled only while an operator SPI with the alias "Data.Modeler.Op" is registered, the
        // name the dialog also uses.
        return GPF.getDefaultInstance().getOperatorSpiRegistry().getOperatorSpi("Data.Modeler.Op") != null;
    }
}
