package org.esa.beam.util;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;

/**
 * Stand-in for the framework's image utilities under their older package.
 */
public class ImageUtils extends org.esa.snap.core.util.ImageUtils {

    /**
     * The primitive array behind a data buffer's first bank.
     */
    public static Object getPrimitiveArray(DataBuffer dataBuffer) {
        if (dataBuffer instanceof DataBufferByte) return ((DataBufferByte) dataBuffer).getData();
        if (dataBuffer instanceof DataBufferShort) return ((DataBufferShort) dataBuffer).getData();
        if (dataBuffer instanceof DataBufferUShort) return ((DataBufferUShort) dataBuffer).getData();
        if (dataBuffer instanceof DataBufferInt) return ((DataBufferInt) dataBuffer).getData();
        if (dataBuffer instanceof DataBufferFloat) return ((DataBufferFloat) dataBuffer).getData();
        return ((DataBufferDouble) dataBuffer).getData();
    }
}
