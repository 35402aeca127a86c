package org.esa.beam.framework.gpf;

import com.bc.ceres.core.ProgressMonitor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;

import org.esa.beam.framework.datamodel.RasterDataNode;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the framework's operator under its older package. Parameters and source products
 * are injected as for the newer operators; the first request for the target product initializes
 * the operator and computes, as one whole-scene tile stack, the target bands that hold no image
 * yet.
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
            computeTargetBands();
        }
        return targetProduct;
    }

    public Tile getSourceTile(RasterDataNode rasterDataNode, Rectangle region) throws OperatorException {
        org.esa.snap.core.datamodel.RasterDataNode node = (org.esa.snap.core.datamodel.RasterDataNode) rasterDataNode;
        return new Tile(node, node.getSourceImage().getData(region), region);
    }

    private void computeTargetBands() {
        org.esa.snap.core.gpf.Operator.computeTargetBands(targetProduct.getBands(), targetProduct,
                (band, raster) -> new Tile(band, raster, raster.getBounds()),
                (tiles, rectangle) -> computeTileStack(tiles, rectangle, ProgressMonitor.NULL));
    }

    public void setParameterDefaultValues() {
        org.esa.snap.core.gpf.Operator.inject(this, Collections.emptyMap(), Collections.emptyMap());
    }

    public void setParameter(String name, Object value) {
        org.esa.snap.core.gpf.Operator.inject(this, Collections.singletonMap(name, value), Collections.emptyMap(), false);
    }

    public void setSourceProduct(String name, Product product) {
        org.esa.snap.core.gpf.Operator.inject(this, Collections.emptyMap(), Collections.singletonMap(name, product), false);
    }

    /**
     * Initializes the operator again with its current parameters and computes the target bands
     * that hold no image yet.
     */
    public void update() {
        initialize();
        computeTargetBands();
    }

    public void setTargetProduct(Product targetProduct) {
        this.targetProduct = targetProduct;
    }
}
