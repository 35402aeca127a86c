package org.esa.beam.framework.ui;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;

import java.awt.Window;

/**
 * Stand-in for the desktop's application context under its older package: the main window, the
 * open products and the selected one.
 */
public interface AppContext {

    /**
     * The application's main window; null where there is no screen.
     */
    Window getApplicationWindow();

    ProductManager getProductManager();

    Product getSelectedProduct();
}
