/*
 * Tests the GPF operator registered as Sarong.Lowpass, a box filter over the chosen bands.
 * sourceProduct builds a 4 by 3 band whose value equals its pixel index, 0 to 11 row by row, and
 * can add an IdePix flag band. run passes string parameters with a fixed window height of 3 and
 * returns the filtered band_1. The tests cover window means with edge copies, rejection by
 * expression or flags, and the messages of the parameter checks.
 */
package org.esa.snap.sarong;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.FlagCoding;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.gpf.GPF;
import org.esa.snap.core.gpf.OperatorException;
import org.esa.snap.core.util.ImageUtils;
import org.junit.jupiter.api.Test;

import java.awt.image.Raster;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SarongLowPassFilterOpTest {

    private static final int W = 4;
    private static final int H = 3;

    private static Product sourceProduct(float[] flags) {
        Product product = new Product("scene", "test", W, H);
        float[] data = new float[W * H];
        for (int i = 0; i < data.length; i++) {
            data[i] = i;
        }
        product.addBand("band_1", ProductData.TYPE_FLOAT32).setSourceImage(ImageUtils.createFloatImage(W, H, data));
        if (flags != null) {
            // The flag band is added only when flags are given, so a test can run without one and
            // reach the check that asks for an expression.
            Band flagBand = product.addBand(SarongConstants.IDEPIX_FLAGS_NAME, ProductData.TYPE_INT32);
            flagBand.setSampleCoding(new FlagCoding(SarongConstants.IDEPIX_FLAGS_NAME));
            flagBand.setSourceImage(ImageUtils.createFloatImage(W, H, flags));
        }
        return product;
    }

    private static Raster run(Product source, String expression, String width) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sourceBands", "band_1");
        parameters.put("filterWindowWidth", width);
        parameters.put("filterWindowHeight", "3");
        parameters.put("validPixelExpression", expression);
        Map<String, Product> sources = new HashMap<>();
        sources.put("sourceProduct", source);
        Product target = GPF.createProduct("Sarong.Lowpass", parameters, sources);
        return target.getBand("band_1").getSourceImage().getData();
    }

    @Test
    void boxMeansWithBorderCopyAndExpressionRejectsPixels() {
        Raster result = run(sourceProduct(null), "band_1 != 6", "3");
        // interior pixel (1,1): mean of 0,1,2,4,5,6,8,9,10
        assertEquals(5.0, result.getSampleFloat(1, 1, 0), 1e-6);
        // corner (0,0) with edge copies: 0,0,1 / 0,0,1 / 4,4,5
        assertEquals(15.0 / 9, result.getSampleFloat(0, 0, 0), 1e-6);
        // corner (3,2): 6,7,7 / 10,11,11 / 10,11,11
        assertEquals(84.0 / 9, result.getSampleFloat(3, 2, 0), 1e-5);
        // Pixel (2, 1) holds 6 and is rejected, so its output is NaN. Yet (1, 1) keeps 6 in its
        // sum, 45/9 = 5, so rejected pixels still count in their neighbours' windows.
        assertTrue(Float.isNaN(result.getSampleFloat(2, 1, 0)));
    }

    @Test
    void flagBandRejectsInvalidCloudAndLandPixels() {
        float[] flags = new float[W * H];
        // Pixels 1, 2 and 3 of the top row carry the invalid, cloud and land bits. With an empty
        // expression, the flag band decides which pixels are rejected.
        flags[1] = 1 << SarongConstants.IDEPIX_INVALID_BIT;
        flags[2] = 1 << SarongConstants.IDEPIX_CLOUD_BIT;
        flags[3] = 1 << SarongConstants.IDEPIX_LAND_BIT;
        flags[5] = 1 << 5;
        Raster result = run(sourceProduct(flags), "", "3");
        assertTrue(Float.isNaN(result.getSampleFloat(1, 0, 0)));
        assertTrue(Float.isNaN(result.getSampleFloat(2, 0, 0)));
        assertTrue(Float.isNaN(result.getSampleFloat(3, 0, 0)));
        // Pixel (1, 1) has only bit 5 set and is kept. Its mean is still 5, so the flagged
        // neighbours in its window count too.
        assertEquals(5.0, result.getSampleFloat(1, 1, 0), 1e-6);
    }

    @Test
    void checksAnswerWithTheirMessages() {
        assertEquals("Please select at least one band to filter.",
                     assertThrows(OperatorException.class, () -> {
                         Map<String, Object> parameters = new HashMap<>();
                         Map<String, Product> sources = new HashMap<>();
                         sources.put("sourceProduct", sourceProduct(null));
                         GPF.createProduct("Sarong.Lowpass", parameters, sources);
                     }).getMessage());
        assertEquals("Filter window width must be > 0 and < product width.",
                     assertThrows(OperatorException.class, () -> run(sourceProduct(null), "band_1 > 0", "5")).getMessage());
        assertEquals("Source product does not contain IdePix flag band - please set valid pixel expression instead.",
                     assertThrows(OperatorException.class, () -> run(sourceProduct(null), "", "3")).getMessage());
        assertEquals("The given expression 'band_9 > 0' is not compatible with the source product.",
                     assertThrows(OperatorException.class, () -> run(sourceProduct(null), "band_9 > 0", "3")).getMessage());
    }
}
