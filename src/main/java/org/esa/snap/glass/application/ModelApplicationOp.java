/*
 * Applies a prediction model to a source product pixel by pixel and exposes the results as bands
 * of a target product. initialize loads the model if none was given and picks the target, either a
 * fresh copy of the source product or the source product itself. It then attaches one output band
 * per OutputBandConfiguration and can build a boolean valid-pixel band. Each output band gets a
 * multi-level image whose level images, of the inner ModelApplication2OpImage class, read the
 * input bands the model names, build one feature vector per pixel and pass it to that band's
 * BandModelApplier. Tiles are computed through those images, not through computeTileStack, and the
 * images read sourceDimensionNames, isValidBand and sourceProduct from the operator when they
 * compute.
 */
package org.esa.snap.glass.application;

import com.bc.ceres.core.Assert;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glevel.MultiLevelImage;
import com.bc.ceres.glevel.MultiLevelModel;
import com.bc.ceres.glevel.MultiLevelSource;
import com.bc.ceres.glevel.support.AbstractMultiLevelSource;
import com.bc.ceres.glevel.support.DefaultMultiLevelImage;
import com.bc.jexp.ParseException;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.framework.dataop.barithm.BandArithmetic;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.annotations.OperatorMetadata;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.gpf.operators.standard.BandMathsOp;
import org.esa.beam.jai.ImageManager;
import org.esa.beam.jai.RasterDataNodeOpImage;
import org.esa.beam.jai.ResolutionLevel;
import org.esa.beam.util.ImageUtils;
import org.esa.beam.util.ProductUtils;
import org.esa.snap.glass.BandModelApplier;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.ModelApplicationPropertiesConverter;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.OutputBandConfigurationConverter;
import org.esa.snap.glass.util.ModelException;

/**
 * An operator which applies the current model to the training source product.
 *
 */
@OperatorMetadata(alias = "Model.Application.Op",
        version = "1.0",
        authors = "Alex Sample, Jamie Doe",
        copyright = "(c) 2014 by Sample Labs",
        description = "An operator which applies the current model to the training source product.",
        internal = true)
public class ModelApplicationOp extends Operator {

    /**
     * Its bands are read as model inputs, its multi-level model shapes the output image pyramid,
     * and in in-place mode it also becomes the target product.
     */
    @SourceProduct(alias = "current")
    private Product sourceProduct;
    /**
     * Only its band list is used: its bands are copied into the target when training bands are
     * output, or removed from the target by name otherwise.
     */
    @SourceProduct(alias = "original")
    private Product originalTrainingProduct;

    @Parameter(description = "Path to a file which has been created with the Prediction Tool.")
    private String pathToModelFile;
    /**
     * When null, initialize reads the model from pathToModelFile; when set, the path is not
     * consulted.
     */
    @Parameter(description = "Model which has been created with the Prediction Tool.")
    private Model model;
    @Parameter(description = "The data nodes of the source product which shall serve as model input.")
    private String[] rasterDataInputNodes;
    @Parameter(description = "Whether to create a new target product", defaultValue = "false")
    private boolean outputNewTargetProduct;
    @Parameter(description = "Whether to output all bands of the training product", defaultValue = "true")
    private boolean outputTrainingProductBands;
    /**
     * Each entry yields one output band named by its name plus bandSuffix, and supplies the data
     * type, no-data value, optional index coding and the applier that computes the pixels.
     */
    @Parameter(description = "The configgurations of the model output bands",
              converter = OutputBandConfigurationConverter.class)
    private OutputBandConfiguration[] modelOutputBandConfigurations;
    @Parameter(description = "A set of properties which may be different for different model types",
               converter = ModelApplicationPropertiesConverter.class)
    private ModelApplicationProperties modelApplicationProperties;
    @Parameter(description = "The band names of the training product.")
    private String[] originalTrainingProductBandNames;
    @Parameter(description = "The suffix appended to each band with data computed by the model.", defaultValue = "")
    private String bandSuffix;
    /**
     * When false, no valid band is built, but validPixelExpression still takes part in the
     * valid-pixel expression set on every output band.
     */
    @Parameter(description = "Whether to use an expression for the valid pixels " +
            "(i.e. the pixels which shall be classified)", defaultValue = "false")
    private boolean useValidPixelExpression;
    @Parameter(description = "An expression for the valid pixels (i.e. the pixels which shall be classified).",
            defaultValue = "true")
    private String validPixelExpression;

    /**
     * Names of the model input bands in the order the model gives them; this order fixes the
     * layout of each per-pixel feature vector and of the combined valid mask expression.
     */
    private String[] sourceDimensionNames;

