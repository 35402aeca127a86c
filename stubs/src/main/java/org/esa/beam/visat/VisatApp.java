package org.esa.beam.visat;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.AppContext;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import java.awt.GraphicsEnvironment;

/**
 * Stand-in for the desktop application under its older package, which is not rebuilt: it holds
 * the open products, the selected one, and a main window where there is a screen.
 */
public class VisatApp implements AppContext {

    private static VisatApp instance;

    private final ProductManager productManager = new ProductManager();
    private Product selectedProduct;
    private JFrame mainFrame;

    public static synchronized VisatApp getApp() {
        if (instance == null) {
            instance = new VisatApp();
        }
        return instance;
    }

    @Override
    public ProductManager getProductManager() {
        return productManager;
    }

    @Override
    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product product) {
        selectedProduct = product;
    }

    /**
     * The internal frames that show a raster; this host opens no image views.
     */
    public JInternalFrame[] findInternalFrames(RasterDataNode raster) {
        return new JInternalFrame[0];
    }

    @Override
    public synchronized JFrame getApplicationWindow() {
        if (mainFrame == null && !GraphicsEnvironment.isHeadless()) {
            mainFrame = new JFrame("Application");
        }
        return mainFrame;
    }
}
