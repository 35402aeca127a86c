package org.esa.snap.core.gpf;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.Converter;
import com.bc.ceres.binding.ConverterRegistry;
import com.bc.ceres.core.ProgressMonitor;
import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.gpf.annotations.Parameter;
import org.esa.snap.core.gpf.annotations.SourceProduct;
import org.esa.snap.core.util.ImageUtils;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's operator. Parameters and source products are injected into the
 * annotated fields; the first request for the target product initializes the operator and
 * computes, as one whole-scene tile each, the target bands that hold no image yet.
 */
public abstract class Operator {

    private Product targetProduct;
    private boolean initialized;

    public abstract void initialize() throws OperatorException;

    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
        throw new OperatorException("Operator " + getClass().getSimpleName() + " computes no single tiles.");
    }

    public void computeTileStack(Map<Band, Tile> targetTiles, Rectangle targetRectangle, ProgressMonitor pm)
            throws OperatorException {
        for (Map.Entry<Band, Tile> entry : targetTiles.entrySet()) {
            computeTile(entry.getKey(), entry.getValue(), pm);
        }
    }

    public final Product getTargetProduct() throws OperatorException {
        if (!initialized) {
            initialized = true;
            initialize();
            computeTargetBands();
        }
        return targetProduct;
    }

    public void setTargetProduct(Product targetProduct) {
        this.targetProduct = targetProduct;
    }

    public Tile getSourceTile(RasterDataNode rasterDataNode, Rectangle region) throws OperatorException {
        return new Tile(rasterDataNode, rasterDataNode.getSourceImage().getData(region), region);
    }

    /**
     * Stops the operator when it is cancelled; the stand-in offers no cancelling, so it never stops.
     */
    protected void checkForCancellation() throws OperatorException {
    }

    private void computeTargetBands() {
        Map<Band, Tile> tiles = new LinkedHashMap<>();
        Map<Band, WritableRaster> rasters = new LinkedHashMap<>();
        for (Band band : targetProduct.getBands()) {
            if (!band.isSourceImageSet()) {
                int w = band.getRasterWidth();
                int h = band.getRasterHeight();
                WritableRaster raster = ImageUtils.createFloatRaster(w, h, new float[w * h]);
                rasters.put(band, raster);
                tiles.put(band, new Tile(band, raster, new Rectangle(w, h)));
            }
        }
        if (!tiles.isEmpty()) {
            computeTileStack(tiles, new Rectangle(targetProduct.getSceneRasterSize()), ProgressMonitor.NULL);
            rasters.forEach((band, raster) -> band.setSourceImage(ImageUtils.createFloatImage(raster)));
        }
    }

    /**
     * Sets the annotated fields from the parameters (texts are converted) and source products.
     */
    void inject(Map<String, Object> parameters, Map<String, Product> sourceProducts) {
        for (Class<?> type = getClass(); type != Operator.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                SourceProduct source = field.getAnnotation(SourceProduct.class);
                if (parameter != null) {
                    String name = parameter.alias().isEmpty() ? field.getName() : parameter.alias();
                    Object value = parameters.containsKey(name) ? parameters.get(name) : parameters.get(field.getName());
                    if (value == null && !parameter.defaultValue().isEmpty()) {
                        value = parameter.defaultValue();
                    }
                    if (value instanceof String
                            && (field.getType() != String.class || parameter.converter() != Converter.class)) {
                        try {
                            value = ConverterRegistry.getInstance().parse((String) value, field.getType(), parameter.converter());
                        } catch (ConversionException e) {
                            throw new OperatorException("Parameter '" + name + "': " + e.getMessage());
                        }
                    }
                    if (value != null) {
                        set(field, value);
                    }
                } else if (source != null) {
                    Product product = sourceProducts.get(source.alias().isEmpty() ? field.getName() : source.alias());
                    if (product == null && sourceProducts.size() == 1) {
                        product = sourceProducts.values().iterator().next();
                    }
                    set(field, product);
                }
            }
        }
    }

    private void set(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(this, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new OperatorException("Cannot set '" + field.getName() + "': " + e.getMessage());
        }
    }
}
