/*
 * Builds the shared test fixture: an 8 by 5 two-band scene with water and land masks, and a
 * two-area Maximum Likelihood model. The model's area names equal the scene's mask names, so
 * training can find each area's pixels through its mask.
 */
package org.esa.snap.glass;

import com.bc.ceres.core.ProgressMonitor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.snap.core.util.ImageUtils;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;
import org.esa.snap.glass.util.ModelException;

import java.awt.Color;

/**
 * A small scene of two regions and a Maximum Likelihood model of its two training areas.
 */
public class GlassScenes {

    /**
     * Order matters: band_1 is feature index 0 and band_2 is index 1 in the feature vectors the
     * tests build.
     */
    public static final String[] DIMENSIONS = {"band_1", "band_2"};

    public static Model createMaximumLikelihood() throws ModelException {
        ModelPlugin plugin = ModelRegistry.getInstance().getModelPlugin("Maximum Likelihood");
        TrainingArea water = new TrainingArea("water", Color.BLUE, "");
        TrainingArea land = new TrainingArea("land", Color.GREEN, "");
        return plugin.createModel(plugin.getDefaultSettings(), DIMENSIONS, new TrainingArea[]{water, land});
    }

    /**
     * A scene whose left half ("water") lies around (10, 20) and right half ("land") around
     * (60, 90), with masks over each half.
     */
    public static Product scene() {
        int w = 8;
        int h = 5;
        float[][] data = new float[2][w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The offsets come from sin and cos of the pixel index, so each call gives the
                // same values. Pixel 0, for example, gets dx 0 and dy 3, so band_1 is 10 and
                // band_2 is 23.
                int i = y * w + x;
                double dx = 3 * Math.sin(i);
                double dy = 3 * Math.cos(3 * i);
                // With amplitude 3, band_1 stays within 7 to 13 in the left four columns and
                // within 57 to 63 in the right four. The masks' threshold of 35 therefore splits
                // the halves cleanly, 20 pixels each.
                data[0][i] = (float) (x < w / 2 ? 10 + dx : 60 + dy);
                data[1][i] = (float) (x < w / 2 ? 20 + dy : 90 + dx);
            }
        }
        Product product = new Product("scene", "test", w, h);
        for (int b = 0; b < 2; b++) {
            product.addBand(DIMENSIONS[b], ProductData.TYPE_FLOAT32).setSourceImage(ImageUtils.createFloatImage(w, h, data[b]));
        }
        product.addMask("water", "band_1 < 35", "", Color.BLUE, 0.5);
        product.addMask("land", "band_1 >= 35", "", Color.GREEN, 0.5);
        return product;
    }

    public static void train(Model model) throws Exception {
        Trainer.train(model, scene(), null, ProgressMonitor.NULL);
    }
}
