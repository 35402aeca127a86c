/*
 * Trains a model from a product by walking a combined mask image tile by tile and passing each
 * selected pixel's band values to the model, once per pass. train builds one mask image per
 * training area from the area mask, the optional valid-pixel expression and the source bands' own
 * valid conditions. It also builds a general mask that joins all areas with "or". Before any pass
 * it checks that every area has at least one valid pixel. trainModelPerRaster then visits every
 * general-mask tile, loading that tile's band and area rasters into two static arrays shared with
 * the ensure methods, and calls model.train for each area covering the pixel; model.finishPass
 * follows each pass.
 */
package org.esa.snap.glass;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.jexp.ParseException;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.StxFactory;
import org.esa.beam.framework.dataop.barithm.BandArithmetic;
import org.esa.beam.jai.ResolutionLevel;
import org.esa.beam.jai.VirtualBandOpImage;
import org.esa.beam.util.StringUtils;
import org.esa.snap.glass.util.ModelException;

/**
 * Trainer for GLASS models
 */
public class Trainer {

    /**
     * Source-band rasters of the tile being processed, indexed like the model's source dimension
     * names; null until a tile's first selected pixel and reset after each tile.
     */
    private static Raster[] tileStack;
    /**
     * Training-area mask rasters of the tile being processed, indexed like the model's training
     * area mask names, with the same null-until-needed lifecycle as tileStack.
     */
    private static Raster[] maskTileStack;


    /**
     * Train given model
     * @param model the model
     * @param product the product the model is trained with.
     * @param validPixelExpression a expression to define valid pixels
     * @param pm a monitor to inform the user about progress
     * @throws IOException
     * @throws ParseException
     * @throws ModelException
     */
    public static void train(Model model, Product product, String validPixelExpression, ProgressMonitor pm) throws IOException, ParseException, ModelException {

        // The order of these names fixes the index of each value in the feature vector and the
        // class index given to model.train.
        String[] sourceDimensionNames = model.getSourceDimensionNames();
        String[] trainingAreaMaskNames = model.getTrainingAreaMaskNames();

        if (sourceDimensionNames.length == 0) {
            throw new IllegalArgumentException("No source dimensions set");
        }
        if (trainingAreaMaskNames.length == 0) {
            throw new IllegalArgumentException("No training areas set");
        }

        Band[] sourceBands = new Band[sourceDimensionNames.length];
        StringBuilder sourceBandExpressionBuilder = new StringBuilder();
        for (int i = 0; i < sourceDimensionNames.length; i++) {
            String sourceDimensionName = sourceDimensionNames[i];
            sourceBands[i] = product.getBand(sourceDimensionName);
            sourceBandExpressionBuilder.append(sourceDimensionName);
            if (i < sourceDimensionNames.length - 1) {
                sourceBandExpressionBuilder.append(" + ");
            }
        }
        // For names a and b this is "a + b"; it is used only as the expression whose band valid
        // conditions getValidMaskExpression folds into the mask expressions below.
        String sourceBandExpression = sourceBandExpressionBuilder.toString();


        RenderedImage[] trainingAreaImages = new RenderedImage[trainingAreaMaskNames.length];
        boolean validPixelExpressionIsGiven = StringUtils.isNotNullAndNotEmpty(validPixelExpression);

        // With a valid expression the result has the form "(valid) and (a or b or c)". The
        // parentheses keep an or-chain on either side from binding looser than the and.
        StringBuilder generalMaskExpressionBuilder = new StringBuilder();
        if (validPixelExpressionIsGiven) {
            generalMaskExpressionBuilder.append("(").append(validPixelExpression).append(") and (");
        }
        for (int i = 0; i < trainingAreaMaskNames.length; i++) {
            String externalTrainingAreaMaskName = BandArithmetic.createExternalName(trainingAreaMaskNames[i]);
            String maskImageExpression;
            if (validPixelExpressionIsGiven) {
                // For area water and valid expression v this gives "water and (v)", so an area
                // pixel also has to satisfy the valid-pixel expression.
                maskImageExpression = externalTrainingAreaMaskName + " and (" + validPixelExpression + ")";
            } else {
                maskImageExpression = externalTrainingAreaMaskName;
            }
            // Adds the source bands' valid conditions, so area pixels where any source band is
            // invalid are left out of this area's mask.
            String validMaskExpression = BandArithmetic.getValidMaskExpression(sourceBandExpression, new Product[]{product}, 0, maskImageExpression);

            VirtualBandOpImage maskImage = VirtualBandOpImage.createMask(validMaskExpression, product, ResolutionLevel.MAXRES);
            trainingAreaImages[i] = maskImage;

            generalMaskExpressionBuilder.append(externalTrainingAreaMaskName);
            if (i < trainingAreaMaskNames.length - 1) {
                generalMaskExpressionBuilder.append(" or ");
            }
        }
        if (validPixelExpressionIsGiven) {
            generalMaskExpressionBuilder.append(")");
        }
        String generalMaskExpression = generalMaskExpressionBuilder.toString();
        // With areas a and b and valid expression v this is "(v) and (a or b)" plus the band valid
        // conditions, so a pixel is selected when it lies in any area.
        String validGeneralMaskExpression = BandArithmetic.getValidMaskExpression(sourceBandExpression, new Product[]{product}, 0, generalMaskExpression);

        VirtualBandOpImage generalMask = VirtualBandOpImage.createMask(validGeneralMaskExpression, product, ResolutionLevel.MAXRES);

        int numberOfPasses = model.getNumberOfPasses();

        // One unit per tile per pass plus one per validated area; for 4 by 3 tiles, 2 passes and 3
        // areas the total is 4*3*2+3 = 27.
        pm.beginTask("Training model", generalMask.getNumXTiles() * generalMask.getNumYTiles() * numberOfPasses + trainingAreaMaskNames.length);

        pm.setSubTaskName("Validating training areas");
        for (int i = 0; i < trainingAreaMaskNames.length; i++) {
            String trainingAreaMaskName = trainingAreaMaskNames[i];
            Mask originalMask = product.getMaskGroup().get(trainingAreaMaskName);
            // The count is taken over the original mask, restricted to the ROI of the area's own
            // valid mask. Training stops with an error if any single area has no valid pixel,
            // before any pass runs.
            StxFactory trainingAreaStxFactory = new StxFactory().withRoiImage(trainingAreaImages[i]);
            // The histogram total over the ROI counts the pixels that lie in the area's own mask
            // image.
            int numberOfValidPixels = trainingAreaStxFactory.create(originalMask, ProgressMonitor.NULL).getHistogram().getTotals()[0];
            if (numberOfValidPixels == 0) {
                throw new ModelException("Training area " + trainingAreaMaskName + " does not contain valid pixels.");
            }
            pm.worked(1);
        }

        // Every pass reads all tiles again; pass is zero-based and finishPass runs only after the
        // whole pass has finished.
        for (int pass = 0; pass < numberOfPasses; pass++) {
            pm.setSubTaskName("Processing training pass " + (pass + 1) + " of  " + numberOfPasses);

            trainModelPerRaster(model, sourceBands, trainingAreaImages, generalMask, pass, pm);

            model.finishPass(pass);
        }
    }

