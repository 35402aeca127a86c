/*
 * Tool window whose control is built by creating a fresh FormModelController and a DataModelerForm
 * bound to it, then returning the form's lazily built content panel.
 */
package org.esa.snap.glass.toolview;

import javax.swing.JComponent;

import org.esa.beam.framework.ui.application.support.AbstractToolView;

public class DataModelerToolView extends AbstractToolView {

    public static final String ID = DataModelerToolView.class.getName();

    private FormModelController formModelController;

    @Override
    protected JComponent createControl() {
        formModelController = new FormModelController();
        DataModelerForm dataModelerForm = new DataModelerForm(this, formModelController);
        return dataModelerForm.getContentPanel();
    }
}
