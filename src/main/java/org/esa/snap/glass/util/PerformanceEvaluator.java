/*
 * Scores a supervised classifier against reference masks and reduces the counts to accuracy
 * figures. It walks the master mask tile by tile. For each pixel whose master sample is 255, it
 * reads one value per source band, applying the band's scaling where set. For each reference mask
 * that is also 255 at that pixel, it asks the classifier for a class and records the pair in a
 * confusion matrix. The band and mask rasters for a tile are fetched on its first such pixel into
 * two static arrays and cleared after the tile, so tiles without such pixels read no band data.
 * The counts then give the overall, producer and user accuracies and Cohen's kappa.
 */
package org.esa.snap.glass.util;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Arrays;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.snap.glass.classification.SupervisedClassifier;

public class PerformanceEvaluator {

    /**
     * Band rasters for the current tile, shared between the tile loop and
     * ensureTileStackIsInitialized; null means they have not been fetched for this tile yet.
     */
    private static Raster[] tileStack;
    /**
     * Reference mask rasters for the current tile, in the order of maskImages; null has the same
     * meaning as for tileStack.
     */
    private static Raster[] maskTileStack;

    public static PerformanceEvaluationResult evaluateClassifierPerformance(SupervisedClassifier supervisedClassifier,
                                                                            Product product,
                                                                            RenderedImage masterMaskImage,
                                                                            RenderedImage[] maskImages,
                                                                            ProgressMonitor pm) {

        PerformanceEvaluationResult performanceEvaluationResult = new PerformanceEvaluationResult();

        String[] sourceDimensionNames = supervisedClassifier.getSourceDimensionNames();
        String[] trainingAreaNames = supervisedClassifier.getTrainingAreaNames();

        int numDimensions = sourceDimensionNames.length;
        if(numDimensions == 0) {
            throw new IllegalArgumentException("No source dimensions set");
        }

        int numClasses = trainingAreaNames.length;
        if(numClasses == 0) {
            throw new IllegalArgumentException("No training areas set");
        }

        Band[] imageStack = new Band[numDimensions];
        for(int i=0;i<numDimensions;i++) {
            // Feature index i always comes from the band named by dimension i.
            imageStack[i] = product.getBand(sourceDimensionNames[i]);
        }

        int[][] confusionMatrix = new int[numClasses][numClasses];
        for(int i=0;i<numClasses;i++) {
            Arrays.fill(confusionMatrix[i],0);
        }

        // Row sums count reference pixels per class and column sums count predicted pixels per
        // class; both feed the per-class accuracies and kappa.
        double[] rowSums = new double[numClasses];
        double[] columnSums = new double[numClasses];

        int numClassifiedPixels = 0;
        int numCorrectlyClassifiedPixels = 0;

        // Read once here, outside the per-pixel loop.
        boolean[] scalingApplied = new boolean[imageStack.length];
        for(int i=0;i<imageStack.length;i++) {
            scalingApplied[i] = imageStack[i].isScalingApplied();
        }

        // An evaluation that failed within a tile left that tile's rasters behind.
        tileStack = null;
        maskTileStack = null;

        // Progress advances one unit for each tile of the master mask.
        pm.beginTask("", masterMaskImage.getNumXTiles() * masterMaskImage.getNumYTiles());

        for(int xTile = 0; xTile < masterMaskImage.getNumXTiles(); xTile++) {
            for(int yTile = 0; yTile < masterMaskImage.getNumYTiles(); yTile++) {

                Raster generalMaskTile = masterMaskImage.getTile(xTile, yTile);

                int tileHeight = generalMaskTile.getHeight();
                int tileMinY = generalMaskTile.getMinY();

                for(int y=tileMinY;y<tileMinY+tileHeight;y++) {
                    int tileWidth = generalMaskTile.getWidth();
                    int tileMinX = generalMaskTile.getMinX();
                    for(int x=tileMinX;x<tileMinX+tileWidth;x++) {

                        // Only pixels whose master-mask sample in band 0 is 255 are evaluated.
                        int anyMask = generalMaskTile.getSample(x,y,0);
                        if(anyMask == 255) {
                            // Both stacks are read over the same tile bounds, so pixel (x, y)
                            // addresses the same location in every raster.
                            ensureTileStackIsInitialized(generalMaskTile.getBounds(), imageStack);
                            ensureMaskTileStackIsInitialized(generalMaskTile.getBounds(), maskImages);

                            double[] feature = new  double[imageStack.length];
                            for(int bandIndex=0;bandIndex<imageStack.length;bandIndex++) {
                                feature[bandIndex] = tileStack[bandIndex].getSampleDouble(x,y,0);

                                if(scalingApplied[bandIndex]) {
                                    // Replaces the raw sample with the band's scaled value.
                                    feature[bandIndex] = imageStack[bandIndex].scale(feature[bandIndex]);
                                }
                            }

                            // A pixel that lies inside several masks is classified and counted
                            // once for each of them.
                            for(int maskIndex=0;maskIndex<maskTileStack.length;maskIndex++) {
                                int mask = maskTileStack[maskIndex].getSample(x,y,0);
                                if(mask == 255) {
                                    int classIndex = supervisedClassifier.predictClassIndexFromFeature(feature);
                                    // A pixel that no class accepts is left out of the counts.
                                    if(classIndex < 0) {
                                        continue;
                                    }

                                    // A reference class of 1 predicted as 2 increments cell
                                    // [1][2], rowSums[1] and columnSums[2].
                                    confusionMatrix[maskIndex][classIndex] += 1;
                                    rowSums[maskIndex] += 1.0;
                                    columnSums[classIndex] += 1.0;

                                    numClassifiedPixels++;
                                    if(classIndex == maskIndex) {
                                        numCorrectlyClassifiedPixels++;
                                    }
                                }
                            }
                        }
                    }
                }

                // Clearing the stacks makes the next tile fetch rasters over its own bounds.
                tileStack = null;
                maskTileStack = null;

                pm.worked(1);
            }
        }

        // The percentage of counted pixels on the diagonal; 90 correct out of 120 gives 75.0.
        double overallAccuracy = ((double) numCorrectlyClassifiedPixels / numClassifiedPixels) * 100.0;

        double[] producerAccuracies = new double[numClasses];
        double[] userAccuracies = new double[numClasses];

        double kappaLeftCoefficient = 0.0;
        double kappaRightCoefficient = 0.0;

        for(int i=0;i<numClasses;i++) {
            kappaLeftCoefficient += confusionMatrix[i][i];
            kappaRightCoefficient += rowSums[i] * columnSums[i];

            // confusionMatrix[i][i] * 100 is integer arithmetic, then divided by a double sum; 30
            // correct out of 40 reference pixels gives 75.0.
            producerAccuracies[i] = ((confusionMatrix[i][i] * 100) / rowSums[i]);
            userAccuracies[i] = ((confusionMatrix[i][i] * 100) / columnSums[i]);
        }

        // Observed agreement p_o is the diagonal total divided by the number of counted pixels N.
        kappaLeftCoefficient /= numClassifiedPixels;
        // Expected chance agreement p_e is the sum of rowSums[i] * columnSums[i] divided by N
        // squared.
        kappaRightCoefficient /= Math.pow(numClassifiedPixels, 2.0);

        // kappa = (p_o - p_e) / (1 - p_e); p_o = 0.75 and p_e = 0.5 give 0.5.
        double kappaCoefficient = (kappaLeftCoefficient - kappaRightCoefficient) /
                (1.0 - kappaRightCoefficient);

        performanceEvaluationResult.setConfusionMatrix(confusionMatrix);
        performanceEvaluationResult.setProducerAccuracies(producerAccuracies);
        performanceEvaluationResult.setUserAccuracies(userAccuracies);
        performanceEvaluationResult.setOverallAccuracy(overallAccuracy);
        performanceEvaluationResult.setKappaCoefficient(kappaCoefficient);

        return performanceEvaluationResult;
    }


    /**
     * Fetches each band's source-image data over the tile bounds, but only when no rasters have
     * been fetched for the current tile yet.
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
     * Same lazy fetch as for the bands, applied to every reference mask image over the same
     * bounds.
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
