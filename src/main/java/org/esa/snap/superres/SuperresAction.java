/*
 * Menu action that finds a product and opens the super-resolution dialog on it, returning the
 * dialog's target product or null when the dialog reports it was cancelled.
 */
package org.esa.snap.superres;

import java.awt.event.ActionEvent;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.rcp.actions.AbstractSnapAction;
import org.esa.snap.rcp.util.Dialogs;
import org.esa.snap.ui.AppContext;

/**
 * Action invoked for super resolution.
 */
public class SuperresAction extends AbstractSnapAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        Product product = SnapApp.getDefault().getSelectedProduct(SnapApp.SelectionSourceHint.AUTO);
        // When nothing is selected, it falls back to the first open product, so the dialog opens
        // whenever at least one product is loaded.
        if (product == null && SnapApp.getDefault().getProductManager().getProductCount() >= 1) {
            product = SnapApp.getDefault().getProductManager().getProduct(0);
        }
        // Reached only when no product is open at all.
        if (product == null) {
            Dialogs.showInformation("Input selection error", //$NON-NLS-1$
                    "Please select a Sentinel-2 data source", //$NON-NLS-1$
                    null);
            return;
        }
        superres(product);
    }

    public Product superres(Product product) {
        AppContext appContext = SnapApp.getDefault().getAppContext();
        final SuperresDialog superresDialog = new SuperresDialog(appContext, product, true);
        // The dialog can set cancelled while it is being constructed; in that case it is never
        // shown and the caller gets null.
        if(superresDialog.cancelled)
            return null;
        superresDialog.show();
        return superresDialog.getTargetProduct();
    }
}
