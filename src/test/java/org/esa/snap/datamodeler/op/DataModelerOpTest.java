/*
 * Runs the data-modeler operator, found through the GPF registry, on a small scene with a trained
 * model written to a temporary file. It then compares the operator's classification band, pixel by
 * pixel, with the result of applying the same model directly. A second test checks the operator's
 * error messages for a missing model file, for a band count unlike the model's number of
 * dimensions, and for a band absent from the source. The helper parameters builds the settings
 * from the model, and run creates the operator with the scene as its only source.
 */
package org.esa.snap.datamodeler.op;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.snap.glass.GlassScenes;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationPropertiesConverter;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.OutputBandConfigurationConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.Raster;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataModelerOpTest {

    /**
     * JUnit gives each test a fresh directory, so the two tests' model files never meet.
     */
    @TempDir
    File dir;

    private Product run(Map<String, Object> parameters, Product source) {
        Map<String, Product> sources = new HashMap<>();
        sources.put("source", source);
        // The operator is found by its alias. getTargetProduct initialises it, so configuration
        // errors are thrown from this call, which the second test relies on.
        return GPF.getDefaultInstance().getOperatorSpiRegistry().getOperatorSpi("Data.Modeler.Op")
                .createOperator(parameters, sources).getTargetProduct();
    }

    private Map<String, Object> parameters(Model model, File modelFile) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("modelFile", modelFile.getPath());
        // Source band names, given in the order of the model's dimensions.
        parameters.put("bandsCorrespondingToModelDimensions", "band_1,band_2");
        parameters.put("outputBandConfigurations", new OutputBandConfigurationConverter().format(model.getDefaultOutputBandConfigurations()));
        parameters.put("modelApplicationProperties", new ModelApplicationPropertiesConverter().format(model.getModelApplicationProperties()));
        return parameters;
    }

    @Test
    void classifiesTheSourceWithTheSavedModel() throws Exception {
        Model model = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(model);
        File modelFile = new File(dir, "scene.model");
        ModelIO.writeModel(model, modelFile);
        Map<String, Object> parameters = parameters(model, modelFile);
        // Pixels where this expression is false must come out as -1 below.
        parameters.put("validPixelExpression", "band_2 < 80");
        Product source = GlassScenes.scene();
        Product target = run(parameters, source);
        assertEquals(3 + 2, target.getNumBands());
        Raster classification = target.getBand("classification").getSourceImage().getData();
        Raster band1 = source.getBand("band_1").getSourceImage().getData();
        Raster band2 = source.getBand("band_2").getSourceImage().getData();
        model.setModelApplicationProperties(model.getModelApplicationProperties());
        ModelApplier applier = model.createModelApplier(model.getDefaultOutputBandConfigurations());
        int water = 0;
        // The loops cover the 8 by 5 pixels that the scene is taken to have.
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 8; x++) {
                double b2 = band2.getSampleDouble(x, y, 0);
                // pixels outside the valid-pixel expression get the band's no-data value
                double expected = b2 < 80 ? applier.apply(new double[]{band1.getSampleDouble(x, y, 0), b2})[0] : -1;
                assertEquals(expected, classification.getSampleDouble(x, y, 0));
                // Only valid pixels can be counted here, since invalid ones expect -1.
                water += expected == 0 ? 1 : 0;
            }
        }
        // at the default confidence 0.5, the water pixels whose squared distance lies below the
        // chi-squared median
        assertEquals(6, water);
    }

    @Test
    void missingModelFilesAndMismatchedBandsAreRejected() throws Exception {
        Model model = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(model);
        File modelFile = new File(dir, "scene.model");
        ModelIO.writeModel(model, modelFile);
        Map<String, Object> missing = parameters(model, new File(dir, "none.model"));
        assertTrue(assertThrows(OperatorException.class, () -> run(missing, GlassScenes.scene()))
                .getMessage().startsWith("Could not create model from none.model"));
        Map<String, Object> mismatched = parameters(model, modelFile);
        // One band name against the model's two dimensions.
        mismatched.put("bandsCorrespondingToModelDimensions", "band_1");
        assertEquals("Number of bandsCorrespondingToModelDimensions (1) must be the same as number of source dimensions in the model (2)",
                     assertThrows(OperatorException.class, () -> run(mismatched, GlassScenes.scene())).getMessage());
        Map<String, Object> absent = parameters(model, modelFile);
        // A band name the scene lacks; the expected message names it.
        absent.put("bandsCorrespondingToModelDimensions", "band_1,band_9");
        assertEquals("Source product does not contain band_9",
                     assertThrows(OperatorException.class, () -> run(absent, GlassScenes.scene())).getMessage());
    }
}
