/*
 * Applies a loaded classification model to a source product pixel by pixel, writing per-class
 * probability bands and an index-coded classification band. initialize loads the model from a file
 * if none was passed, then either builds a new target product from the source's metadata,
 * geocoding, flags, masks, bands and tie-point grids, or reuses the source product itself.
 * updateProductBands then adds, reuses or removes the output bands and records them in
 * targetBands, probability bands first and the classification band last. computeTileStack depends
 * on that order to match tiles to bands. An optional valid-pixel expression becomes a boolean
 * band, and pixels where it is false get no-data values.
 */
package org.esa.snap.glass.application;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.TiePointGrid;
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
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.classification.SupervisedClassifier;
import org.esa.snap.glass.classification.maxlik.MaximumLikelihoodClassifier;

@OperatorMetadata(alias = "Model.Application.Op",
                  version = "1.0",
                  authors = "Jane Doe, John Roe",
                  copyright = "(c) 2014 by Example Corp",
                  description = "An operator which applies the current model to the training source product.",
                  internal = true)
public class ModelApplicationOp_old extends Operator {

    /**
     * Supplies the model's input bands, read per tile. It also becomes the target product when no
     * new product is requested.
     */
    @SourceProduct(alias = "current")
    private Product sourceProduct;

    /**
     * Its bands are added to or removed from the target product depending on
     * outputTrainingProductBands.
     */
    @SourceProduct(alias = "original")
    private Product originalTrainingProduct;

    @Parameter(description = "Path to a file which has been created with the GLaSS Supervised Classification Classifier Tool.")
    private String pathToModelFile;

    /**
     * When set, it is used directly and pathToModelFile is never read.
     */
    @Parameter(description = "Modelwhich has been created with the GLaSS Supervised Classification Classifier Tool.")
    private Model model;

    @Parameter(description = "The data nodes of the source product which shall serve as model input.")
    private String[] rasterDataInputNodes;

    @Parameter(description = "Whether to create a new target product", defaultValue = "false")
    private boolean outputNewTargetProduct;

    @Parameter(description = "Whether to output all bands of the training product", defaultValue = "true")
    private boolean outputTrainingProductBands;

    @Parameter(description = "Whether to output a band which assigns each pixel to one class", defaultValue = "true")
    private boolean outputClassificationBand;

    /**
     * Runs parallel to the model's training area names: entry i decides whether class i gets a
     * band named after the class plus the suffix. It is indexed per class in updateProductBands
     * and computeTileStack, so it needs an entry for every class.
     */
    @Parameter(description = "Whether to output bands which show the classification probabilities for each pixel to each class." +
                             "If a model does not output probabilities, a band with binary information is created.")
    private boolean[] outputClassificationProbabilityBands;

    @Parameter(description = "The band names of the training product.")
    private String[] originalTrainingProductBandNames;

    /**
     * createNewTargetProduct also skips source bands ending in this suffix, so probability bands
     * left over from an earlier run are rebuilt rather than copied.
     */
    @Parameter(description = "Classification probability bands suffix.", defaultValue = "_prob")
    private String outputClassificationProbabilitySuffix;

    @Parameter(description = "Whether to use an expression for the valid pixels (i.e. the pixels which shall be classified)", defaultValue = "false")
    private boolean useValidPixelExpression;

    /**
     * Evaluated only when useValidPixelExpression is true and the expression is non-empty.
     */
    @Parameter(description = "An expression for the valid pixels (i.e. the pixels which shall be classified).", defaultValue = "true")
    private String validPixelExpression;


    /**
     * Band names looked up in sourceProduct; their order fixes the order of the feature vector
     * handed to the classifier.
     */
    private String[] sourceDimensionNames;
    /**
     * Training area names. Index i is both the value written to the classification band and the
     * position in the predicted probability array.
     */
    private String[] targetClasses;
    private Band[] targetBands;

    /**
     * Stays null unless a valid-pixel expression is in use, in which case it is a boolean band
     * computed over sourceProduct.
     */
    private Band isValidBand;

    /**
     * NaN marks unclassified pixels in the float probability bands.
     */
    public static final float PROB_NO_DATA_VALUE = Float.NaN;
    public static final int CLASS_NO_DATA_VALUE = -1;

    Product targetProduct;

