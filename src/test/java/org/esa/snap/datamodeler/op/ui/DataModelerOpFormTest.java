/*
 * Checks the data-modeler operator form end to end. A trained Maximum Likelihood model is written
 * to a temporary file, and the scene is registered and selected in the VisatApp product manager so
 * the form takes it as its source. Choosing the model file and running the form model handler
 * fills the operator parameters, and GPF then builds a product whose classification matches the
 * model's own applier pixel by pixel. Parsed parameter text is pushed through the same handler to
 * check that loading restores the thresholds together with their training-area names.
 */
package org.esa.snap.datamodeler.op.ui;

import com.bc.ceres.binding.PropertySet;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.ui.TargetProductSelector;
import org.esa.beam.visat.VisatApp;
import org.esa.snap.glass.GlassScenes;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.ModelApplicationPropertiesConverter;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.OutputBandConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.Raster;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataModelerOpFormTest {

    @TempDir
    File dir;

    @Test
    void formFillsTheOperatorParametersFromTheChosenModel() throws Exception {
        Model model = GlassScenes.createMaximumLikelihood();
        GlassScenes.train(model);
        File modelFile = new File(dir, "scene.mod");
        ModelIO.writeModel(model, modelFile);
        Product product = GlassScenes.scene();
        // The form is built only after the product is registered and selected, so that prepareShow
        // can take it as source, as the assertSame below checks.
        VisatApp.getApp().getProductManager().addProduct(product);
        VisatApp.getApp().setSelectedProduct(product);
        assertTrue(new DataModelerOpAction().isEnabled());

        DataModelerOpForm form = new DataModelerOpForm(new TargetProductSelector(), VisatApp.getApp(), "Data.Modeler.Op");
        form.prepareShow();
        DataModelerOpFormModel formModel = form.getFormModel();
        assertSame(product, formModel.getSourceProduct());
        formModel.setPropertyValue("modelFile", modelFile);
        // The handler runs on the current map after modelFile is set, and the checks below read
        // the dimensions and output configurations it put there.
        form.getDataModelerOpFormModelHandler().updateModel(formModel.getParameterMap());

        assertArrayEquals(GlassScenes.DIMENSIONS, (String[]) formModel.getParameterMap().get("bandsCorrespondingToModelDimensions"));
        // There are three configurations: the classification band, plus one probability band for
        // each of the two training areas, water and land.
        assertEquals(3, ((OutputBandConfiguration[]) formModel.getParameterMap().get("outputBandConfigurations")).length);
        Product target = GPF.createProduct("Data.Modeler.Op", formModel.getParameterMap(), formModel.getSourceProduct());
        Raster classification = target.getBand("classification").getSourceImage().getData();
        Raster band1 = product.getBand("band_1").getSourceImage().getData();
        Raster band2 = product.getBand("band_2").getSourceImage().getData();
        model.setModelApplicationProperties(model.getModelApplicationProperties());
        ModelApplier applier = model.createModelApplier(model.getDefaultOutputBandConfigurations());
        // The loops cover the whole 8 by 5 scene that GlassScenes builds.
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 8; x++) {
                double[] expected = applier.apply(new double[]{band1.getSampleDouble(x, y, 0), band2.getSampleDouble(x, y, 0)});
                assertEquals(expected[0], classification.getSampleDouble(x, y, 0));
            }
        }

        // Load Parameters: the saved texts come back through the converters and the form model
        // handler, one threshold a training area, each named
        Map<String, Object> saved = new HashMap<>(formModel.getParameterMap());
        // The text holds the plugin name and then, after ';', the named parameters: two thresholds
        // in training-area order, 0.3 for water and 0.7 for land.
        saved.put("modelApplicationProperties", new ModelApplicationPropertiesConverter().parse("Maximum Likelihood;probabilityThresholds=0.3,0.7"));
        form.getDataModelerOpFormModelHandler().updateModel(saved);
        PropertySet loaded = ((ModelApplicationProperties) formModel.getParameterMap().get("modelApplicationProperties")).parameters;
        assertArrayEquals(new double[]{0.3, 0.7}, (double[]) loaded.getValue("probabilityThresholds"));
        assertArrayEquals(new String[]{"water", "land"}, (String[]) loaded.getDescriptor("probabilityThresholds").getAttribute("trainingAreaNames"));
        form.prepareHide();
        // The product manager is reached through the static VisatApp.getApp(), so the product is
        // removed to leave it as it was found.
        VisatApp.getApp().getProductManager().removeProduct(product);
    }
}
