package org.esa.snap.core.datamodel;

/**
 * Stand-in for the framework's tie-point grid: a coarse float raster of a product.
 */
public class TiePointGrid extends RasterDataNode {

    public TiePointGrid(String name, int width, int height) {
        super(name, ProductData.TYPE_FLOAT32, width, height);
    }
}
