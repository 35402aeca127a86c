package org.esa.snap.core.gpf;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.Converter;
import com.bc.ceres.binding.ConverterRegistry;
import com.bc.ceres.core.ProgressMonitor;
import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.util.ImageUtils;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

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

    /**
     * Unlike the framework, which computes target tiles only when they are requested, this stub
     * computes every target band lacking an image right after initialize(), over the whole scene
     * in one call.
     */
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
        computeTargetBands(targetProduct.getBands(), targetProduct, (band, raster) -> new Tile(band, raster, raster.getBounds()),
                           (tiles, rectangle) -> computeTileStack(tiles, rectangle, ProgressMonitor.NULL));
    }

    /**
     * Computes, as one whole-scene tile stack, those of a product's bands that hold no image yet,
     * through tiles over float rasters that then become the bands' images.
     */
    public static <B extends Band, T> void computeTargetBands(B[] bands, Product product, BiFunction<B, WritableRaster, T> createTile,
                                                              BiConsumer<Map<B, T>, Rectangle> computeTileStack) {
        Map<B, T> tiles = new LinkedHashMap<>();
        Map<B, WritableRaster> rasters = new LinkedHashMap<>();
        for (B band : bands) {
            if (!band.isSourceImageSet()) {
                int w = band.getRasterWidth();
                int h = band.getRasterHeight();
                // Tiles are float rasters whatever the band's data type, unlike the framework,
                // whose target images keep the band's type.
                WritableRaster raster = ImageUtils.createFloatRaster(w, h, new float[w * h]);
                rasters.put(band, raster);
                tiles.put(band, createTile.apply(band, raster));
            }
        }
        if (!tiles.isEmpty()) {
            computeTileStack.accept(tiles, new Rectangle(product.getSceneRasterSize()));
            rasters.forEach((band, raster) -> band.setSourceImage(ImageUtils.createFloatImage(raster)));
        }
    }

    /**
     * Sets the fields of an operator annotated @Parameter or @SourceProduct (of this framework or
     * its older package) from the parameters (texts are converted) and the source products.
     */
    public static void inject(Object operator, Map<String, Object> parameters, Map<String, ? extends Product> sourceProducts) {
        inject(operator, parameters, sourceProducts, true);
    }

    /**
     * As above; without defaults, only the fields named in the maps are set.
     */
    public static void inject(Object operator, Map<String, Object> parameters, Map<String, ? extends Product> sourceProducts,
                              boolean defaults) {
        for (Class<?> type = operator.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Only alias, defaultValue and converter are read; the framework's checks of
                // notNull, valueSet and interval are not applied in this stub.
                for (Annotation annotation : field.getAnnotations()) {
                    String kind = annotation.annotationType().getSimpleName();
                    if (kind.equals("Parameter")) {
                        String alias = (String) element(annotation, "alias");
                        String defaultValue = (String) element(annotation, "defaultValue");
                        Class<?> converter = (Class<?>) element(annotation, "converter");
                        String name = alias.isEmpty() ? field.getName() : alias;
                        if (!defaults && !parameters.containsKey(name) && !parameters.containsKey(field.getName())) {
                            continue;
                        }
                        Object value = parameters.containsKey(name) ? parameters.get(name) : parameters.get(field.getName());
                        if (defaults && value == null && !defaultValue.equals(org.esa.snap.core.gpf.annotations.Parameter.NO_DEFAULT)) {
                            value = defaultValue;
                        }
                        if (value instanceof String && (field.getType() != String.class || converter != Converter.class)) {
                            try {
                                value = ConverterRegistry.getInstance().parse((String) value, field.getType(), converter.asSubclass(Converter.class));
                            } catch (ConversionException e) {
                                throw new OperatorException("Parameter '" + name + "': " + e.getMessage());
                            }
                        }
                        if (value != null) {
                            set(operator, field, value);
                        }
                    } else if (kind.equals("SourceProduct")) {
                        String alias = (String) element(annotation, "alias");
                        String name = alias.isEmpty() ? field.getName() : alias;
                        if (!defaults && !sourceProducts.containsKey(name)) {
                            continue;
                        }
                        Product product = sourceProducts.get(name);
                        if (product == null && sourceProducts.size() == 1) {
                            product = sourceProducts.values().iterator().next();
                        }
                        set(operator, field, product);
                    }
                }
            }
        }
    }

    private static Object element(Annotation annotation, String name) {
        try {
            return annotation.annotationType().getMethod(name).invoke(annotation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object operator, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(operator, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new OperatorException("Cannot set '" + field.getName() + "': " + e.getMessage());
        }
    }
}
