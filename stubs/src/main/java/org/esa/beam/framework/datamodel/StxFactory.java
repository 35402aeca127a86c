package org.esa.beam.framework.datamodel;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's statistics factory: statistics of a raster, within a region of
 * interest where one is given.
 */
public class StxFactory {

    private RenderedImage roiImage;

    public StxFactory withRoiImage(RenderedImage roiImage) {
        this.roiImage = roiImage;
        return this;
    }

    public Stx create(RasterDataNode raster, ProgressMonitor pm) {
        return new Stx((org.esa.snap.core.datamodel.RasterDataNode) raster, roiImage);
    }
}
