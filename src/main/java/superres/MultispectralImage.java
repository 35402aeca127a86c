/*
 * Holds a multi-band image of doubles in one direct, native-order buffer, laid out band after band
 * and row after row within each band, read and written through set and get.
 */
package superres;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

/**
 * Plain multi-spectral image class.
 * The image stores the data in a DoubleBuffer, whose backing ByteBuffer
 * has been allocated as a direct buffer, with native byte order.
 */
public class MultispectralImage {
    public int width;               // width of the image in pixels
    public int height;              // height of the image in pixels
    public int number_of_bands;     // number of bands
    public DoubleBuffer data;       // image data, stored band after band
    /**
     * Pixels in one band, used as the stride from one band to the next.
     */
    protected int wh;              // width * height

    public MultispectralImage(int nx, int ny, int nb) {
        width = nx;
        height = ny;
        number_of_bands = nb;
        wh = width * height;
        // Byte count is width × height × bands × 8; for example, 30 × 30 × 3 needs 21600 bytes.
        // A count past the int range throws ArithmeticException.
        ByteBuffer bdata = ByteBuffer.allocateDirect(Math.toIntExact((long) width * height * number_of_bands * Double.BYTES));
        bdata.order(ByteOrder.nativeOrder());
        data = bdata.asDoubleBuffer();
    }

    public void set(int x, int y, int b, double value) {
        // Index worked through for a 30 × 30 image: pixel (2,1) in band 1 is 900·1 + 30·1 + 2 =
        // 932. Indexes past the buffer limit throw IndexOutOfBoundsException.
        data.put(wh * b + (width * y + x), value);
    }
    public double get(int x, int y, int b) {
        return data.get(wh * b + (width * y + x));
    }
}
