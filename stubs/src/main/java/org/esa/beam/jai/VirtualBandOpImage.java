package org.esa.beam.jai;

import org.esa.beam.framework.datamodel.Product;

import java.awt.image.Raster;

/**
 * Stand-in for the framework's virtual band image under its older package.
 */
public class VirtualBandOpImage extends org.esa.snap.core.image.VirtualBandOpImage {

    private VirtualBandOpImage(Raster raster) {
        super(raster);
    }

    /**
     * A mask image of the expression: 255 where it is true, 0 elsewhere.
     */
    public static VirtualBandOpImage createMask(String expression, Product product, ResolutionLevel level) {
        return new VirtualBandOpImage(builder(expression, product).mask(true).level(level).create().getRaster());
    }
}