    /**
     * Boolean band evaluated on the source product; stays null when no expression is used, and
     * then every pixel is passed to the model.
     */
    private Band isValidBand;

    /**
     * Either a newly built product or the source product itself, depending on
     * outputNewTargetProduct.
     */
    Product targetProduct;

    /**
     * Taken from the source product, so every output image has the same levels and bounds as the
     * source bands it reads at each level.
     */
    private MultiLevelModel multiLevelModel;

    /**
     * Initializes the operator and sets up the internal target product.
     *
     * @throws org.esa.beam.framework.gpf.OperatorException if an error occurs during operator initialisation.
     * @see #getTargetProduct()
     */
    @Override
    public void initialize() throws OperatorException {
        // A model passed as a parameter takes precedence; the file is read only when none was
        // given, and any read error is rethrown as OperatorException keeping only its message.
        if (model == null) {
            File modelFile = new File(pathToModelFile);
            if (!modelFile.exists()) {
                throw new OperatorException("Could not find model file at " + pathToModelFile);
            }

            try {
                model = ModelIO.readModel(modelFile);
            } catch (Exception e) {
                throw new OperatorException(
                        "Could not create model from " + modelFile.getName() + ": " + e.getMessage());
            }
        }

        try {
            // Properties are applied to the loaded or given model before any output band or
            // applier is created from it.
            model.setModelApplicationProperties(modelApplicationProperties);
        } catch (ModelException e) {
            throw new OperatorException(
                    "Invalid model properties: " + e.getMessage());
        }

        // Normalizes the suffix to start with an underscore, e.g. "pred" becomes "_pred" while
        // "_pred" and an empty suffix stay unchanged; band naming, skipping of earlier outputs and
        // auto grouping all use this normalized form.
        if (!bandSuffix.equals("") && !bandSuffix.startsWith("_")) {
            bandSuffix = "_" + bandSuffix;
        }

        // Both values must be set before updateProductBands, which builds the valid mask
        // expression from the input names and the output images from the multi-level model.
        this.sourceDimensionNames = model.getSourceDimensionNames();

        this.multiLevelModel = ImageManager.createMultiLevelModel(sourceProduct);

        if (outputNewTargetProduct) {
            createNewTargetProduct();
        } else {
            // we're using source product as target product...
            targetProduct = sourceProduct;

            // In in-place mode this forces creation of each existing band's source image before
            // output bands are attached and training bands are possibly removed.
            Band[] bands = targetProduct.getBands();

            for (Band band : bands) {
                if (!band.isSourceImageSet()) {
                    band.getSourceImage();
                }
            }
        }

        // Runs for both target choices; in place, output bands with the same names from an earlier
        // run are reused and get new images.
        try {
            updateProductBands();
        } catch (ModelException e) {
            throw new OperatorException("Could not create/update target product bands: " + e.getMessage());
        }

        // A null or empty expression counts as none, even when useValidPixelExpression is true.
        // Parse errors surface when the BandMaths target is requested and are rethrown with the
        // expression text.
        if (useValidPixelExpression && validPixelExpression != null && validPixelExpression.length() > 0) {
            BandMathsOp baOp = BandMathsOp.createBooleanExpressionBand(validPixelExpression, sourceProduct);

            try {
                isValidBand = baOp.getTargetProduct().getBandAt(0);
            } catch (OperatorException e) {
                throw new OperatorException("Cannot parse valid pixel expression '" + validPixelExpression + "'");
            }

        }

        // Adds the suffix as an auto grouping pattern, appended with a colon to any existing one,
        // e.g. "radiance" and "_pred" give "radiance:_pred".
        if (bandSuffix.length() > 0) {
            if (targetProduct.getAutoGrouping() == null) {
                targetProduct.setAutoGrouping(bandSuffix);
            } else {
                targetProduct.setAutoGrouping(targetProduct.getAutoGrouping() + ":" + bandSuffix);
            }
        }

        setTargetProduct(targetProduct);

        Band[] bands = targetProduct.getBands();

        // Prints each target band's level count and model bounds, then the size, origin and tile
        // layout of every level image; calling getImage here creates each level image.
        for (Band band : bands) {
            MultiLevelImage sourceImage = band.getSourceImage();
            MultiLevelModel multiLevelModel = sourceImage.getModel();
            System.out.printf("Band %s: levelCount = %d, modelBounds=%s%n",
                    band.getName(),
                    multiLevelModel.getLevelCount(),
                    multiLevelModel.getModelBounds());
            for (int k = 0; k < multiLevelModel.getLevelCount(); k++) {
                RenderedImage image = sourceImage.getImage(k);
                System.out.printf("  Level image %s at size %sx%s with offset %s;%s with %sx%s tiles of size %sx%s with offset %s;%s%n",
                        k,
                        image.getWidth(),
                        image.getHeight(),
                        image.getMinX(),
                        image.getMinY(),
                        image.getNumXTiles(),
                        image.getNumYTiles(),
                        image.getTileWidth(),
                        image.getTileHeight(),
                        image.getTileGridXOffset(),
                        image.getTileGridYOffset());
            }

        }

    }