    /**
     * The order of steps matters: the model must be present before dimension and class names are
     * read, and updateProductBands needs those names and the target product before it can run.
     */
    @Override
    public void initialize() throws OperatorException {
        if(model == null) {
            File modelFile = new File(pathToModelFile);
            if (!modelFile.exists()) {
                throw new OperatorException("Could not find model file at " + pathToModelFile);
            }
            try {
                model = ModelIO.readModel(modelFile);
            } catch (Exception e) {
                throw new OperatorException("Could not create model from " + modelFile.getName() + ": " + e.getMessage());
            }
        }
        sourceDimensionNames = model.getSourceDimensionNames();
        targetClasses = model.getTrainingAreaNames();
        if (outputNewTargetProduct) {
            createNewTargetProduct();
        } else {
            // Reusing the source product means the output bands are added to, or removed from, the
            // caller's own product.
            targetProduct = sourceProduct;
            Band[] bands = targetProduct.getBands();
            for (Band band : bands) {
                if (!band.isSourceImageSet()) {
                    band.getSourceImage();  // this re-initializes the source image
                }
            }
        }
        updateProductBands();
        // If any of the three conditions fails, isValidBand stays null and every pixel in each
        // tile is classified.
        if (useValidPixelExpression && validPixelExpression != null && validPixelExpression.length() > 0) {
            final BandMathsOp baOp = BandMathsOp.createBooleanExpressionBand(validPixelExpression, sourceProduct);
            isValidBand = baOp.getTargetProduct().getBandAt(0);
        }
        setTargetProduct(targetProduct);
    }

    /**
     * Copies a product's header, geocoding, flag codings, flag bands, masks, times, bands and
     * tie-point grids. The name checks skip anything already present, such as flag bands added by
     * copyFlagBands, so nothing is added twice.
     */
    public static Product copyProduct(final Product src) {
        final Product copy = new Product(src.getName(), src.getProductType(),
                                         src.getSceneRasterWidth(),
                                         src.getSceneRasterHeight());

        ProductUtils.copyMetadata(src, copy);
        ProductUtils.copyGeoCoding(src, copy);
        ProductUtils.copyFlagCodings(src, copy);
        ProductUtils.copyFlagBands(src, copy, true);
        ProductUtils.copyMasks(src, copy);
        copy.setStartTime(src.getStartTime());
        copy.setEndTime(src.getEndTime());
        for (Band band : src.getBands()) {
            if(!copy.containsBand(band.getName())) {
                ProductUtils.copyBand(band.getName(), src, copy, true);
                ProductUtils.copyRasterDataNodeProperties(band, copy.getBand(band.getName()));
            }
        }
        for (TiePointGrid tpg : src.getTiePointGrids()) {
            if(!copy.containsTiePointGrid(tpg.getName())) {
                ProductUtils.copyTiePointGrid(tpg.getName(), src, copy);
            }
        }

        return copy;
    }

    /**
     * Does the same copying as copyProduct, except that bands are copied only when
     * outputTrainingProductBands is set and bands with the probability suffix are skipped.
     */
    private void createNewTargetProduct() {
        targetProduct = new Product(sourceProduct.getName(), sourceProduct.getProductType(),
                                    sourceProduct.getSceneRasterWidth(),
                                    sourceProduct.getSceneRasterHeight());
        ProductUtils.copyMetadata(sourceProduct, targetProduct);
        ProductUtils.copyGeoCoding(sourceProduct, targetProduct);
        ProductUtils.copyFlagCodings(sourceProduct, targetProduct);
        ProductUtils.copyFlagBands(sourceProduct, targetProduct, true);
        ProductUtils.copyMasks(sourceProduct, targetProduct);

        targetProduct.setStartTime(sourceProduct.getStartTime());
        targetProduct.setEndTime(sourceProduct.getEndTime());

        if (outputTrainingProductBands) {
            for (Band band : sourceProduct.getBands()) {
                if(!targetProduct.containsBand(band.getName())) {
                    if (!band.getName().endsWith(outputClassificationProbabilitySuffix)) {
                        ProductUtils.copyBand(band.getName(), sourceProduct, targetProduct, true);
                        ProductUtils.copyRasterDataNodeProperties(band, targetProduct.getBand(band.getName()));
                    }
                }
            }
        }
        for (TiePointGrid tpg : sourceProduct.getTiePointGrids()) {
            if(!targetProduct.containsTiePointGrid(tpg.getName())) {
                ProductUtils.copyTiePointGrid(tpg.getName(), sourceProduct, targetProduct);
            }
        }
    }

