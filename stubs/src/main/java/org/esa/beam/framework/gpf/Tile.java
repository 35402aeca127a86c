package org.esa.beam.framework.gpf;

import java.awt.Rectangle;
import java.awt.image.Raster;

/**
 * Stand-in for the framework's tile under its older package.
 */
public class Tile extends org.esa.snap.core.gpf.Tile {

    Tile(org.esa.snap.core.datamodel.RasterDataNode node, Raster raster, Rectangle rectangle) {
        super(node, raster, rectangle);
    }
}