    /**
     * Builds a standalone copy with the same name, type and size, carrying over metadata,
     * geocoding, flag codings and flag bands, vector data, masks, start and end times, all bands
     * and all tie-point grids.
     */
    public static Product copyProduct(Product src) {
        final Product copy = new Product(src.getName(), src.getProductType(),
                src.getSceneRasterWidth(), src.getSceneRasterHeight());
        ProductUtils.copyMetadata(src, copy);
        ProductUtils.copyGeoCoding(src, copy);
        ProductUtils.copyFlagCodings(src, copy);
        ProductUtils.copyFlagBands(src, copy, true);
        ProductUtils.copyVectorData(src, copy);
        ProductUtils.copyMasks(src, copy);
        copy.setStartTime(src.getStartTime());
        copy.setEndTime(src.getEndTime());

        final Band[] bands = src.getBands();
        for (Band band : bands) {
            // Flag bands were already copied above, so the name check keeps them from being added
            // twice.
            if (!copy.containsBand(band.getName())) {
                ProductUtils.copyBand(band.getName(), src, copy, true);
                final Band targetBand = copy.getBand(band.getName());
                ProductUtils.copyRasterDataNodeProperties(band, targetBand);
            }
        }

        final TiePointGrid[] tiePointGrids = src.getTiePointGrids();
        for (TiePointGrid tpg : tiePointGrids) {
            if (!copy.containsTiePointGrid(tpg.getName())) {
                ProductUtils.copyTiePointGrid(tpg.getName(), src, copy);
            }
        }
        return copy;
    }


    /**
     * Unlike copyProduct it also carries over the preferred tile size and resolution count, and it
     * leaves out source bands that look like model outputs.
     */
    private void createNewTargetProduct() {
        targetProduct = new Product(sourceProduct.getName(),
                sourceProduct.getProductType(),
                sourceProduct.getSceneRasterWidth(),
                sourceProduct.getSceneRasterHeight());

        ProductUtils.copyMetadata(sourceProduct, targetProduct);
        ProductUtils.copyGeoCoding(sourceProduct, targetProduct);
        ProductUtils.copyFlagCodings(sourceProduct, targetProduct);
        ProductUtils.copyFlagBands(sourceProduct, targetProduct, true);
        ProductUtils.copyVectorData(sourceProduct, targetProduct);
        ProductUtils.copyMasks(sourceProduct, targetProduct);
        targetProduct.setStartTime(sourceProduct.getStartTime());
        targetProduct.setEndTime(sourceProduct.getEndTime());
        targetProduct.setPreferredTileSize(sourceProduct.getPreferredTileSize());
        targetProduct.setNumResolutionsMax(sourceProduct.getNumResolutionsMax());

        if (outputTrainingProductBands) {
            Band[] sourceProductBands = sourceProduct.getBands();
            for (Band band : sourceProductBands) {
                // Bands already ending with the suffix are skipped here; they are earlier model
                // outputs, and updateProductBands recreates them. With an empty suffix only the
                // bands named as a model output are skipped.
                boolean isModelOutput = !bandSuffix.isEmpty() && band.getName().endsWith(bandSuffix);
                for (OutputBandConfiguration modelOutputBandConfiguration : modelOutputBandConfigurations) {
                    isModelOutput |= band.getName().equals(modelOutputBandConfiguration.getName() + bandSuffix);
                }
                if (!targetProduct.containsBand(band.getName()) && !isModelOutput) {
                    // Copying with the source image keeps the copied band reading its data from
                    // the source product.
                    ProductUtils.copyBand(band.getName(), sourceProduct, targetProduct, true);
                    final Band targetBand = targetProduct.getBand(band.getName());
                    ProductUtils.copyRasterDataNodeProperties(band, targetBand);
                }
            }
        }

        final TiePointGrid[] tiePointGrids = sourceProduct.getTiePointGrids();
        for (TiePointGrid tpg : tiePointGrids) {
            if (!targetProduct.containsTiePointGrid(tpg.getName())) {
                ProductUtils.copyTiePointGrid(tpg.getName(), sourceProduct, targetProduct);
            }
        }
    }

