package org.esa.snap.rcp;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductManager;
import org.esa.snap.ui.AppContext;

import javax.swing.JFrame;
import java.awt.GraphicsEnvironment;

/**
 * Stand-in for the desktop application, which is not rebuilt: it holds the open products, the
 * selected one, and a main window where there is a screen.
 */
public class SnapApp {

    public enum SelectionSourceHint {
        VIEW, EXPLORER, AUTO
    }

    private static SnapApp instance;

    private final ProductManager productManager = new ProductManager();
    private Product selectedProduct;
    private JFrame mainFrame;

    public static synchronized SnapApp getDefault() {
        if (instance == null) {
            instance = new SnapApp();
        }
        return instance;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    /**
     * The selected product, which this stand-in keeps whatever the hint.
     */
    public Product getSelectedProduct(SelectionSourceHint hint) {
        return selectedProduct;
    }

    public void setSelectedProduct(Product product) {
        selectedProduct = product;
    }

    public AppContext getAppContext() {
        return this::getMainFrame;
    }

    public synchronized JFrame getMainFrame() {
        if (mainFrame == null && !GraphicsEnvironment.isHeadless()) {
            mainFrame = new JFrame("Application");
        }
        return mainFrame;
    }
}
