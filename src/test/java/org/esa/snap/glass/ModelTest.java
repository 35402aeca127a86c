package org.esa.snap.glass;

import com.bc.ceres.core.ProgressMonitor;
import org.apache.commons.math3.linear.RealMatrix;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.jai.ResolutionLevel;
import org.esa.beam.jai.VirtualBandOpImage;
import org.esa.snap.glass.classification.SupervisedClassifier;
import org.esa.snap.glass.util.PerformanceEvaluationResult;
import org.esa.snap.glass.util.PerformanceEvaluator;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;
import org.esa.snap.glass.util.CovarianceMatrixCalculator;
import org.esa.snap.glass.util.MeansCalculator;
import org.esa.snap.glass.util.ModelException;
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

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelTest {

    @TempDir
    File dir;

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
        assertEquals("Covariances", read.getInfoDescriptors()[1].getName());

        // applied by the operator as the registry creates it, from the file and text parameters
        Product source = GlassScenes.scene();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("pathToModelFile", file.getPath());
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
                assertEquals(expected[2], probability.getSampleDouble(x, y, 0), 1E-6);
            }
        }
    }

    @Test
    void trainingAreasWithoutValidPixelsAndModelFilesOfUnknownPluginsFail() throws Exception {
        ModelPlugin plugin = ModelRegistry.getInstance().getModelPlugin("Maximum Likelihood");
        Model model = plugin.createModel(plugin.getDefaultSettings(), GlassScenes.DIMENSIONS,
                                         new TrainingArea[]{new TrainingArea("water", Color.BLUE, "")});
        assertEquals("Training area water does not contain valid pixels.",
                     assertThrows(ModelException.class, () -> Trainer.train(model, GlassScenes.scene(), "band_2 > 100", ProgressMonitor.NULL)).getMessage());

        File file = new File(dir, "unknown.glass");
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file.toPath()))) {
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
        assertArrayEquals(new int[]{20, 0}, result.getConfusionMatrix()[0]);
        assertArrayEquals(new int[]{20, 20}, result.getConfusionMatrix()[1]);
        assertEquals(200 / 3.0, result.getOverallAccuracy(), 1E-9);
        assertArrayEquals(new double[]{100, 50}, result.getProducerAccuracies(), 1E-9);
        assertArrayEquals(new double[]{50, 100}, result.getUserAccuracies(), 1E-9);
        assertEquals(0.4, result.getKappaCoefficient(), 1E-9);
    }

    @Test
    void meansAndCovariancesOfAKnownDataSet() {
        MeansCalculator meansCalculator = new MeansCalculator(2, GlassScenes.DIMENSIONS);
        meansCalculator.incorporateFeature(0, new double[]{1, 2});
        meansCalculator.incorporateFeature(0, new double[]{3, 6});
        meansCalculator.incorporateFeature(0, new double[]{5, 10});
        meansCalculator.finish();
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
        assertEquals(4, covariance.getEntry(0, 0), 1E-12);
        assertEquals(8, covariance.getEntry(0, 1), 1E-12);
        assertEquals(8, covariance.getEntry(1, 0), 1E-12);
        assertEquals((16 + 16 + 4) / 3.0, covariance.getEntry(1, 1), 1E-12);
    }
}
