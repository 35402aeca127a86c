package org.esa.snap.core.datamodel;

import javax.media.jai.Histogram;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's raster statistics: minimum, maximum and a 512-bin histogram of a
 * raster's geophysical values, no-data and NaN pixels and those outside a region of interest
 * left out.
 */
public class Stx {

    private double minimum = Double.NaN;
    private double maximum = Double.NaN;
    private final Histogram histogram;

    public Stx(RasterDataNode raster) {
        this(raster, null);
    }

    /**
     * Statistics of the pixels where the region-of-interest image is not 0 (all pixels without one).
     */
    public Stx(RasterDataNode raster, RenderedImage roiImage) {
        Raster data = raster.getSourceImage().getData();
        Raster roi = roiImage != null ? roiImage.getData() : null;
        double[] samples = new double[raster.getRasterWidth() * raster.getRasterHeight()];
        for (int y = 0; y < raster.getRasterHeight(); y++) {
            for (int x = 0; x < raster.getRasterWidth(); x++) {
                double raw = data.getSampleDouble(x, y, 0);
                boolean skipped = raster.isNoDataValueUsed() && raw == raster.getNoDataValue() || roi != null && roi.getSample(x, y, 0) == 0;
                double value = skipped ? Double.NaN : raster.scale(raw);
                samples[y * raster.getRasterWidth() + x] = value;
                if (!Double.isNaN(value)) {
                    minimum = Double.isNaN(minimum) ? value : Math.min(minimum, value);
                    maximum = Double.isNaN(maximum) ? value : Math.max(maximum, value);
                }
            }
        }
        histogram = new Histogram(512, minimum, maximum, samples);
    }

    public double getMinimum() { return minimum; }
    public double getMaximum() { return maximum; }
    public Histogram getHistogram() { return histogram; }
}
