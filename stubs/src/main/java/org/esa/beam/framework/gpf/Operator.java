package org.esa.beam.framework.gpf;

import com.bc.ceres.core.ProgressMonitor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;

import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.snap.core.util.ImageUtils;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;
import java.util.LinkedHashMap;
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

    /**
     * Computes, as one whole-scene tile stack, the target bands that hold no image yet.
     */
    private void computeTargetBands() {
        Map<Band, Tile> tiles = new LinkedHashMap<>();
        Map<Band, WritableRaster> rasters = new LinkedHashMap<>();
        for (Band band : targetProduct.getBands()) {
            if (!band.isSourceImageSet()) {
                int w = band.getRasterWidth();
                int h = band.getRasterHeight();
                WritableRaster raster = ImageUtils.createFloatRaster(w, h, new float[w * h]);
                rasters.put(band, raster);
                tiles.put(band, new Tile(band, raster, new Rectangle(w, h)));
            }
        }
        if (!tiles.isEmpty()) {
            computeTileStack(tiles, new Rectangle(targetProduct.getSceneRasterSize()), ProgressMonitor.NULL);
            rasters.forEach((band, raster) -> band.setSourceImage(ImageUtils.createFloatImage(raster)));
        }
    }

    public void setTargetProduct(Product targetProduct) {
        this.targetProduct = targetProduct;
    }
}