    /**
     * Attaches the configured model output bands to the target product.
     */
    private void updateProductBands() throws ModelException {
        for (OutputBandConfiguration modelOutputBandConfiguration : modelOutputBandConfigurations) {
            final String bandName = modelOutputBandConfiguration.getName() + bandSuffix;
            final String bandDescription = modelOutputBandConfiguration.getDescription();

            Band band;
            // An existing band with this name, e.g. from an earlier run on the same product, is
            // reused as it is; description and no-data settings are set only on newly added bands.
            if (targetProduct.containsBand(bandName)) {
                band = targetProduct.getBand(bandName);
            } else {
                band = targetProduct.addBand(bandName,
                        modelOutputBandConfiguration.getDataType());
                band.setDescription(bandDescription);
                band.setNoDataValue(modelOutputBandConfiguration.getNoData());
                band.setNoDataValueUsed(true);
            }

            // Any index coding already registered under the band name is removed first, so
            // repeated runs leave no stale coding in the group; a new one is attached only if the
            // configuration returns one for this model.
            IndexCoding currentIndexCoding = targetProduct.getIndexCodingGroup().get(bandName);
            if (currentIndexCoding != null) {
                targetProduct.getIndexCodingGroup().remove(currentIndexCoding);
            }
            final IndexCoding indexCoding = modelOutputBandConfiguration.getIndexCoding(bandName, model);
            if (indexCoding != null) {
                targetProduct.getIndexCodingGroup().add(indexCoding);
                band.setSampleCoding(indexCoding);
                band.setImageInfo(modelOutputBandConfiguration.createImageInfo(indexCoding, model));
            }
            // The old image is disposed before it is replaced, so a reused band does not keep its
            // previous model image alive.
            if (band.isSourceImageSet()) {
                band.getSourceImage().dispose();
            }

            // The image computes pixels on request through the applier; the valid expression
            // combines the input bands' valid masks with validPixelExpression.
            band.setSourceImage(createMultiLevelImage(band, modelOutputBandConfiguration.createApplier(model)));
            band.setValidPixelExpression(getTargetValidMaskExpression());
        }
        // Training bands are copied only where the name is still free, so output bands and bands
        // already present win; otherwise every target band sharing a name with a training band is
        // removed, which in in-place mode removes it from the source product itself.
        if (outputTrainingProductBands) {
            for (Band b : originalTrainingProduct.getBands()) {
                if (!targetProduct.containsBand(b.getName())) {
                    ProductUtils.copyBand(b.getName(), originalTrainingProduct, targetProduct, true);
                    final Band targetBand = targetProduct.getBand(b.getName());
                    ProductUtils.copyRasterDataNodeProperties(b, targetBand);
                }
            }
        } else {
            for (Band b : originalTrainingProduct.getBands()) {
                if (targetProduct.containsBand(b.getName())) {
                    targetProduct.removeBand(targetProduct.getBand(b.getName()));
                }
            }
        }
    }

