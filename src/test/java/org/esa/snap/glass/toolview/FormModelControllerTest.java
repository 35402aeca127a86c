/*
 * Drives the tool-view controller through a full session on the GlassScenes scene. State is set
 * through update(key, value) and the add methods; the model is then trained, evaluated, applied to
 * the training product, and saved and reloaded. The applied classification band is checked pixel
 * by pixel against the model's own applier. Each evaluation's confusion matrix is compared with
 * counts this test works out.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.core.ProgressMonitor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.visat.VisatApp;
import org.esa.snap.glass.GlassScenes;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.registration.ModelRegistry;
import org.esa.snap.glass.util.PerformanceEvaluationResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.Raster;
import java.io.File;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FormModelControllerTest {

    @TempDir
    File dir;

    @Test
    void trainsAndAppliesTheModelOfTheChosenMasks() throws Exception {
        Product product = GlassScenes.scene();
        VisatApp.getApp().getProductManager().addProduct(product);
        FormModelController controller = new FormModelController();
        controller.update("product", product);
        controller.addSourceDimension("band_1");
        controller.addSourceDimension("band_2");
        // The training areas are named like the scene's masks, water and land.
        controller.addTrainingArea(new TrainingArea("water", Color.BLUE, ""));
        controller.addTrainingArea(new TrainingArea("land", Color.GREEN, ""));
        controller.update("method", "Maximum Likelihood");
        controller.update("modelSettings", ModelRegistry.getInstance().getModelPlugin("Maximum Likelihood").getDefaultSettings());
        controller.train(ProgressMonitor.NULL);
        Model model = controller.getModel();
        assertArrayEquals(new String[]{"water", "land"}, model.getTrainingAreaNames());
        PerformanceEvaluationResult trained = controller.evaluateModelPerformance(ProgressMonitor.NULL);
        assertEquals(100.0, trained.getOverallAccuracy(), 1E-9);
        // Before application all 40 pixels are counted, each half of 20 in its own class.
        assertArrayEquals(new int[][]{{20, 0}, {0, 20}}, trained.getConfusionMatrix());

        controller.update("modelOutputBandConfigurationsProperty", model.getDefaultOutputBandConfigurations());
        controller.update("modelProperties", model.getModelApplicationProperties());
        // With an empty suffix the output band is named plain classification, the name read below.
        // It is written into the training product itself.
        controller.update("suffix", "");
        controller.update("outputTrainingProductBands", true);
        assertEquals("Model was successfully applied to training product", controller.applyModel());
        Raster classification = product.getBand("classification").getSourceImage().getData();
        Raster band1 = product.getBand("band_1").getSourceImage().getData();
        Raster band2 = product.getBand("band_2").getSourceImage().getData();
        ModelApplier applier = model.createModelApplier(model.getDefaultOutputBandConfigurations());
        int classified = 0;
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 8; x++) {
                double[] expected = applier.apply(new double[]{band1.getSampleDouble(x, y, 0), band2.getSampleDouble(x, y, 0)});
                assertEquals(expected[0], classification.getSampleDouble(x, y, 0));
                // Counts pixels with a class index of 0 or more; -1 marks the pixels the
                // thresholds left out.
                classified += expected[0] >= 0 ? 1 : 0;
            }
        }
        // the applied thresholds leave some pixels unclassified, and the evaluation leaves them out
        assertTrue(classified < 40);
        int[][] matrix = controller.evaluateModelPerformance(ProgressMonitor.NULL).getConfusionMatrix();
        // The matrix now sums to the classified count instead of to 40.
        assertEquals(classified, matrix[0][0] + matrix[0][1] + matrix[1][0] + matrix[1][1]);

        // saved and loaded as the side buttons do, the model comes back into the form
        File file = new File(dir, "scene.mod");
        ModelIO.writeModel(controller.getModel(), file);
        controller.update("model", null);
        controller.update("model", ModelIO.readModel(file));
        assertArrayEquals(new String[]{"band_1", "band_2"}, controller.getModel().getSourceDimensionNames());
        // The reloaded model gives the first evaluation again, with all 40 pixels on the diagonal,
        // not the reduced one taken after application.
        assertArrayEquals(trained.getConfusionMatrix(), controller.evaluateModelPerformance(ProgressMonitor.NULL).getConfusionMatrix());
        VisatApp.getApp().getProductManager().removeProduct(product);
    }
}
