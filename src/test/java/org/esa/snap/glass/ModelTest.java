/*
 * Exercises the model framework from the registry to the operators: plugin lookup, training on the
 * GlassScenes fixture, file round trips, both application operators, performance evaluation, and
 * the statistics behind Maximum Likelihood. Several tests train through Trainer and compare
 * outputs with an applier made from the model's default output band configurations, as the apply
 * helper does. Hand-fed features with known means and covariances tie distances and probabilities
 * to chi-squared values. The failure cases check exact exception messages.
 */
package org.esa.snap.glass;

import com.bc.ceres.core.ProgressMonitor;
import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.linear.RealMatrix;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.jai.ResolutionLevel;
import org.esa.beam.jai.VirtualBandOpImage;
import org.esa.snap.glass.application.ModelApplicationOp_old;
import org.esa.snap.glass.classification.SupervisedClassifier;
import org.esa.snap.glass.classification.maxlik.MaximumLikelihoodClassifier;
import org.esa.snap.glass.util.PerformanceEvaluationResult;
import org.esa.snap.glass.util.PerformanceEvaluator;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;
import org.esa.snap.glass.util.CovarianceMatrixCalculator;
import org.esa.snap.glass.util.MeansCalculator;
import org.esa.snap.glass.util.ModelException;
import org.esa.snap.core.util.ImageUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelTest {

    @TempDir
    File dir;

    /**
     * Builds one applier and returns each input feature's output array: the classification value
     * first, then one probability per training area.
     */
    private static double[][] apply(Model model, double[][] features) throws ModelException {
        model.setModelApplicationProperties(model.getModelApplicationProperties());
        ModelApplier applier = model.createModelApplier(model.getDefaultOutputBandConfigurations());
        double[][] results = new double[features.length][];
        for (int i = 0; i < features.length; i++) {
            results[i] = applier.apply(features[i]);
        }
        return results;
    }

    @Test
    void registryFindsBothPluginsByNameAndCategory() {
        ModelRegistry registry = ModelRegistry.getInstance();
        assertArrayEquals(new String[]{"Maximum Likelihood"}, registry.getModelNames("Supervised Classification"));
        assertArrayEquals(new String[]{"Linear Regression"}, registry.getModelNames("Regression"));
        // There are two plugins in total, one in each of the two categories above.
        assertEquals(2, registry.getModelNames().length);
        assertEquals("Linear Regression", registry.getModelPlugin("Linear Regression").getName());
    }

    @Test
    void trainedClassifierSurvivesWritingAndReading() throws Exception {
        Model model = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(model);
        double[][] features = {{10, 20}, {61, 89}, {35, 55}, {11, 21}};
        double[][] before = apply(model, features);
        // classification band, then one probability band per training area
        assertEquals(3, before[0].length);
        assertEquals(0, before[0][0]);
        assertEquals(1, before[1][0]);
        // (35, 55) lies midway between the two centres and is left unclassified, shown as -1.
        assertEquals(-1, before[2][0]);
        assertEquals(0, before[3][0]);
        for (double[] result : before) {
            assertTrue(result[1] >= 0 && result[1] <= 1 && result[2] >= 0 && result[2] <= 1);
        }
        assertTrue(before[0][1] > 0.9 && before[0][2] < 0.01);

        File file = new File(dir, "model.glass");
        ModelIO.writeModel(model, file);
        Model read = ModelIO.readModel(file);
        assertArrayEquals(GlassScenes.DIMENSIONS, read.getSourceDimensionNames());
        assertArrayEquals(new String[]{"water", "land"}, read.getTrainingAreaMaskNames());
        assertEquals(Color.GREEN, read.getTrainingAreas()[1].getColor());
        // The second info descriptor holds the covariances; the first, as
        // maximumLikelihoodOfKnownFeatures reads it, is a table of means.
        assertEquals("Covariances", read.getInfoDescriptors()[1].getName());

        // applied by the operator as the registry creates it, from the file and text parameters
        Product source = GlassScenes.scene();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("pathToModelFile", file.getPath());
        // Output configurations and application properties are passed as text from their
        // converters' format, so the operator has to parse them back.
        parameters.put("modelOutputBandConfigurations", new OutputBandConfigurationConverter().format(model.getDefaultOutputBandConfigurations()));
        parameters.put("modelApplicationProperties", new ModelApplicationPropertiesConverter().format(model.getModelApplicationProperties()));
        Map<String, Product> sources = new HashMap<>();
        sources.put("current", source);
        sources.put("original", source);
        Product target = GPF.getDefaultInstance().getOperatorSpiRegistry().getOperatorSpi("Model.Application.Op")
                .createOperator(parameters, sources).getTargetProduct();
        Raster classification = target.getBand("classification").getSourceImage().getData();
        Raster probability = target.getBand("probability_land").getSourceImage().getData();
        Raster[] bands = {source.getBand("band_1").getSourceImage().getData(), source.getBand("band_2").getSourceImage().getData()};
        ModelApplier applier = model.createModelApplier(model.getDefaultOutputBandConfigurations());
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 8; x++) {
                double[] expected = applier.apply(new double[]{bands[0].getSampleDouble(x, y, 0), bands[1].getSampleDouble(x, y, 0)});
                assertEquals(expected[0], classification.getSample(x, y, 0));
                // Probability index 2 is land, because index 1 is the first area, water; values
                // are compared within 1E-6.
                assertEquals(expected[2], probability.getSampleDouble(x, y, 0), 1E-6);
            }
        }
    }

    @Test
    void trainingAreasWithoutValidPixelsAndModelFilesOfUnknownPluginsFail() throws Exception {
        ModelPlugin plugin = ModelRegistry.getInstance().getModelPlugin("Maximum Likelihood");
        Model model = plugin.createModel(plugin.getDefaultSettings(), GlassScenes.DIMENSIONS,
                                         new TrainingArea[]{new TrainingArea("water", Color.BLUE, "")});
        // band_2 never exceeds 93 in the scene, so the expression rejects every pixel and the only
        // area, water, gets none.
        assertEquals("Training area water does not contain valid pixels.",
                     assertThrows(ModelException.class, () -> Trainer.train(model, GlassScenes.scene(), "band_2 > 100", ProgressMonitor.NULL)).getMessage());
        // the valid pixels of the other area do not count for an area without any
        assertEquals("Training area land does not contain valid pixels.",
                     assertThrows(ModelException.class, () -> Trainer.train(GlassScenes.createMaximumLikelihood(), GlassScenes.scene(), "band_1 < 35", ProgressMonitor.NULL)).getMessage());

        File file = new File(dir, "unknown.glass");
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file.toPath()))) {
            // The file holds only a plugin name that has no registered plugin, and reading fails
            // on that name with an IOException.
            out.writeUTF("Neural Network");
        }
        assertEquals("No model plugin named Neural Network",
                     assertThrows(IOException.class, () -> ModelIO.readModel(file)).getMessage());
        assertEquals("Cannot create Maximum Likelihood model: Number of training areas must not be 0",
                     assertThrows(ModelException.class, () -> plugin.createModel(plugin.getDefaultSettings(), GlassScenes.DIMENSIONS, new TrainingArea[0])).getMessage());
    }

    @Test
    void performanceOfAClassifierOnKnownTrainingAreas() throws Exception {
        Model model = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(model);
        Product product = GlassScenes.scene();
        // the second area also takes in the first one's pixels, which are classified as water
        RenderedImage[] areas = {VirtualBandOpImage.createMask("band_1 < 35", product, ResolutionLevel.MAXRES),
                VirtualBandOpImage.createMask("band_2 >= 0", product, ResolutionLevel.MAXRES)};
        PerformanceEvaluationResult result = PerformanceEvaluator.evaluateClassifierPerformance(
                (SupervisedClassifier) model, product, areas[1], areas, ProgressMonitor.NULL);
        // Rows are reference areas and columns are predicted classes. Area 0 has its 20 pixels as
        // water; area 1 (every pixel, since band_2 is at least 17) has 20 as water and 20 as land.
        assertArrayEquals(new int[]{20, 0}, result.getConfusionMatrix()[0]);
        assertArrayEquals(new int[]{20, 20}, result.getConfusionMatrix()[1]);
        // Overall accuracy is 40 correct of 60 counted. Producer accuracy runs along rows, 20/20
        // and 20/40; user accuracy runs down columns, 20/40 and 20/20.
        assertEquals(200 / 3.0, result.getOverallAccuracy(), 1E-9);
        assertArrayEquals(new double[]{100, 50}, result.getProducerAccuracies(), 1E-9);
        assertArrayEquals(new double[]{50, 100}, result.getUserAccuracies(), 1E-9);
        // Kappa: observed agreement is 2/3 and chance agreement is (20*40 + 40*20)/60^2 = 4/9, so
        // (2/3 - 4/9)/(1 - 4/9) = 0.4.
        assertEquals(0.4, result.getKappaCoefficient(), 1E-9);
    }

    @Test
    void meansAndCovariancesOfAKnownDataSet() {
        MeansCalculator meansCalculator = new MeansCalculator(2, GlassScenes.DIMENSIONS);
        meansCalculator.incorporateFeature(0, new double[]{1, 2});
        meansCalculator.incorporateFeature(0, new double[]{3, 6});
        meansCalculator.incorporateFeature(0, new double[]{5, 10});
        meansCalculator.finish();
        // The means are (1+3+5)/3 = 3 and (2+6+10)/3 = 6.
        assertArrayEquals(new double[]{3, 6}, meansCalculator.getMeans()[0]);
        // a class without features has no means
        assertTrue(Double.isNaN(meansCalculator.getMeans()[1][0]));

        CovarianceMatrixCalculator calculator = new CovarianceMatrixCalculator(new double[]{3, 6});
        calculator.incorporateFeature(new double[]{1, 2});
        calculator.incorporateFeature(new double[]{3, 6});
        calculator.incorporateFeature(new double[]{5, 10});
        // a NaN value leaves its own entries out only
        calculator.incorporateFeature(new double[]{Double.NaN, 8});
        calculator.finish();
        RealMatrix covariance = calculator.getCovarianceMatrix();
        // Deviations from the given mean (3, 6) are -2, 0, 2 in x and -4, 0, 4, 2 in y. Each entry
        // divides by its own count less one: 8/2 = 4, 16/2 = 8, and 36/3 = 12, where the NaN row
        // still counts for y.
        assertEquals(4, covariance.getEntry(0, 0), 1E-12);
        assertEquals(8, covariance.getEntry(0, 1), 1E-12);
        assertEquals(8, covariance.getEntry(1, 0), 1E-12);
        assertEquals((16 + 16 + 4) / 3.0, covariance.getEntry(1, 1), 1E-12);
    }

    @Test
    void trainingKeepsAnOrExpressionTogetherAndRecoversFromAFailedRun() throws Exception {
        double[][] features = {{10, 20}, {61, 89}, {13, 18}, {57, 92}};
        Model reference = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(reference);
        // an expression true everywhere: with "mask and a or b" every pixel would train each class
        Model withExpression = GlassScenes.createMaximumLikelihood();
        // Grouped with each area mask, the expression is true wherever the mask is, so the results
        // equal the reference model's.
        Trainer.train(withExpression, GlassScenes.scene(), "band_1 < 0 or band_2 > 0", ProgressMonitor.NULL);
        assertArrayEquals(apply(reference, features), apply(withExpression, features));

        // a run stopped within a tile of another product leaves nothing behind for the next one
        Product other = GlassScenes.scene();
        for (String band : GlassScenes.DIMENSIONS) {
            float[] shifted = new float[40];
            other.getBand(band).getSourceImage().getData().getSamples(0, 0, 8, 5, 0, shifted);
            for (int i = 0; i < shifted.length; i++) {
                // Shifting both bands by 5 makes statistics from this product differ from the
                // scene's, so any of its data left for the next run would show in the comparison
                // below.
                shifted[i] += 5;
            }
            other.getBand(band).setSourceImage(ImageUtils.createFloatImage(8, 5, shifted));
        }
        // The subclass throws on its first train call, so Trainer fails in the middle of its run
        // over the product.
        Model failing = new MaximumLikelihoodClassifier(GlassScenes.DIMENSIONS, reference.getTrainingAreas()) {
            @Override
            public void train(int pass, int classIndex, double[] feature) throws ModelException {
                throw new ModelException("stopped");
            }
        };
        assertThrows(ModelException.class, () -> Trainer.train(failing, other, null, ProgressMonitor.NULL));
        Model retrained = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(retrained);
        assertArrayEquals(apply(reference, features), apply(retrained, features));
    }

    @Test
    void maximumLikelihoodOfKnownFeatures() throws Exception {
        TrainingArea[] areas = {new TrainingArea("a", Color.BLUE, ""), new TrainingArea("b", Color.GREEN, "")};
        // class a: mean (0, 0) and covariance 2/3 on the diagonal; class b far away
        double[][][] features = {{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}, {{50, 50}, {52, 50}, {50, 52}, {51, 53}}};
        MaximumLikelihoodClassifier classifier = new MaximumLikelihoodClassifier(new String[]{"x", "y"}, areas);
        // Class a has variances (1+1)/3 = 2/3 on the diagonal and zero covariance, so the inverse
        // is 1.5 on the diagonal. The point (1, 1) therefore lies at squared distance 1.5 + 1.5 =
        // 3.
        train(classifier, features);
        ChiSquaredDistribution chiSquared = new ChiSquaredDistribution(2);
        // the squared distance of (1, 1) is 3, which follows the chi-squared distribution
        assertEquals(1 - chiSquared.cumulativeProbability(3), classifier.predictClassProbability(new double[]{1, 1}, 0), 1E-9);
        // the default confidence 0.5 takes squared distances up to the chi-squared median, 1.386,
        // and both ways of classifying agree once the properties are read
        classifier.getModelApplicationProperties();
        for (double[] feature : new double[][]{{0.6, 0.6}, {0.75, 0.75}, {1, 1}}) {
            // The squared distance of (f, f) is 1.5 * 2 * f^2. That gives 1.08 for 0.6, which is
            // class a; 1.6875 for 0.75 and 3 for 1 both exceed 1.386 and give -1. Class b is far
            // from all three.
            int expected = 1.5 * 2 * feature[0] * feature[0] <= chiSquared.inverseCumulativeProbability(0.5) ? 0 : -1;
            assertEquals(expected, classifier.predictClassIndexFromFeature(feature));
            assertEquals(expected, classifier.predictClassIndexFromProbabilities(classifier.predictClassProbabilities(feature)));
        }

        // a dimension without a mean for class a is left out of its distance
        features[0] = new double[][]{{Double.NaN, 1, 0}, {Double.NaN, -1, 0}, {Double.NaN, 0, 1}, {Double.NaN, 0, -1}};
        features[1] = new double[][]{{5, 50, 50}, {6, 52, 50}, {4, 50, 52}, {5, 51, 53}};
        classifier = new MaximumLikelihoodClassifier(new String[]{"x", "y", "z"}, areas);
        train(classifier, features);
        chiSquared = new ChiSquaredDistribution(3);
        // Only y and z count for (5, 1, 1), giving squared distance 1.5 + 1.5 = 3, yet the degrees
        // of freedom stay at three dimensions. With y NaN as well, only z counts, giving 1.5.
        assertEquals(1 - chiSquared.cumulativeProbability(3), classifier.predictClassProbability(new double[]{5, 1, 1}, 0), 1E-9);
        assertEquals(1 - chiSquared.cumulativeProbability(1.5), classifier.predictClassProbability(new double[]{5, Double.NaN, 1}, 0), 1E-9);
        JTable means = (JTable) ((JScrollPane) classifier.getInfoDescriptors()[0].getComponent()).getViewport().getView();
        // The means table has a row per class and, from column 1 on, one column per dimension.
        // Class a's x is NaN and its y is 0; class b's x is (5+6+4+5)/4 = 5.
        assertTrue(Double.isNaN((Double) means.getValueAt(0, 1)));
        assertEquals(0.0, means.getValueAt(0, 2));
        assertEquals(5.0, means.getValueAt(1, 1));
    }

    /**
     * Feeds the same features, class by class, in each of two passes, and closes each pass with
     * finishPass before the next begins.
     */
    private static void train(Model model, double[][][] features) throws ModelException {
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < features.length; c++) {
                for (double[] feature : features[c]) {
                    model.train(pass, c, feature);
                }
            }
            model.finishPass(pass);
        }
    }

    @Test
    void earlierApplicationOperatorWritesItsChosenBands() throws Exception {
        Model model = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(model);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("model", model);
        parameters.put("outputClassificationBand", false);
        // There is one flag per training area, in order: water_prob and land_prob are both
        // written, while the classification band is left out.
        parameters.put("outputClassificationProbabilityBands", new boolean[]{true, true});
        parameters.put("outputNewTargetProduct", true);
        parameters.put("useValidPixelExpression", true);
        parameters.put("validPixelExpression", "band_1 < 35");
        Map<String, Product> sources = new HashMap<>();
        sources.put("current", GlassScenes.scene());
        sources.put("original", GlassScenes.scene());
        Product target = new ModelApplicationOp_old.Spi().createOperator(parameters, sources).getTargetProduct();
        // The new target product carries the source bands too, and their values at pixel (0, 0)
        // are fed to the model directly.
        Raster[] bands = {target.getBand("band_1").getSourceImage().getData(), target.getBand("band_2").getSourceImage().getData()};
        double[] probabilities = ((SupervisedClassifier) model).predictClassProbabilities(new double[]{bands[0].getSampleDouble(0, 0, 0), bands[1].getSampleDouble(0, 0, 0)});
        assertEquals(probabilities[0], target.getBand("water_prob").getSourceImage().getData().getSampleDouble(0, 0, 0), 1E-6);
        assertEquals(probabilities[1], target.getBand("land_prob").getSourceImage().getData().getSampleDouble(0, 0, 0), 1E-6);
        assertEquals(null, target.getBand("classification"));
        // pixels outside the valid-pixel expression are no-data in every probability band
        assertTrue(Double.isNaN(target.getBand("land_prob").getSourceImage().getData().getSampleDouble(7, 0, 0)));
    }
}
