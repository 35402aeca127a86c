package org.esa.beam.framework.gpf.ui;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.snap.core.gpf.main.GPT;

import javax.swing.JOptionPane;
import java.io.File;

/**
 * Stand-in for the framework's dialog of an operator with one target product: Run checks the
 * input, creates the target product, opens it in the application and, when chosen, writes it as a
 * TIFF (one page per band).
 */
public abstract class SingleTargetProductDialog extends ModalDialog {

    private final AppContext appContext;
    private final TargetProductSelector targetProductSelector = new TargetProductSelector();

    protected SingleTargetProductDialog(AppContext appContext, String title, String helpID) {
        super(appContext.getApplicationWindow(), title, ID_OK_CANCEL, helpID);
        this.appContext = appContext;
    }

    @Override
    protected String getOkButtonText() {
        return "Run";
    }

    public TargetProductSelector getTargetProductSelector() {
        return targetProductSelector;
    }

    protected abstract Product createTargetProduct() throws Exception;

    protected boolean verifyUserInput() {
        return true;
    }

    @Override
    protected void onOK() {
        if (!verifyUserInput()) {
            return;
        }
        try {
            Product targetProduct = createTargetProduct();
            // The product is always added to the application here, whatever the
            // open-in-application box shows, whereas the framework's dialog adds it only when that
            // option is selected.
            appContext.getProductManager().addProduct(targetProduct);
            String message = "Created " + targetProductSelector.getModel().getProductName();
            if (targetProductSelector.getModel().isSaveToFileSelected()) {
                File file = targetProductSelector.getModel().getProductFile();
                GPT.writeProduct(targetProduct, file);
                message = "Written: " + file;
            }
            System.out.println(message);
            JOptionPane.showMessageDialog(getJDialog(), message);
            hide();
        } catch (Exception e) {
            showErrorDialog(e.getMessage());
        }
    }
}
