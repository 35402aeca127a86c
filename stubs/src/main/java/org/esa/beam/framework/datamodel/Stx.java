package org.esa.beam.framework.datamodel;

import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's raster statistics under its older package.
 */
public class Stx extends org.esa.snap.core.datamodel.Stx {

    Stx(org.esa.snap.core.datamodel.RasterDataNode raster, RenderedImage roiImage) {
        super(raster, roiImage);
    }
}