    private static void trainModelPerRaster(Model model, Band[] imageStack, RenderedImage[] trainingAreaImages, VirtualBandOpImage generalMask, int pass, ProgressMonitor pm) throws IOException, ModelException {
        // Flags are read once per pass, so the pixel loop calls scale only for bands whose raw
        // samples need converting.
        boolean[] scalingApplied = new boolean[imageStack.length];
        for (int i = 0; i < imageStack.length; i++) {
            scalingApplied[i] = imageStack[i].isScalingApplied();
        }
        // A run that failed within a tile left that tile's rasters behind.
        tileStack = null;
        maskTileStack = null;

        // for all tiles of mask
        for (int xTile = 0; xTile < generalMask.getNumXTiles(); xTile++) {
            for (int yTile = 0; yTile < generalMask.getNumYTiles(); yTile++) {
                Raster generalMaskTile = generalMask.getTile(xTile, yTile);
                // for all pixel in tile
                int tileHeight = generalMaskTile.getHeight();
                int tileMinY = generalMaskTile.getMinY();
                for (int y = tileMinY; y < tileMinY + tileHeight; y++) {
                    int tileWidth = generalMaskTile.getWidth();
                    int tileMinX = generalMaskTile.getMinX();
                    for (int x = tileMinX; x < tileMinX + tileWidth; x++) {
                        int anyMask = generalMaskTile.getSample(x, y, 0);
                        // The code treats 255 as a set mask sample. A tile with no selected pixel
                        // never loads its band or area rasters.
                        if (anyMask == 255) {

                            // initialize the data tiles of the source bands and the associated class masks
                            ensureTileStackIsInitialized(generalMaskTile.getBounds(), imageStack);
                            // Both stacks load on the tile's first selected pixel and are reused
                            // for its other pixels. They use the general-mask tile bounds, so x
                            // and y index them directly.
                            ensureMaskTileStackIsInitialized(generalMaskTile.getBounds(), trainingAreaImages);

                            // create the feature vector for the training
                            double[] feature = new double[imageStack.length];
                            for (int bandIndex = 0; bandIndex < imageStack.length; bandIndex++) {
                                feature[bandIndex] = tileStack[bandIndex].getSampleDouble(x, y, 0);
                                if (scalingApplied[bandIndex]) {
                                    feature[bandIndex] = imageStack[bandIndex].scale(feature[bandIndex]);
                                }
                            }

                            // use the feature vector for training models of all classes it belongs to
                            for (int maskIndex = 0; maskIndex < maskTileStack.length; maskIndex++) {
                                // A pixel inside several areas trains each of those classes with
                                // the same feature vector.
                                if (maskTileStack[maskIndex].getSample(x, y, 0) == 255) {
                                    model.train(pass, maskIndex, feature);
                                }
                            }
                        }
                    }
                }
                // dispose of old data
                tileStack = null;
                // Required because the ensure methods check only for null and not the bounds;
                // without the reset the next tile would read the previous tile's rasters.
                maskTileStack = null;

                pm.worked(1);
            }
        }
    }

    /**
     * Loads the region given by bounds from each band's source image, only when tileStack is null;
     * otherwise bounds is ignored.
     */
    private static void ensureTileStackIsInitialized(Rectangle bounds, Band[] imageStack) {
        if (tileStack == null) {
            tileStack = new Raster[imageStack.length];
            for (int i = 0; i < imageStack.length; i++) {
                tileStack[i] = imageStack[i].getSourceImage().getData(bounds);
            }
        }
    }

    /**
     * Loads the region given by bounds from each training-area mask image, only when maskTileStack
     * is null, in the same way as the band stack.
     */
    private static void ensureMaskTileStackIsInitialized(Rectangle bounds, RenderedImage[] maskImageStack) {
        if (maskTileStack == null) {
            maskTileStack = new Raster[maskImageStack.length];
            for (int i = 0; i < maskImageStack.length; i++) {
                maskTileStack[i] = maskImageStack[i].getData(bounds);
            }
        }
    }

}