    /**
     * Asks BandArithmetic for the valid mask of the input-sum expression combined with
     * validPixelExpression; a parse error is rethrown unchecked as IllegalStateException and
     * aborts initialize.
     */
    private String getTargetValidMaskExpression() {
        try {
            return BandArithmetic.getValidMaskExpression(getDummySourceBandsExpr(),
                    new Product[]{sourceProduct},
                    0,
                    validPixelExpression);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a sum expression of all model input bands, used only to derive their combined valid mask.
     */
    private String getDummySourceBandsExpr() {
        StringBuilder sb = new StringBuilder();
        // Example: inputs a and b give "a+b"; each name passes through createExternalName so it
        // can be used inside an expression.
        for (String sourceDimensionName : sourceDimensionNames) {
            if (sb.length() > 0) {
                sb.append("+");
            }
            sb.append(BandArithmetic.createExternalName(sourceDimensionName));
        }
        return sb.toString();
    }

    /**
     * Wraps the applier in a multi-level source over the shared multi-level model; one level image
     * is created per resolution level when requested.
     */
    private MultiLevelImage createMultiLevelImage(final Band band, final BandModelApplier applier) {
        MultiLevelSource multiLevelSource = new AbstractMultiLevelSource(multiLevelModel) {
            @Override
            public void reset() {
                // After the cached level images are reset, the band fires a data change so
                // listeners redraw or recompute it.
                super.reset();
                band.fireProductNodeDataChanged();
            }

            @Override
            public RenderedImage createImage(int level) {
                return new ModelApplication2OpImage(band,
                                                    applier,
                                                    ResolutionLevel.create(getModel(), level));
            }
        };
        return new DefaultMultiLevelImage(multiLevelSource);
    }


    /**
     * We do not use the default method but compute the target in {@link #createMultiLevelImage(org.esa.beam.framework.datamodel.Band, org.esa.snap.glass.BandModelApplier)}.
     *
     * @param targetTiles     The current tiles to be computed for each target band.
     * @param targetRectangle The area in pixel coordinates to be computed.
     * @param pm              A progress monitor which should be used to determine computation cancelation requests.
     * @throws org.esa.beam.framework.gpf.OperatorException If an error occurs during computation of the target raster.
     */
    @Override
    public void computeTileStack(Map<Band, Tile> targetTiles,
                                 Rectangle targetRectangle, ProgressMonitor pm) throws OperatorException {
        // Target bands carry their own images from createMultiLevelImage, so the framework is not
        // expected to call this; if it does, the assertion fails and throws.
        Assert.state(false, "We never should get here!");
    }


    /**
     * Level image of one output band: for each requested region it reads the same region of every
     * model input band at this level and writes the applier's result for each pixel.
     */
    private class ModelApplication2OpImage extends RasterDataNodeOpImage {

        /**
         * No-data value of the band taken at construction time, written for pixels the valid band
         * rejects.
         */
        private final double noDataValue;
        private final BandModelApplier modelApplier;

        public ModelApplication2OpImage(Band band, BandModelApplier modelApplier,
                                        ResolutionLevel level) {
            super(band, level);
            this.noDataValue = band.getNoDataValue();
            this.modelApplier = modelApplier;
        }

        /**
         * Reads the geophysical data of a band within a region.
         *
         * @param band   the band to be read from
         * @param region the pixel coordinates of the region to be read
         * @return the geophysical data of the band within the region.
         */
        protected ProductData getSourceData(RasterDataNode band, Rectangle region) {
            // Reads the geophysical image at this image's own level, so input and output pixels
            // line up. When the raster's buffer holds exactly the region's pixel count, e.g. 65536
            // for a 256x256 region, its primitive array is used directly; otherwise the region's
            // elements are copied into a new array of that size.
            Raster sourceRaster = band.getGeophysicalImage().getImage(getLevel()).getData(region);
            boolean directMode = sourceRaster.getDataBuffer().getSize() == region.width * region.height;
            if (directMode) {
                return ProductData.createInstance(band.getGeophysicalDataType(),
                        ImageUtils.getPrimitiveArray(sourceRaster.getDataBuffer()));
            } else {
                final ProductData instance = ProductData.createInstance(band.getGeophysicalDataType(),
                        region.width * region.height);
                sourceRaster.getDataElements(region.x, region.y, region.width, region.height, instance.getElems());
                return instance;
            }
        }

        @Override
        protected void computeProductData(ProductData targetData, Rectangle region) throws IOException {
            // Input bands are looked up by name in the source product each time a region is
            // computed; the array order matches sourceDimensionNames.
            final ProductData[] sourceData = new ProductData[sourceDimensionNames.length];

            for (int i = 0; i < sourceDimensionNames.length; i++) {
                Band sourceDimensionBand = sourceProduct.getBand(sourceDimensionNames[i]);
                sourceData[i] = getSourceData(sourceDimensionBand, region);
            }

            ProductData validData = null;
            if (isValidBand != null) {
                validData = getSourceData(isValidBand, region);
            }

            // One feature vector is reused for every pixel, so the applier receives the same array
            // each time with new values.
            final double[] data = new double[sourceDimensionNames.length];

            for (int y = 0; y < region.height; y++) {
                for (int x = 0; x < region.width; x++) {
                    // Row-major index into the region, e.g. width 100 at x 5, y 2 gives 205; the
                    // same index addresses the input, valid and target buffers.
                    final int k = y * region.width + x;

                    // Pixels the valid band marks false get the no-data value and skip the model;
                    // without a valid band every pixel goes to the model.
                    if (validData != null && !validData.getElemBooleanAt(k)) {
                        targetData.setElemDoubleAt(k, noDataValue);
                    } else {
                        for (int i = 0; i < data.length; i++) {
                            data[i] = sourceData[i].getElemDoubleAt(k);
                        }
                        targetData.setElemDoubleAt(k, modelApplier.applyWithFeature(data));
                    }
                }
            }
        }
    }


    /**
     * Service provider that lets the GPF framework create this operator from its class.
     */
    public static class Spi extends OperatorSpi {

        public Spi() {
            super(ModelApplicationOp.class);
        }
    }
}
