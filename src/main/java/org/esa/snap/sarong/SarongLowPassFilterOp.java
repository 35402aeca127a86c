/*
 * Smooths selected bands of a SARONG L2 product with a JAI box filter and masks out invalid pixels
 * in the result. initialize checks the parameters, then builds two products with the same band
 * layout: lowPassProduct, whose bands receive box-filtered source images, and targetProduct, which
 * is handed to the framework. computeTileStack then copies each filtered sample into the target
 * tiles and writes NaN wherever a pixel is judged invalid. Validity comes from a user expression
 * evaluated into invalidOpImage, or from bits of the IdePix flag band when no expression is given.
 * A null invalidOpImage selects the flag path throughout.
 */
package org.esa.snap.sarong;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glevel.MultiLevelImage;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.util.Map;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.gpf.Operator;
import org.esa.snap.core.gpf.OperatorException;
import org.esa.snap.core.gpf.OperatorSpi;
import org.esa.snap.core.gpf.Tile;
import org.esa.snap.core.gpf.annotations.OperatorMetadata;
import org.esa.snap.core.gpf.annotations.Parameter;
import org.esa.snap.core.gpf.annotations.SourceProduct;
import org.esa.snap.core.image.ResolutionLevel;
import org.esa.snap.core.image.VirtualBandOpImage;
import org.esa.snap.core.util.BitSetter;
import org.esa.snap.core.util.ProductUtils;
import org.esa.snap.core.util.converters.BooleanExpressionConverter;

/**
 * Op for SARONG L2 low pass filtering.
 *
 */
@OperatorMetadata(alias = "Sarong.Lowpass",
        version = "0.5",
        authors = "Jane Doe (Example Corp)",
        internal = true,
        category = "Optical/Prerocessing",
        copyright = "Copyright (C) 2017 by Example Corp",
        description = "Performs low-pass filtering on SARONG L2 products.")
public class SarongLowPassFilterOp extends Operator {

    /**
     * Each name is looked up in the source product, in lowPassProduct and in the target product,
     * so every entry must name an existing source band.
     */
    @Parameter(description = "The list of source bands.",
            alias = "sourceBands", rasterDataNodeType = Band.class, label = "Source bands")
    private String[] sourceBandNames;

    /**
     * initialize accepts values from 1 up to and including the scene width.
     */
    @Parameter(defaultValue = "10",
            label = "Filter window width (pixels)",
            description = "Width of Box Low-Pass Filter window.")
    private int filterWindowWidth;

    /**
     * initialize accepts values from 1 up to and including the scene height.
     */
    @Parameter(defaultValue = "10",
            label = "Filter window height (pixels)",
            description = "Height of Box Low-Pass Filter window.")
    private int filterWindowHeight;

    /**
     * When this is empty, the IdePix flag band decides validity; otherwise pixels where the
     * expression evaluates to zero are written as NaN.
     */
    @Parameter(defaultValue = "",
            description = "Expression defining pixels " +
                    "considered for processing. If not set, all valid pixels over water are processed.",
            converter = BooleanExpressionConverter.class)
    private String validPixelExpression;

    @SourceProduct(description = "SARONG L2 product", label = "SARONG L2 product")
    private Product sourceProduct;

    /**
     * Both products are built by createNewProductWithFilteredBands; only lowPassProduct gets
     * filtered images, and the target samples are copied from it tile by tile.
     */
    private Product targetProduct;
    private Product lowPassProduct;

    /**
     * Holds the expression result at full resolution, with 0 where the expression is false; it
     * stays null when no expression is set, which switches every validity check to the flag band.
     */
    VirtualBandOpImage invalidOpImage;

