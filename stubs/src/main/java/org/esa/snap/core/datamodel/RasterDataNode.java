package org.esa.snap.core.datamodel;

import com.bc.ceres.glevel.MultiLevelImage;
import com.bc.ceres.glevel.support.DefaultMultiLevelImage;
import org.esa.snap.core.util.ImageUtils;

import java.awt.Dimension;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's raster node: a named raster of a product with its data type,
 * unit, scaling and no-data value, whose pixels are held in memory as a source image.
 */
public abstract class RasterDataNode {

    private final String name;
    private final int dataType;
    private final int width;
    private final int height;
    private String unit;
    private double scalingFactor = 1.0;
    private double scalingOffset = 0.0;
    private double noDataValue;
    private boolean noDataValueUsed;
    private MultiLevelImage sourceImage;
    private Product product;
    private Stx stx;

    protected RasterDataNode(String name, int dataType, int width, int height) {
        this.name = name;
        this.dataType = dataType;
        this.width = width;
        this.height = height;
    }

    public String getName() { return name; }
    public int getDataType() { return dataType; }
    public int getRasterWidth() { return width; }
    public int getRasterHeight() { return height; }
    public Dimension getRasterSize() { return new Dimension(width, height); }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public double getScalingFactor() { return scalingFactor; }
    public void setScalingFactor(double scalingFactor) { this.scalingFactor = scalingFactor; }
    public double getScalingOffset() { return scalingOffset; }
    public void setScalingOffset(double scalingOffset) { this.scalingOffset = scalingOffset; }
    public double getNoDataValue() { return noDataValue; }
    public void setNoDataValue(double noDataValue) { this.noDataValue = noDataValue; }
    public boolean isNoDataValueUsed() { return noDataValueUsed; }
    public void setNoDataValueUsed(boolean noDataValueUsed) { this.noDataValueUsed = noDataValueUsed; }
    public Product getProduct() { return product; }
    void setProduct(Product product) { this.product = product; }

    /**
     * Unlike the framework, which also undoes log10 scaling, this stub applies only the linear
     * factor and offset, here and in scaleInverse.
     */
    public double scale(double rawValue) {
        return rawValue * scalingFactor + scalingOffset;
    }

    public double scaleInverse(double geophysicalValue) {
        return (geophysicalValue - scalingOffset) / scalingFactor;
    }

    public boolean isScalingApplied() {
        return scalingFactor != 1.0 || scalingOffset != 0.0;
    }

    /**
     * The geophysical (scaled) pixels; the source image itself when no scaling applies.
     */
    public MultiLevelImage getGeophysicalImage() {
        // This stub builds a new float image on each call, where the framework keeps the
        // geophysical image once made.
        if (!isScalingApplied()) {
            return getSourceImage();
        }
        Raster raw = getSourceImage().getData();
        float[] values = new float[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                values[y * width + x] = (float) scale(raw.getSampleDouble(x, y, 0));
            }
        }
        return new DefaultMultiLevelImage(ImageUtils.createFloatImage(width, height, values));
    }

    public int getGeophysicalDataType() {
        return isScalingApplied() ? ProductData.TYPE_FLOAT32 : dataType;
    }

    public boolean isSourceImageSet() {
        return sourceImage != null;
    }

    /**
     * The raw pixels; a node that was given none holds zeros.
     */
    public MultiLevelImage getSourceImage() {
        if (sourceImage == null) {
            sourceImage = new DefaultMultiLevelImage(createSourceImage());
        }
        return sourceImage;
    }

    protected RenderedImage createSourceImage() {
        return ImageUtils.createFloatImage(width, height, new float[width * height]);
    }

    public Stx getStx() {
        if (stx == null) {
            stx = new Stx(this);
        }
        return stx;
    }

    /**
     * Releases the pixels and statistics.
     */
    public void dispose() {
        sourceImage = null;
        stx = null;
    }

    public void setSourceImage(RenderedImage image) {
        sourceImage = image == null || image instanceof MultiLevelImage
                ? (MultiLevelImage) image : new DefaultMultiLevelImage(image);
    }
}
