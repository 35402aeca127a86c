/*
 * Runs SuperresAction against the application's shared product manager. A product that mixes an
 * 8×8 smooth band with a 16×16 checkerboard must come back as a 16×16 product whose one band
 * carries the checkerboard. A product whose bands share one size must be cancelled, and with
 * nothing selected the action must print its message. closeProducts resets the shared state after
 * each test.
 */
package org.esa.snap.superres;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.util.ImageUtils;
import org.esa.snap.rcp.SnapApp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SuperresActionTest {

    /**
     * The checkerboard alternates 50 and 150; the ramp is 100 + 2x + y, so pixel (3, 1) holds 107.
     */
    private static void addBand(Product product, String name, int w, int h, boolean texture) {
        float[] data = new float[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // texture: a fine checkerboard; low resolution: a smooth ramp
                data[y * w + x] = texture ? ((x + y) % 2) * 100 + 50 : 100 + 2 * x + y;
            }
        }
        product.addBand(new Band(name, ProductData.TYPE_FLOAT32, w, h)).setSourceImage(ImageUtils.createFloatImage(w, h, data));
    }

    @AfterEach
    void closeProducts() {
        // The application instance outlives each test, so every product is removed and the
        // selection cleared; the no-product test depends on that.
        SnapApp app = SnapApp.getDefault();
        while (app.getProductManager().getProductCount() > 0) {
            app.getProductManager().removeProduct(app.getProductManager().getProduct(0));
        }
        app.setSelectedProduct(null);
    }

    @Test
    void sharpensTheLowResolutionBandsWithTheTexture() {
        Product product = new Product("scene", "test", 16, 16);
        addBand(product, "low", 8, 8, false);
        addBand(product, "high", 16, 16, true);
        SnapApp.getDefault().getProductManager().addProduct(product);
        Product target = new SuperresAction().superres(product);
        assertNotNull(target);
        assertEquals(16, target.getSceneRasterWidth());
        assertEquals(16, target.getSceneRasterHeight());
        assertEquals(1, target.getNumBands());
        Raster sharpened = target.getBand("low").getSourceImage().getData();
        assertEquals(16, sharpened.getWidth());
        // neighbours within one low-resolution pixel now differ the way the checkerboard does
        int differing = 0;
        // Each even (x, y) starts a 2×2 block covering one 8×8 pixel; there x + y is even, so x
        // holds the checkerboard's 50 and x + 1 its 150, giving 64 pairs.
        for (int y = 0; y < 16; y += 2) {
            for (int x = 0; x < 16; x += 2) {
                double dark = sharpened.getSampleDouble(x, y, 0);
                double bright = sharpened.getSampleDouble(x + 1, y, 0);
                if (bright - dark > 1) {
                    differing++;
                }
            }
        }
        // More than half of the 64 pairs must rise by over 1 from the dark to the bright pixel.
        assertTrue(differing > 32, "texture transferred in " + differing + " of 64 pixels");
    }

    @Test
    void productWithBandsOfOneSizeIsCancelled() {
        Product product = new Product("scene", "test", 8, 8);
        addBand(product, "a", 8, 8, false);
        addBand(product, "b", 8, 8, true);
        SnapApp.getDefault().getProductManager().addProduct(product);
        assertTrue(new SuperresDialog(SnapApp.getDefault().getAppContext(), product, true).cancelled);
        assertNull(new SuperresAction().superres(product));
    }

    @Test
    void noProductShowsTheInformationMessage() {
        // The message goes to standard output; the finally block restores it even when the action
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            new SuperresAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "superres"));
        } finally {
            System.setOut(out);
        }
        assertEquals("Input selection error: Please select a Sentinel-2 data source", captured.toString().trim());
    }
}