    @Override
    public void initialize() throws OperatorException {
        if (sourceBandNames == null || sourceBandNames.length == 0) {
            throw new OperatorException("Please select at least one band to filter.");
        }
        if (filterWindowWidth <= 0 || filterWindowWidth > sourceProduct.getSceneRasterWidth()) {
            throw new OperatorException("Filter window width must be > 0 and < product width.");
        }
        if (filterWindowHeight <= 0 || filterWindowHeight > sourceProduct.getSceneRasterHeight()) {
            throw new OperatorException("Filter window height must be > 0 and < product height.");
        }

        // if no valid pixel expression is set, the IdePix flag band is used to identify invalid pixels
        if (validPixelExpression == null || validPixelExpression.length() == 0) {
            // Checked up front so that computeTileStack can fetch the flag band without guarding
            // against its absence.
            if (!sourceProduct.containsBand(SarongConstants.IDEPIX_FLAGS_NAME)) {
                throw new OperatorException("Source product does not contain IdePix flag band - please set valid pixel expression instead.");
            }
        } else {
            if (!sourceProduct.isCompatibleBandArithmeticExpression(validPixelExpression)) {
                final String message = String.format("The given expression '%s' is not compatible with the source product.",
                        validPixelExpression);
                throw new OperatorException(message);
            }

            // The fill value 0 is the same value that pixelIsInvalid treats as invalid, and the
            // tile size follows the source product's preferred size.
            invalidOpImage = VirtualBandOpImage.builder(validPixelExpression, sourceProduct).
                    dataType(ProductData.TYPE_FLOAT32).
                    fillValue(0.0f).
                    tileSize(sourceProduct.getPreferredTileSize()).
                    mask(false).
                    level(ResolutionLevel.MAXRES).
                    create();
        }

        // Two separate products keep the filtered images off the target bands, so the target bands
        // have no source image of their own and their samples are produced by computeTileStack.
        lowPassProduct = createNewProductWithFilteredBands();
        targetProduct = createNewProductWithFilteredBands();

        // This must run after lowPassProduct exists, because it sets the source images of that
        // product's bands.
        applyBoxFilter();

        setTargetProduct(targetProduct);
    }

