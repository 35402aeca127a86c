/*
 * Applies a prediction model read from a file to a source product pixel by pixel, writing one
 * target band per output band configuration. The initialize method sets the order: read the model,
 * give it the application properties, build its applier, check the band parameters against the
 * model, build the target product and, if an expression is given, a boolean valid-pixel band. The
 * target copies the source's metadata, geocoding, flags, masks and tie point grids, and can also
 * copy its bands. For each tile, computeTileStack gathers one sample per model dimension band,
 * passes them to the applier and writes the results, or the no-data value for invalid pixels.
 */
package org.esa.snap.datamodeler.op;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.jexp.ParseException;

import java.awt.Rectangle;
import java.io.File;
import java.util.Map;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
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
import org.esa.beam.util.ProductUtils;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.ModelApplicationPropertiesConverter;
import org.esa.snap.glass.ModelApplicationPropertiesDomConverter;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.OutputBandConfigurationConverter;
import org.esa.snap.glass.OutputBandConfigurationDomConverter;
import org.esa.snap.glass.util.ModelException;

@OperatorMetadata(alias="Data.Modeler.Op",
                  version="1.0",
                  authors = "Jane Doe, John Roe",
                  copyright = "(c) 2014 by Example Org",
                  description="Applies a prediction model on an input image.")
public class DataModelerOp extends Operator {

    @SourceProduct(alias = "source", label = "Name")
    private Product sourceProduct;

    @Parameter(description = "Path to a file which has been created with the BEAM 'Prediction Tool'.")
    private File modelFile;

    @Parameter(description = "Whether to output all bands of the source product", defaultValue = "true")
    private boolean outputSourceProductBands;

    @Parameter(description = "The configurations of the model output bands",
            converter = OutputBandConfigurationConverter.class,
            domConverter = OutputBandConfigurationDomConverter.class)
    private OutputBandConfiguration[] outputBandConfigurations;

    /**
     * Position i supplies the model's i-th input value in computeTileStack; validateInputs demands
     * one entry per model source dimension, each naming a band of the source product.
     */
    @Parameter(description = "The bands in the source product which correspond to the source dimensions of the model.")
    private String[] bandsCorrespondingToModelDimensions;

    @Parameter(description = "A set of properties which may be different for different model types",
            converter = ModelApplicationPropertiesConverter.class,
            domConverter = ModelApplicationPropertiesDomConverter.class)
    private ModelApplicationProperties modelApplicationProperties;

    /**
     * Appended to each output band name; createTargetProduct prefixes an underscore when it lacks
     * one.
     */
    @Parameter(description = "Bands suffix.", defaultValue = "")
    private String bandSuffix;

    /**
     * Empty or null means every pixel is processed.
     */
    @Parameter(description = "An expression for the valid pixels (i.e. the pixels which shall be classified).", defaultValue = "")
    private String validPixelExpression;

    /**
     * Output bands in the order of outputBandConfigurations, so index i pairs the band, its
     * configuration and the applier's i-th result.
     */
    private Band[] targetBands;

    /**
     * Boolean band built from validPixelExpression; stays null when no expression is given.
     */
    private Band isValidBand;

    private Model model;

    private ModelApplier modelApplier;
    /**
     * Built by createTargetProduct and handed to the framework at the end of initialize.
     */
    Product targetProduct;

