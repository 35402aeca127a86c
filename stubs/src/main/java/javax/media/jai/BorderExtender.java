package javax.media.jai;

/**
 * Stand-in for the imaging library's border extender: how an operation reads beyond the image
 * edge, with zeros or with copies of the nearest edge pixel.
 */
public class BorderExtender {

    public static final int BORDER_ZERO = 0;
    public static final int BORDER_COPY = 1;

    private final int type;

    private BorderExtender(int type) {
        this.type = type;
    }

    public static BorderExtender createInstance(int type) {
        return new BorderExtender(type);
    }

    /**
     * The sample at (x, y), which may lie outside the raster.
     */
    double getSample(java.awt.image.Raster raster, int x, int y) {
        int maxX = raster.getMinX() + raster.getWidth() - 1;
        int maxY = raster.getMinY() + raster.getHeight() - 1;
        if (type == BORDER_COPY) {
            return raster.getSampleDouble(Math.max(raster.getMinX(), Math.min(maxX, x)),
                                          Math.max(raster.getMinY(), Math.min(maxY, y)), 0);
        }
        return x < raster.getMinX() || y < raster.getMinY() || x > maxX || y > maxY ? 0 : raster.getSampleDouble(x, y, 0);
    }
}
