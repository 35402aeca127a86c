/*
 * Dialog that collects the operator's parameters through a DataModelerOpForm and runs the operator
 * to produce one target product. The form's model owns both the property set and its backing
 * parameter map. The dialog hands them to an OperatorParameterSupport and menu so parameters can
 * be saved and loaded. When the product is created, it passes the map and the chosen source
 * product to GPF. The show and hide methods bracket the form's product list, loading it before
 * display and releasing it afterwards.
 */
package org.esa.snap.datamodeler.op.ui;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.ValidationException;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.JOptionPane;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.ui.OperatorMenu;
import org.esa.beam.framework.gpf.ui.OperatorParameterSupport;
import org.esa.beam.framework.gpf.ui.ParameterUpdater;
import org.esa.beam.framework.gpf.ui.SingleTargetProductDialog;
import org.esa.beam.framework.gpf.ui.TargetProductSelector;
import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.util.StringUtils;

public class DataModelerOpDialog extends SingleTargetProductDialog {

    private final DataModelerOpForm form;
    private final String operatorName;

    protected DataModelerOpDialog(String operatorName, AppContext appContext, String title, String helpID) {
        super(appContext, title, helpID);
        getJDialog().getContentPane().setPreferredSize(new Dimension(500, 500));
        final TargetProductSelector selector = getTargetProductSelector();
        selector.getModel().setSaveToFileSelected(true);
        // The form later replaces this name with the selected source product's name plus "_PRED".
        selector.getModel().setProductName("_PRED");

        this.operatorName = operatorName;
        form = new DataModelerOpForm(selector, appContext, operatorName);

        // The form constructor above already throws IllegalArgumentException when no SPI has this
        // name, so this lookup finds one.
        final OperatorSpi operatorSpi = GPF.getDefaultInstance().getOperatorSpiRegistry().getOperatorSpi(this.operatorName);

        final DataModelerOpFormModel formModel = form.getFormModel();
        // Menu save requests copy property values into a map and load requests push a map into the
        // form, both through the updater below.
        final OperatorParameterSupport parameterSupport =
                new OperatorParameterSupport(operatorSpi.getOperatorDescriptor(), formModel.getPropertySet(),
                                             formModel.getParameterMap(), new DataModelerParameterUpdater());
        final OperatorMenu operatorMenu = new OperatorMenu(getJDialog(),
                                                           operatorSpi.getOperatorDescriptor(),
                                                           parameterSupport,
                                                           appContext, helpID);
        getJDialog().setJMenuBar(operatorMenu.createDefaultMenu());
    }

    @Override
    protected Product createTargetProduct() throws Exception {
        final DataModelerOpFormModel formModel = form.getFormModel();
        // The parameter map backs the form's property set, so it already holds the values edited
        // in the form.
        return GPF.createProduct(operatorName, formModel.getParameterMap(), formModel.getSourceProduct());
    }

    @Override
    protected boolean verifyUserInput() {
        // Only the target product name is checked; a null or empty name blocks the run with an
        // error dialog.
        final String productName = getTargetProductSelector().getModel().getProductName();
        if (StringUtils.isNullOrEmpty(productName)) {
            showErrorDialog("No name for the target product specified.");
            return false;
        }
        return true;
    }

    @Override
    public int show() {
        // The selector's products are loaded before the form becomes the dialog content.
        form.prepareShow();
        setContent(form);
        return super.show();
    }

    @Override
    public void hide() {
        // Releases the selector's products before the dialog closes.
        form.prepareHide();
        super.hide();
    }

    private class DataModelerParameterUpdater implements ParameterUpdater {

        @Override
        public void handleParameterSaveRequest(Map<String, Object> parameterMap) {
            form.updateParameterMap(parameterMap);
        }

        @Override
        public void handleParameterLoadRequest(Map<String, Object> parameterMap) throws
                                                                                 ValidationException,
                                                                                 ConversionException {
            // Any exception from the handler is caught and shown in a message box, so none of the
            // declared exceptions leave this method through this call.
            final DataModelerOpFormModelHandler formModelHandler = form.getDataModelerOpFormModelHandler();
            try {
                formModelHandler.updateModel(parameterMap);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getJDialog(), "<html>Parameters could not be loaded: <br/>" + e.getMessage());
            }
        }
    }
}