    public void initialize() throws OperatorException {

        try {
            // Any exception from reading is rethrown as an OperatorException that carries only its
            // message.
            model = ModelIO.readModel(modelFile);
            System.out.println("Successfully read model " + modelFile.getName() + ".");
        } catch (Exception e) {
            throw new OperatorException("Could not create model from " + modelFile.getName() + ": " + e.getMessage());
        }

        try {
            // Properties are set on the model before the applier is created from the output band
            // configurations.
            model.setModelApplicationProperties(modelApplicationProperties);
        } catch (ModelException e) {
            throw new OperatorException("Invalid model application properties: " + e.getMessage());
        }

        try {
            modelApplier = model.createModelApplier(outputBandConfigurations);
        } catch (ModelException e) {
            throw new OperatorException("Could not create model applier: " + e.getMessage());
        }

        // Runs after the model is read because it compares against the model's dimension names,
        // and before createTargetProduct, which builds valid-mask expressions from those band
        // names.
        validateInputs();
        // create target product
        createTargetProduct();

        // Without an expression isValidBand stays null and computeTileStack treats every pixel as
        // valid.
        if (validPixelExpression != null && validPixelExpression.length() > 0) {
            // The maths operator's target product holds a single boolean band at index 0; an
            // OperatorException raised while obtaining it is replaced by one naming the
            // expression.
            final BandMathsOp baOp = BandMathsOp.createBooleanExpressionBand(validPixelExpression, sourceProduct);
            try {
                isValidBand = baOp.getTargetProduct().getBandAt(0);
            } catch (OperatorException e) {
                throw new OperatorException("Cannot parse valid pixel expression '" + validPixelExpression + "'");
            }
        }

        setTargetProduct(targetProduct);
    }

    /**
     * Turns a null suffix into an empty one, then checks the band list against the model: a model
     * with three source dimensions needs exactly three band names, each present in the source
     * product, or an OperatorException is thrown.
     */
    private void validateInputs() {
        if (bandSuffix == null) {
            bandSuffix = "";
        }
        final String[] sourceDimensionNames = model.getSourceDimensionNames();
        if (sourceDimensionNames.length != bandsCorrespondingToModelDimensions.length) {
            throw new OperatorException("Number of bandsCorrespondingToModelDimensions (" +
                                                bandsCorrespondingToModelDimensions.length +
                                                ") must be the same as number of source dimensions in the model (" +
                                                sourceDimensionNames.length + ")");
        }
        for (String bandCorrespondingToModelDimension : bandsCorrespondingToModelDimensions) {
            if (!sourceProduct.containsBand(bandCorrespondingToModelDimension)) {
                throw new OperatorException("Source product does not contain " + bandCorrespondingToModelDimension);
            }
        }
    }


    private void createTargetProduct() {
        // The target keeps the source's name, type and raster size, so target pixels line up with
        // the source tiles read in computeTileStack.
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

        // The suffix goes into the auto grouping before the underscore is prefixed: with grouping
        // "rad" and suffix "pred" the grouping becomes "rad:pred" and an output band "chl" is
        // named "chl_pred"; a suffix already starting with "_" is kept as is.
        if (bandSuffix != null && bandSuffix.length() > 0) {
            if (targetProduct.getAutoGrouping() == null) {
                targetProduct.setAutoGrouping(bandSuffix);
            } else {
                targetProduct.setAutoGrouping(targetProduct.getAutoGrouping() + ":" + bandSuffix);
            }
            if (!bandSuffix.startsWith("_")) {
                bandSuffix = "_" + bandSuffix;
            }
        }
        // Only grids not yet in the target are copied, so no grid name is added twice.
        for (TiePointGrid tpg : sourceProduct.getTiePointGrids()) {
            if (!targetProduct.containsTiePointGrid(tpg.getName())) {
                ProductUtils.copyTiePointGrid(tpg.getName(), sourceProduct, targetProduct);
            }
        }

        targetBands = new Band[outputBandConfigurations.length];
        for (int i = 0; i < outputBandConfigurations.length; i++) {
            OutputBandConfiguration modelOutputBandConfiguration = outputBandConfigurations[i];
            String bandName = modelOutputBandConfiguration.getName() + bandSuffix;
            String bandDescription = modelOutputBandConfiguration.getDescription();

            Band band = targetProduct.addBand(bandName, modelOutputBandConfiguration.getDataType());
            band.setDescription(bandDescription);
            // computeTileStack writes this same no-data value for pixels that fail the valid-pixel
            // expression.
            band.setNoDataValue(modelOutputBandConfiguration.getNoData());
            band.setNoDataValueUsed(true);

            // A configuration may yield no index coding; when it does, the coding is registered
            // with the product and gives the band its sample coding and display information.
            final IndexCoding indexCoding = modelOutputBandConfiguration.getIndexCoding(bandName, model);
            if (indexCoding != null) {
                targetProduct.getIndexCodingGroup().add(indexCoding);
                band.setSampleCoding(indexCoding);
                band.setImageInfo(modelOutputBandConfiguration.createImageInfo(indexCoding, model));
            }

            // Every output band gets the same expression, combining the dimension bands' valid
            // masks with validPixelExpression.
            band.setValidPixelExpression(getTargetValidMaskExpression());

            targetBands[i] = band;
        }
        // Output bands were added first, so a source band whose name is already taken by one of
        // them is skipped and the output band keeps that name.
        if (outputSourceProductBands) {
            for (Band band : sourceProduct.getBands()) {
                if (!targetProduct.containsBand(band.getName())) {
                    ProductUtils.copyBand(band.getName(), sourceProduct, targetProduct, true);
                    ProductUtils.copyRasterDataNodeProperties(band, targetProduct.getBand(band.getName()));
                }
            }
        }
    }