    @Override
    public void computeTileStack(Map<Band, Tile> targetTiles, Rectangle targetRectangle, ProgressMonitor pm)
            throws OperatorException {
        try {
            // Tiles are fetched once per rectangle and indexed like sourceBandNames, so index i in
            // the pixel loop matches the target band of the same name.
            final Tile[] filteredSourceTiles = new Tile[sourceBandNames.length];
            for (int i = 0; i < sourceBandNames.length; i++) {
                final Band filteredSourceBand = lowPassProduct.getBand(sourceBandNames[i]);
                filteredSourceTiles[i] = getSourceTile(filteredSourceBand, targetRectangle);
            }
            // the flag band is only needed (and may only exist) when no valid pixel expression is given
            final Tile idepixFlagsTile = invalidOpImage == null ?
                    getSourceTile(sourceProduct.getRasterDataNode(SarongConstants.IDEPIX_FLAGS_NAME),
                            targetRectangle) : null;

            for (int y = targetRectangle.y; y < targetRectangle.y + targetRectangle.height; y++) {
                // Cancellation is checked once per row rather than once per pixel.
                checkForCancellation();
                for (int x = targetRectangle.x; x < targetRectangle.x + targetRectangle.width; x++) {
                    // The filter runs on the unmasked source, so invalid neighbours still
                    // contribute to the averages kept at valid pixels; only the invalid pixels
                    // themselves lose their value.
                    if (pixelIsInvalid(idepixFlagsTile, x, y)) {
                        // Every tile in the map receives NaN, not only the tiles of the selected
                        // bands.
                        for (Tile tile : targetTiles.values()) {
                            tile.setSample(x, y, Float.NaN);
                        }
                    } else {
                        for (int i = 0; i < sourceBandNames.length; i++) {
                            // The target band is looked up by name for every pixel and band.
                            final Band targetBand = getTargetProduct().getBand(sourceBandNames[i]);
                            targetTiles.get(targetBand).setSample(x, y, filteredSourceTiles[i].getSampleFloat(x, y));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including cancellation, is rethrown wrapped as an OperatorException.
            throw new OperatorException(e);
        }
    }

    /**
     * idepixFlagsTile is read only when invalidOpImage is null; on the expression path it may be
     * null.
     */
    private boolean pixelIsInvalid(Tile idepixFlagsTile, int x, int y) {
        if (invalidOpImage != null) {
            // The 1x1 raster keeps image coordinates, so the sample is read at (x, y) rather than
            // at (0, 0); a value of 0 means the expression was false.
            return invalidOpImage.getData(new Rectangle(x, y, 1, 1)).getSample(x, y, 0) == 0;
        } else {
            final int flags = idepixFlagsTile.getSampleInt(x, y);
            // Any of bits 0, 1 or 10 marks the pixel invalid. For example, flags 1024 (bit 10 set)
            // are invalid, while flags 4 (only bit 2 set) are valid.
            return BitSetter.isFlagSet(flags, SarongConstants.IDEPIX_INVALID_BIT) ||
                    BitSetter.isFlagSet(flags, SarongConstants.IDEPIX_CLOUD_BIT) ||
                    BitSetter.isFlagSet(flags, SarongConstants.IDEPIX_CLOUD_BUFFER_BIT) ||
                    BitSetter.isFlagSet(flags, SarongConstants.IDEPIX_LAND_BIT);
        }
    }

    /**
     * Attaches a box-filtered image of each selected source band to the band of the same name in
     * lowPassProduct; nothing is computed until tiles are requested.
     */
    private void applyBoxFilter() {
        for (String sourceBandName : sourceBandNames) {
            final Band sourceBand = sourceProduct.getBand(sourceBandName);

            MultiLevelImage sourceImage = sourceBand.getSourceImage();
            final Rectangle sourceRect = new Rectangle(sourceBand.getRasterSize());
            final ImageLayout targetImageLayout = new ImageLayout();
            // A single tile spans the whole raster, so each band is filtered as one tile.
            targetImageLayout.setTileWidth(sourceRect.width);
            targetImageLayout.setTileHeight(sourceRect.height);
            final RenderingHints renderingHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, targetImageLayout);
            renderingHints.put(JAI.KEY_IMAGE_LAYOUT, targetImageLayout);
            // Border copy repeats the edge pixels, so windows that reach past the raster edge
            // still average a full window and the output keeps the source size.
            renderingHints.put(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));

            ParameterBlock pb = new ParameterBlock();
            pb.addSource(sourceImage);
            pb.add(filterWindowWidth);
            pb.add(filterWindowHeight);
            // These are the key positions inside the window. For width 10 the key is 5, so the
            // output at x averages columns x-5 to x+4; width 9 gives key 4 and a centred window
            // from x-4 to x+4.
            pb.add(filterWindowWidth / 2);
            pb.add(filterWindowHeight / 2);
            final RenderedOp dst = JAI.create("boxfilter", pb, renderingHints);

            // The target product is left untouched here; it reads these images through
            // computeTileStack.
            lowPassProduct.getBand(sourceBandName).setSourceImage(dst);
        }
    }

    /**
     * Creates a product with the source's name, type and scene size, one band per selected name
     * with the source band's data type and scaling, plus the source's metadata, tie-point grids,
     * masks, flag bands and geo-coding.
     */
    private Product createNewProductWithFilteredBands() {
        final Product filterProduct = new Product(sourceProduct.getName(),
                                                  sourceProduct.getProductType(),
                                                  sourceProduct.getSceneRasterWidth(),
                                                  sourceProduct.getSceneRasterHeight());

        for (String sourceBandName : sourceBandNames) {
            final Band sourceBand = sourceProduct.getBand(sourceBandName);
            final Band targetBand = filterProduct.addBand(sourceBandName, sourceBand.getDataType());
            targetBand.setUnit(sourceBand.getUnit());
            targetBand.setScalingFactor(sourceBand.getScalingFactor());
            targetBand.setScalingOffset(sourceBand.getScalingOffset());
        }

        // At this point the product holds only the selected bands. Unit "dl" replaces the unit
        // copied above, and NaN becomes the no-data value, matching the NaN written for invalid
        // pixels.
        for (Band band : filterProduct.getBands()) {
            band.setUnit("dl");
            band.setNoDataValue(Double.NaN);
            band.setNoDataValueUsed(true);
        }


        ProductUtils.copyMetadata(sourceProduct, filterProduct);
        ProductUtils.copyTiePointGrids(sourceProduct, filterProduct);
        ProductUtils.copyMasks(sourceProduct, filterProduct);
        // Flag bands are copied together with their source images, so their data comes from the
        // source product rather than from computeTileStack.
        ProductUtils.copyFlagBands(sourceProduct, filterProduct, true);

        ProductUtils.copyGeoCoding(sourceProduct, filterProduct);

        return filterProduct;
    }

    /**
     * Returns true when no expression is set or the expression is nonzero at (x, y); the flag band
     * is not consulted here.
     */
    private boolean isSampleValid(int x, int y) {
        return invalidOpImage == null || invalidOpImage.getData(new Rectangle(x, y, 1, 1)).getSample(x, y, 0) != 0;
    }

    /**
     * Service provider through which the GPF framework creates this operator.
     */
    public static class Spi extends OperatorSpi {
        public Spi() {
            super(SarongLowPassFilterOp.class);
        }
    }

}
