/*
 * Checks LUTForwardModel against a lookup table that LUTForwardModelExample writes into a fresh
 * temporary folder, comparing each modelled spectrum with the example's formula at the same
 * inputs. Every model is built from a one-row band of sun zenith angles and the fixed aerosol
 * value. Per pixel, the helper then runs processAuxdata, getModeledSignal and finishOptimization
 * in that order, as an optimization would. The tests cover interpolation and clamping, lookups
 * outside the angles held in memory, the difference-quotient Jacobian and the configurations that
 * init refuses.
 */
package org.esa.snap.siocs.fub.lut;

import Jama.Matrix;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.binding.ValidationException;
import com.bc.ceres.core.ProgressMonitor;
import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.util.ImageUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.esa.snap.siocs.fub.lut.LUTForwardModelExample.WAVELENGTHS;
import static org.esa.snap.siocs.fub.lut.LUTForwardModelExample.formula;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LUTForwardModelTest {

    /**
     * One aerosol value serves init, processAuxdata and the expected formula, so model and
     * expectation always see the same aerosol input.
     */
    private static final double AOT = 0.3;

    @TempDir
    File dir;

    /**
     * Each argument becomes one pixel of a scene one row high; init learns from these values which
     * sun zenith angles the scene needs.
     */
    private static RasterDataNode sunZenithBand(float... sunZenith) {
        Product product = new Product("scene", "test", sunZenith.length, 1);
        Band band = product.addBand("sun_zenith", ProductData.TYPE_FLOAT32);
        band.setSourceImage(ImageUtils.createFloatImage(sunZenith.length, 1, sunZenith));
        return band;
    }

    /**
     * The scene band is the only raster and AOT the only value given for the constants.
     */
    private LUTForwardModel initModel(PropertySet config, float... sunZenith) throws Exception {
        LUTForwardModel model = new LUTForwardModel(config);
        model.init(new RasterDataNode[]{sunZenithBand(sunZenith)}, new double[]{AOT}, ProgressMonitor.NULL);
        return model;
    }

    /**
     * processAuxdata turns the angle and the aerosol value into the two leading entries of the
     * parameter vector, and chl and tsm follow them. Calling finishOptimization after every
     * spectrum makes each call stand for one pixel's complete optimization, which the
     * file-descriptor count in the second test relies on.
     */
    private static double[] signal(LUTForwardModel model, double sza, double chl, double tsm) throws Exception {
        double[] aux = model.processAuxdata(new double[]{sza}, new double[]{AOT});
        double[] signal = model.getModeledSignal(new double[]{aux[0], aux[1], chl, tsm});
        model.finishOptimization(signal, null);
        return signal;
    }

    private static double[] formulae(double sza, double chl, double tsm) {
        double[] expected = new double[WAVELENGTHS.length];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = formula(sza, AOT, chl, tsm, WAVELENGTHS[i]);
        }
        return expected;
    }

    @Test
    void modelledSignalFollowsTheTableOnAndBetweenGridPoints() throws Exception {
        LUTForwardModel model = initModel(LUTForwardModelExample.createConfig(LUTForwardModelExample.writeLut(dir)), 5, 20, 40);
        // on grid points in sza, chl (exponential) and tsm (linear); aot lies between its points
        assertArrayEquals(formulae(30, 1, 5), signal(model, 30, 1, 5), 1E-6);
        // between grid points: the table's formula is linear in each interpolated coordinate
        assertArrayEquals(formulae(20, 3, 2.5), signal(model, 20, 3, 2.5), 1E-6);
        // beyond the grid the values of its ends are taken
        assertArrayEquals(formulae(60, 10, 10), signal(model, 70, 20, 12), 1E-6);
        // The bounds are the ends of the chl and tsm grids: the lowest values the second test
        // evaluates, 0.1 and 0, and the upper ends 10 and 10 that clamping falls back to.
        assertArrayEquals(new double[]{0.1, 0}, model.getLowerBounds());
        assertArrayEquals(new double[]{10, 10}, model.getUpperBounds());
    }

    @Test
    void anglesOutsideTheLoadedRangeAreReadFromTheFile() throws Exception {
        // a scene of small sun zenith angles keeps only the grid points 0 and 30 in memory
        LUTForwardModel model = initModel(LUTForwardModelExample.createConfig(LUTForwardModelExample.writeLut(dir)), 5, 5, 5);
        // chl on its grid point 1, then between 1 and 10 in the same cached cell
        assertArrayEquals(formulae(45, 1, 2.5), signal(model, 45, 1, 2.5), 1E-6);
        // The same point, asked for again after finishOptimization has ended the first lookup,
        // must give the same spectrum.
        assertArrayEquals(formulae(45, 1, 2.5), signal(model, 45, 1, 2.5), 1E-6);
        assertArrayEquals(formulae(45, 3, 2.5), signal(model, 45, 3, 2.5), 1E-6);
        assertArrayEquals(formulae(45, 3, 2.5), signal(model, 45, 3, 2.5), 1E-6);
        assertArrayEquals(formulae(15, 3, 2.5), signal(model, 15, 3, 2.5), 1E-6);
        // each pixel's reader of the table is closed when its optimization finishes
        int open = new File("/proc/self/fd").list().length;
        // Sixteen pixels at sun zenith 50, beyond the angles in memory, so each one reads from the
        // file.
        for (double chl : new double[]{0.1, 0.5, 1, 3}) {
            for (double tsm : new double[]{0, 2.5, 5, 7.5}) {
                assertArrayEquals(formulae(50, chl, tsm), signal(model, 50, chl, tsm), 1E-6);
            }
        }
        // The last argument allows 5 descriptors of slack; a reader left open for each pixel would
        // add about 16 and fail.
        assertEquals(open, new File("/proc/self/fd").list().length, 5);
    }

    @Test
    void jacobianIsTheDifferenceQuotientOfTheModelledSignal() throws Exception {
        LUTForwardModel model = initModel(LUTForwardModelExample.createConfig(LUTForwardModelExample.writeLut(dir)), 5, 20, 40);
        double[] aux = model.processAuxdata(new double[]{20}, new double[]{AOT});
        Matrix jacobian = model.getJacobianMatrix(new double[]{aux[0], aux[1], 3, 2.5});
        double[] signal = model.getModeledSignal(new double[]{aux[0], aux[1], 3, 2.5});
        double[] chlNode = model.getModeledSignal(new double[]{aux[0], aux[1], 1, 2.5});
        double[] tsmStep = model.getModeledSignal(new double[]{aux[0], aux[1], 3, 2.6});
        assertEquals(3, jacobian.getRowDimension());
        assertEquals(2, jacobian.getColumnDimension());
        for (int i = 0; i < 3; i++) {
            // chl 3 lies between grid points 1 and 10, and its entry is the quotient back to the
            // lower point, (f(3) − f(1)) / (3 − 1).
            assertEquals((signal[i] - chlNode[i]) / 2, jacobian.get(i, 0), 1E-6);
            assertEquals((tsmStep[i] - signal[i]) / 0.1, jacobian.get(i, 1), 1E-5);
        }
        // on a grid point the quotient runs to the upper neighbour
        Matrix onNode = model.getJacobianMatrix(new double[]{aux[0], aux[1], 1, 5});
        // With chl on grid point 1 the upper neighbour is 10, so the divisor is 10 − 1 = 9; the
        // expected entry belongs to the first wavelength.
        assertEquals(0.02 * Math.log10(10) / 9, onNode.get(0, 0), 1E-6);
        assertEquals(0.003, onNode.get(0, 1), 1E-6);
        // a constant on a grid point after the variables
        PropertySet tsmConstant = LUTForwardModelExample.createConfig(LUTForwardModelExample.writeLut(dir));
        // tsm becomes the constant and aot a variable, so the Jacobian's columns are aot then chl,
        // and after the two auxiliary values the vector reads aot 0.25, chl 3.
        tsmConstant.setValue("constants", new String[]{"tsm"});
        tsmConstant.setValue("variables", new String[]{"aot", "chl"});
        model = new LUTForwardModel(tsmConstant);
        model.init(new RasterDataNode[]{sunZenithBand(20)}, new double[]{5}, ProgressMonitor.NULL);
        aux = model.processAuxdata(new double[]{20}, new double[]{5});
        jacobian = model.getJacobianMatrix(new double[]{aux[0], aux[1], 0.25, 3});
        signal = model.getModeledSignal(new double[]{aux[0], aux[1], 0.25, 3});
        double[] aotNode = model.getModeledSignal(new double[]{aux[0], aux[1], 0.2, 3});
        chlNode = model.getModeledSignal(new double[]{aux[0], aux[1], 0.25, 1});
        for (int i = 0; i < 3; i++) {
            // aot 0.25 quotients back to the grid point 0.2, so the divisor is 0.25 − 0.2 = 0.05.
            assertEquals((signal[i] - aotNode[i]) / 0.05, jacobian.get(i, 0), 1E-5);
            assertEquals((signal[i] - chlNode[i]) / 2, jacobian.get(i, 1), 1E-6);
        }
    }

    @Test
    void invalidConfigurationsAreRejected() throws Exception {
        File description = LUTForwardModelExample.writeLut(dir);
        PropertySet noPath = LUTForwardModelExample.createConfig(description);
        noPath.setValue("pathToLut", null);
        assertEquals("Path to LUT must be set",
                     assertThrows(ValidationException.class, () -> initModel(noPath, 5)).getMessage());
        PropertySet countMismatch = LUTForwardModelExample.createConfig(description);
        countMismatch.setValue("wavelengthsOfReflectanceBands", new double[]{443, 560});
        assertEquals("Number of bands does not match number of wavelengths",
                     assertThrows(ValidationException.class, () -> initModel(countMismatch, 5)).getMessage());
        PropertySet notInLut = LUTForwardModelExample.createConfig(description);
        notInLut.setValue("reflectanceBands", new String[]{"rho_450"});
        notInLut.setValue("wavelengthsOfReflectanceBands", new double[]{450});
        // 450 matches no tabulated wavelength, which leaves no band at all.
        assertEquals("No valid signal bands or wavelengths set",
                     assertThrows(ValidationException.class, () -> initModel(notInLut, 5)).getMessage());
        // a wavelength missing from the table drops its band only
        notInLut.setValue("reflectanceBands", new String[]{"rho_450", "rho_560"});
        // Only rho_450 is dropped, so rho_560 with wavelength 560.4 counts as found in the table.
        notInLut.setValue("wavelengthsOfReflectanceBands", new double[]{450, 560.4});
        assertArrayEquals(new String[]{"rho_560"}, initModel(notInLut, 5).getRequiredSpectralBandNames());
        PropertySet bothGroups = LUTForwardModelExample.createConfig(description);
        bothGroups.setValue("constants", new String[]{"aot", "chl"});
        assertEquals("Constants and variables have same members",
                     assertThrows(ValidationException.class, () -> initModel(bothGroups, 5)).getMessage());
    }
}
