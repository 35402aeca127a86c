package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the imaging library's operation node: here the computed result image itself.
 */
public class RenderedOp extends BufferedImage {

    RenderedOp(BufferedImage result) {
        super(result.getColorModel(), (WritableRaster) result.getRaster(), false, null);
    }
}