    /**
     * Looks up the band by its fixed name, so this does nothing when updateProductBands has
     * removed the classification band.
     */
    private void addClassificationIndexColoursToProduct() {
        final Band classifBand = targetProduct.getBand("classification");
        if (classifBand != null) {
            classifBand.setImageInfo(createImageInfo(classifBand.getIndexCoding()));
        }
    }

    /**
     * Builds one palette point per index-coding sample, coloured by the training area at the same
     * position. Because updateProductBands gives class i the value i, three classes yield points
     * at values 0, 1 and 2.
     */
    private ImageInfo createImageInfo(IndexCoding indexCoding) {
        final int sampleCount = indexCoding.getSampleCount();
        final ColorPaletteDef.Point[] points = new ColorPaletteDef.Point[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            final String name = indexCoding.getSampleName(i);
            final int value = indexCoding.getSampleValue(i);
            Color color = model.getTrainingAreas()[i].getColor();
            points[i] = new ColorPaletteDef.Point(value, color, name);
        }
        return new ImageInfo(new ColorPaletteDef(points, points.length));
    }

    /**
     * Works in three passes: probability bands per class, then the classification band, then the
     * training product's bands. Bands are reused when they already exist and removed when they are
     * switched off.
     */
    private void updateProductBands() {
        List<Band> targetBandList = new ArrayList<>();
        for (int i = 0; i < targetClasses.length; i++) {
            // For example, class "water" with the default suffix gives the band name "water_prob".
            String bandName = targetClasses[i] + outputClassificationProbabilitySuffix;
            Band probBand = targetProduct.getBand(bandName);
            if (outputClassificationProbabilityBands[i]) {
                if (probBand != null) {
                    // Clears the existing band's previous source image before listing it as one of
                    // this operator's outputs.
                    probBand.setSourceImage(null);
                    targetBandList.add(probBand);
                } else {
                    final Band b = targetProduct.addBand(bandName, ProductData.TYPE_FLOAT32);
                    b.setNoDataValue(PROB_NO_DATA_VALUE);
                    b.setNoDataValueUsed(true);
                    targetBandList.add(b);
                }
            } else {
                if (probBand != null) {
                    targetProduct.removeBand(probBand);
                }
            }
        }
        if (outputClassificationBand) {
            Band classifBand = targetProduct.getBand("classification");
            // Any old coding is dropped and a fresh one is built, so the class list always matches
            // the current model.
            IndexCoding indexCoding = targetProduct.getIndexCodingGroup().get("classification");
            if (indexCoding != null) {
                targetProduct.getIndexCodingGroup().remove(indexCoding);
            }
            indexCoding = new IndexCoding("classification");
            for (int i = 0; i < targetClasses.length; ++i) {
                // The integer i is the value stored per pixel in the classification band for this
                // class.
                indexCoding.addIndex(targetClasses[i], i, targetClasses[i]);
            }
            targetProduct.getIndexCodingGroup().add(indexCoding);
            if (classifBand != null) {
                classifBand.setSourceImage(null);
                classifBand.setSampleCoding(indexCoding);
                targetBandList.add(classifBand);
            } else {
                // INT8 holds -128 to 127, which covers the no-data value -1 and class indices up
                // to 127.
                final Band b = targetProduct.addBand("classification", ProductData.TYPE_INT8);
                b.setSampleCoding(indexCoding);
                b.setNoDataValue(CLASS_NO_DATA_VALUE);
                b.setNoDataValueUsed(true);
                targetBandList.add(b);
            }
        } else {
            if (targetProduct.containsBand("classification")) {
                Band band = targetProduct.getBand("classification");
                targetProduct.removeBand(band);
            }
        }
        // Adds the training product's own band objects, not copies, for every name the target does
        // not already contain.
        if(outputTrainingProductBands) {
            for (Band b : originalTrainingProduct.getBands()) {
                if(!targetProduct.containsBand(b.getName())) {
                    targetProduct.addBand(b);
                }
            }
        } else {
            for (Band b : originalTrainingProduct.getBands()) {
                if(targetProduct.containsBand(b.getName())) {
                    targetProduct.removeBand(targetProduct.getBand(b.getName()));
                }
            }
        }
        // computeTileStack relies on the order of this array.
        targetBands = targetBandList.toArray(new Band[targetBandList.size()]);
        // band coding and image info
        addClassificationIndexColoursToProduct();
    }

