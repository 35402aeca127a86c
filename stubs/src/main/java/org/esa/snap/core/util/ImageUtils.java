package org.esa.snap.core.util;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the framework's image utilities: the stand-ins hold every raster as a one-band
 * float image in memory.
 */
public class ImageUtils {

    public static WritableRaster createFloatRaster(int width, int height, float[] data) {
        return Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_FLOAT, width, height, 1),
                                           new DataBufferFloat(data, width * height), new Point(0, 0));
    }

    public static BufferedImage createFloatImage(WritableRaster raster) {
        ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
                                                                 false, false, Transparency.OPAQUE,
                                                                 DataBuffer.TYPE_FLOAT);
        return new BufferedImage(colorModel, raster, false, null);
    }

    public static BufferedImage createFloatImage(int width, int height, float[] data) {
        return createFloatImage(createFloatRaster(width, height, data));
    }
}
