package org.esa.snap.core.image;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.util.ImageUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's virtual band image: a band-maths expression over a product's
 * rasters, evaluated for every pixel (commons-jexl evaluates the expression). Booleans give 1 or
 * 0 (255 or 0 for a mask); what gives no number gives the fill value.
 */
public class VirtualBandOpImage extends BufferedImage {

    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    protected VirtualBandOpImage(Raster raster) {
        super(ImageUtils.createFloatImage(raster.getWidth(), raster.getHeight(), new float[0]).getColorModel(),
              raster.createCompatibleWritableRaster(), false, null);
        getRaster().setRect(raster);
    }

    public static Builder builder(String expression, Product product) {
        return new Builder(expression, product);
    }

    /**
     * Parses a band-maths expression; null if it does not parse.
     */
    public static JexlScript parse(String expression) {
        try {
            return JEXL.createScript(expression);
        } catch (JexlException e) {
            return null;
        }
    }

    /**
     * The rasters that an expression names, or null when it does not parse or names a raster that the product lacks.
     */
    public static List<RasterDataNode> getReferencedRasters(String expression, Product product) {
        JexlScript script = parse(expression);
        if (script == null) return null;
        List<RasterDataNode> rasters = new ArrayList<>();
        for (List<String> variable : script.getVariables()) {
            String name = String.join(".", variable);
            if (name.equals("NaN")) continue;
            RasterDataNode raster = product.getRasterDataNode(name);
            if (raster == null) return null;
            rasters.add(raster);
        }
        return rasters;
    }

    public static boolean isCompatible(String expression, Product product) {
        return getReferencedRasters(expression, product) != null;
    }

    public static class Builder {
        private final String expression;
        private final Product product;
        private Number fillValue = 0;
        private boolean mask;

        Builder(String expression, Product product) {
            this.expression = expression;
            this.product = product;
        }

        /**
         * The data type is ignored: this stub always makes a float image, where the framework's
         * builder makes an image of the given type.
         */
        public Builder dataType(int dataType) {
            return this;
        }

        public Builder fillValue(Number fillValue) {
            this.fillValue = fillValue;
            return this;
        }

        /**
         * The tile size is ignored here; the whole image is a single raster.
         */
        public Builder tileSize(Dimension tileSize) {
            return this;
        }

        public Builder mask(boolean mask) {
            this.mask = mask;
            return this;
        }

        /**
         * The level is ignored, so every image is at full resolution, unlike the framework's
         * image, which can compute reduced levels.
         */
        public Builder level(ResolutionLevel level) {
            return this;
        }

        /**
         * Every pixel is computed at once when the image is made, whereas the framework's image
         * computes its tiles only when they are requested.
         */
        public VirtualBandOpImage create() {
            List<RasterDataNode> rasters = getReferencedRasters(expression, product);
            if (rasters == null) {
                throw new IllegalArgumentException("Invalid expression: " + expression);
            }
            JexlScript script = parse(expression);
            int w = product.getSceneRasterWidth();
            int h = product.getSceneRasterHeight();
            Raster[] data = new Raster[rasters.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = rasters.get(i).getSourceImage().getData();
            }
            float[] values = new float[w * h];
            MapContext context = new MapContext();
            context.set("NaN", Double.NaN);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    for (int i = 0; i < data.length; i++) {
                        context.set(rasters.get(i).getName(), rasters.get(i).scale(data[i].getSampleDouble(x, y, 0)));
                    }
                    Object value = script.execute(context);
                    float v;
                    if (value instanceof Boolean) {
                        v = (Boolean) value ? (mask ? 255 : 1) : 0;
                    } else if (value instanceof Number) {
                        v = ((Number) value).floatValue();
                    } else {
                        v = fillValue.floatValue();
                    }
                    values[y * w + x] = v;
                }
            }
            return new VirtualBandOpImage(ImageUtils.createFloatRaster(w, h, values));
        }
    }
}