    /**
     * Runs once per target rectangle for all output bands together. It reads one source tile per
     * model dimension, builds a feature vector for each valid pixel and writes probabilities and
     * the class index into the matching target tiles.
     */
    @Override
    public void computeTileStack(Map<Band, Tile> targetTiles, Rectangle targetRectangle,
                                 ProgressMonitor pm) throws OperatorException {
        long t1 = System.currentTimeMillis();
        // One tile per model input band, in the same order as sourceDimensionNames.
        final Tile[] sourceDimensionTiles = new Tile[sourceDimensionNames.length];
        for (int i = 0; i < sourceDimensionNames.length; i++) {
            Band sourceDimensionBand = sourceProduct.getBand(sourceDimensionNames[i]);
            sourceDimensionTiles[i] = getSourceTile(sourceDimensionBand, targetRectangle);
        }
        long t2 = System.currentTimeMillis();
        System.out.println("t2-t1 = " + (t2-t1) + " for rect " + targetRectangle);

        long t3 = System.currentTimeMillis();
        Tile isValidTile = null;
        if (isValidBand != null) {
            isValidTile = getSourceTile(isValidBand, targetRectangle);
        }
        long t4 = System.currentTimeMillis();
        System.out.println("t4-t3 = " + (t4-t3) + " for rect " + targetRectangle);

        // Feature vector reused for every pixel, with one slot per input band.
        double[] data = new double[sourceDimensionTiles.length];
        SupervisedClassifier supervisedClassifier = null;
        // Only models in this category are applied. For any other category, valid pixels get no
        // samples written.
        boolean isSupervisedClassification = model.getCategory().equals("Supervised Classification");
        if (isSupervisedClassification) {
            supervisedClassifier = (MaximumLikelihoodClassifier) model;
        }

        // When the classification band is output, updateProductBands appends it after the
        // probability bands, so it is the last entry of targetBands; otherwise every entry is a
        // probability band and there is no classification tile.
        final int numberOfProbBands = outputClassificationBand ? targetBands.length - 1 : targetBands.length;
        Tile[] probTargetTiles = new Tile[numberOfProbBands];
        for (int i = 0; i < numberOfProbBands; i++) {
            probTargetTiles[i] = targetTiles.get(targetBands[i]);
        }
        Tile classifTargetTile = outputClassificationBand ? targetTiles.get(targetBands[targetBands.length-1]) : null;

        for (int y = targetRectangle.y; y < targetRectangle.y + targetRectangle.height; y++) {
            for (int x = targetRectangle.x; x < targetRectangle.x + targetRectangle.width; x++) {
                boolean isValid = true;
                if (isValidTile != null) {
                    isValid = isValidTile.getSampleBoolean(x, y);
                }
                if (isValid) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = sourceDimensionTiles[i].getSampleDouble(x, y);
                    }
                    if (isSupervisedClassification) {
                        double[] predictedClassProbabilities = supervisedClassifier.predictClassProbabilities(data);
                        // index advances only for enabled classes, mapping class i to its slot in
                        // probTargetTiles. For example, flags {true, false, true} send class 0 to
                        // tile 0 and class 2 to tile 1.
                        int index = 0;
                        for (int i = 0; i < predictedClassProbabilities.length; i++) {
                            if (outputClassificationProbabilityBands[i]) {
                                probTargetTiles[index++].setSample(x, y, predictedClassProbabilities[i]);
                            }
                        }
                        if (outputClassificationBand) {
                            int predictedClassIndex = supervisedClassifier.predictClassIndexFromFeature(data);
                            classifTargetTile.setSample(x, y, predictedClassIndex);
                        }
                    }
                } else {
                    // Invalid pixels get NaN in every probability tile and -1 in the
                    // classification tile. The classification band is INT8, so -1 is stored as
                    // the no-data value.
                    for (int i = 0; i < numberOfProbBands; i++) {
                        probTargetTiles[i].setSample(x, y, PROB_NO_DATA_VALUE);
                    }
                    if (classifTargetTile != null) {
                        classifTargetTile.setSample(x, y, CLASS_NO_DATA_VALUE);
                    }
                }
            }
        }
    }

    /**
     * Service provider that lets the operator framework create this operator by its class.
     */
    public static class Spi extends OperatorSpi {
        public Spi() {
            super(ModelApplicationOp_old.class);
        }
    }
}