    /**
     * Derives one valid-mask expression from the dimension bands and the user expression; a parse
     * failure is rethrown wrapped in an unchecked IllegalStateException.
     */
    private String getTargetValidMaskExpression() {
        try {
            return BandArithmetic.getValidMaskExpression(getDummySourceBandsExpr(),
                                                         new Product[]{sourceProduct}, 0, validPixelExpression);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * References each dimension band once, joined by "+", e.g. bands a and b give "a+b", with each
     * name passed through createExternalName.
     */
    private String getDummySourceBandsExpr() {
        final StringBuilder sb = new StringBuilder();
        for (String bandName : bandsCorrespondingToModelDimensions) {
            if (sb.length() > 0) {
                sb.append("+");
            }
            sb.append(BandArithmetic.createExternalName(bandName));
        }
        return sb.toString();
    }

    /**
     * Fills every model output band for the rectangle in one pass, since the applier yields all
     * outputs of a pixel at once.
     */
    public void computeTileStack(Map<Band, Tile> targetTiles, Rectangle targetRectangle, ProgressMonitor pm) throws OperatorException {

        // One tile per dimension band, in the order of bandsCorrespondingToModelDimensions, so
        // data[i] below is the model's i-th input.
        Tile[] sourceDimensionTiles = new Tile[bandsCorrespondingToModelDimensions.length];
        for (int i = 0; i < bandsCorrespondingToModelDimensions.length; i++) {
            final Band sourceDimensionBand = sourceProduct.getBand(bandsCorrespondingToModelDimensions[i]);
            sourceDimensionTiles[i] = getSourceTile(sourceDimensionBand, targetRectangle);
        }
        Tile isValidTile = null;
        if (isValidBand != null) {
            isValidTile = getSourceTile(isValidBand, targetRectangle);
        }
        for (int y = targetRectangle.y; y < targetRectangle.y + targetRectangle.height; y++) {
            for (int x = targetRectangle.x; x < targetRectangle.x + targetRectangle.width; x++) {

                // Pixels count as valid when no valid-pixel band exists.
                boolean isValid = true;
                if (isValidTile != null) {
                    isValid = isValidTile.getSampleBoolean(x, y);
                }
                if (isValid) {
                    double[] data = new double[sourceDimensionTiles.length];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = sourceDimensionTiles[i].getSampleDouble(x, y);
                    }
                    // The result must hold at least one value per target band; value i goes to
                    // targetBands[i].
                    double[] modeledValues = modelApplier.apply(data);
                    for (int i = 0; i < targetBands.length; i++) {
                        targetTiles.get(targetBands[i]).setSample(x, y, modeledValues[i]);
                    }
                } else {
                    for (int i = 0; i < targetBands.length; i++) {
                        // Invalid pixels get each configuration's no-data value, matching the
                        // value set on the band.
                        targetTiles.get(targetBands[i]).setSample(x, y, outputBandConfigurations[i].getNoData());
                    }
                }
            }
        }
    }

    /**
     * Registers the operator class with GPF; its metadata alias "Data.Modeler.Op" is the name the
     * UI classes look up.
     */
    public static class Spi extends OperatorSpi {
        public Spi() {
            super(DataModelerOp.class);
        }
    }
}
