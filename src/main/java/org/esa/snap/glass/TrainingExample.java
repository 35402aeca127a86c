package org.esa.snap.glass;

import com.bc.ceres.core.ProgressMonitor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.snap.core.gpf.main.GPT;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;

import java.awt.Color;
import java.io.File;

/**
 * Example: trains a Maximum Likelihood model from the masks of a product and writes the model
 * file. Usage: {@code TrainingExample <image> <model file> <mask>=<expression>...}; the image's
 * channels become the bands band_1 ..., each mask a training area. It prints the model's info and
 * the parameters with which Model.Application.Op applies it.
 */
public class TrainingExample {

    private static final Color[] COLORS = {Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA};

    public static void main(String[] args) throws Exception {
        // At least one mask is needed besides the image and the model file, and the number of
        // training areas is the argument count minus 2.
        if (args.length < 3) {
            System.err.println("Usage: TrainingExample <image> <model file> <mask>=<expression>...");
            System.exit(1);
        }
        Product product = GPT.readProduct(new File(args[0]));
        TrainingArea[] trainingAreas = new TrainingArea[args.length - 2];
        for (int i = 0; i < trainingAreas.length; i++) {
            // Splitting at the first '=' lets the expression itself contain '='. Colours cycle
            // through the five in COLORS, so a sixth mask gets blue again.
            String[] mask = args[i + 2].split("=", 2);
            Color color = COLORS[i % COLORS.length];
            product.addMask(mask[0], mask[1], "", color, 0.5);
            // The training area's description is the mask expression, and its label starts as the
            // mask name.
            trainingAreas[i] = new TrainingArea(mask[0], color, mask[1]);
        }
        Band[] bands = product.getBands();
        String[] sourceDimensions = new String[bands.length];
        // Every band of the product, in product order, becomes a source dimension of the model.
        for (int i = 0; i < bands.length; i++) {
            sourceDimensions[i] = bands[i].getName();
        }
        ModelPlugin plugin = ModelRegistry.getInstance().getModelPlugin("Maximum Likelihood");
        Model model = plugin.createModel(plugin.getDefaultSettings(), sourceDimensions, trainingAreas);
        Trainer.train(model, product, null, ProgressMonitor.NULL);
        System.out.println("Model: " + model.getName() + " (" + model.getCategory() + ")");
        System.out.println("Source dimensions: " + String.join(", ", model.getSourceDimensionNames()));
        System.out.println("Training areas: " + String.join(", ", model.getTrainingAreaNames()));
        for (ModelInfoDescriptor descriptor : model.getInfoDescriptors()) {
            System.out.println("Info: " + descriptor.getName());
        }
        ModelIO.writeModel(model, new File(args[1]));
        System.out.println("Written: " + args[1]);
        System.out.println("Apply with: -PmodelOutputBandConfigurations=\""
                           + new OutputBandConfigurationConverter().format(model.getDefaultOutputBandConfigurations())
                           + "\" -PmodelApplicationProperties=\""
                           + new ModelApplicationPropertiesConverter().format(model.getModelApplicationProperties()) + "\"");
    }
}
