package javax.media.jai;

import org.esa.snap.core.util.ImageUtils;

import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.renderable.ParameterBlock;

/**
 * Stand-in for the imaging library's operation factory. It knows the one operation that the
 * code here asks for, "boxfilter": the mean of a width x height window whose key element
 * (keyX, keyY) lies on the target pixel, read beyond the edges by the border extender hint.
 */
public class JAI {

    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new Key(1, ImageLayout.class);
    public static final RenderingHints.Key KEY_BORDER_EXTENDER = new Key(2, BorderExtender.class);

    public static RenderedOp create(String operationName, ParameterBlock pb, RenderingHints hints) {
        if (!"boxfilter".equalsIgnoreCase(operationName)) {
            throw new IllegalArgumentException("Unknown operation: " + operationName);
        }
        Raster source = pb.getRenderedSource(0).getData();
        int width = pb.getIntParameter(0);
        int height = pb.getIntParameter(1);
        int keyX = pb.getIntParameter(2);
        int keyY = pb.getIntParameter(3);
        Object extender = hints == null ? null : hints.get(KEY_BORDER_EXTENDER);
        BorderExtender border = extender != null ? (BorderExtender) extender
                : BorderExtender.createInstance(BorderExtender.BORDER_ZERO);
        int w = source.getWidth();
        int h = source.getHeight();
        float[] result = new float[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double sum = 0;
                for (int j = y - keyY; j < y - keyY + height; j++) {
                    for (int i = x - keyX; i < x - keyX + width; i++) {
                        sum += border.getSample(source, source.getMinX() + i, source.getMinY() + j);
                    }
                }
                result[y * w + x] = (float) (sum / (width * height));
            }
        }
        return new RenderedOp(ImageUtils.createFloatImage(w, h, result));
    }

    private static class Key extends RenderingHints.Key {
        private final Class<?> valueClass;

        Key(int key, Class<?> valueClass) {
            super(key);
            this.valueClass = valueClass;
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            return valueClass.isInstance(value);
        }
    }
}
