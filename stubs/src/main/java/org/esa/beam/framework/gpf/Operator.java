package org.esa.beam.framework.gpf;

import com.bc.ceres.core.ProgressMonitor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;

import java.awt.Rectangle;
import java.util.Map;

/**
 * Stand-in for the framework's operator under its older package. Parameters and source products
 * are injected as for the newer operators; the first request for the target product initializes
 * the operator, whose target bands carry their own images.
 */
public abstract class Operator {

    private Product targetProduct;
    private boolean initialized;

    public abstract void initialize() throws OperatorException;

    public void computeTileStack(Map<Band, Tile> targetTiles, Rectangle targetRectangle, ProgressMonitor pm)
            throws OperatorException {
        throw new OperatorException("Operator " + getClass().getSimpleName() + " computes no tiles.");
    }

    public final Product getTargetProduct() throws OperatorException {
        if (!initialized) {
            initialized = true;
            initialize();
        }
        return targetProduct;
    }

    public void setTargetProduct(Product targetProduct) {
        this.targetProduct = targetProduct;
    }
}
