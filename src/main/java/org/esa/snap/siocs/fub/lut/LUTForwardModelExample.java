package org.esa.snap.siocs.fub.lut;

import Jama.Matrix;
import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.core.ProgressMonitor;
import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.datamodel.RasterDataNode;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Example: writes a small Look-Up-Table of a known formula, builds the forward model on it and
 * prints the modelled signal between grid points, the formula there, the Jacobian and the bounds.
 * Dimensions: the sun zenith angle (linear, from the angle band), aot (a constant, exponential
 * grid), the variables chl (exponential grid) and tsm (linear), and three wavelengths.
 * <p>
 * Usage: {@code LUTForwardModelExample [directory]} (default target/lut-example).
 */
public class LUTForwardModelExample {

    static final double[] SZA = {0, 30, 60};
    static final double[] AOT = {0.1, 0.2, 0.4};
    static final double[] CHL = {0.1, 1, 10};
    static final double[] TSM = {0, 5, 10};
    static final double[] WAVELENGTHS = {443, 560, 665};

    /**
     * The tabulated signal; linear in sza, tsm and the logarithms of aot and chl.
     */
    static double formula(double sza, double aot, double chl, double tsm, double wavelength) {
        return wavelength / 10000 + sza / 1000 + 0.01 * Math.log(aot / 0.1) / Math.log(2) + 0.02 * Math.log10(chl / 0.1) + 0.003 * tsm;
    }

    /**
     * Writes the description lut.txt and the table lut.bin into the directory; returns the description.
     */
    static File writeLut(File directory) throws IOException {
        directory.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(directory, "lut.bin")))) {
            for (double sza : SZA) {
                for (double aot : AOT) {
                    for (double chl : CHL) {
                        for (double tsm : TSM) {
                            for (double wavelength : WAVELENGTHS) {
                                out.writeFloat((float) formula(sza, aot, chl, tsm, wavelength));
                            }
                        }
                    }
                }
            }
        }
        File description = new File(directory, "lut.txt");
        try (PrintWriter out = new PrintWriter(description)) {
            out.println("table = lut.bin");
            out.println("reflectances_type = irradiance_reflectances");
            out.println("dimensions = sza, aot, chl, tsm, wavelength");
            out.println("sza.values = 0, 30, 60");
            out.println("sza.formula = sunZenithAngle");
            out.println("sza.unit = deg");
            out.println("sza.description = Sun zenith angle");
            out.println("aot.values = 0.1, 0.2, 0.4");
            out.println("aot.interpolation = exp");
            out.println("chl.values = 0.1, 1, 10");
            out.println("chl.interpolation = exp");
            out.println("chl.unit = mg m^-3");
            out.println("chl.description = Chlorophyll concentration");
            out.println("tsm.values = 0, 5, 10");
            out.println("tsm.unit = g m^-3");
            out.println("wavelength.values = 443, 560, 665");
        }
        return description;
    }

    /**
     * The configuration of the model: the LUT, three bands, sza from the band "sun_zenith", aot
     * constant, chl and tsm variable.
     */
    static PropertySet createConfig(File description) {
        PropertySet config = new PropertyContainer();
        config.addProperty(Property.create("pathToLut", description));
        config.addProperty(Property.create("reflectanceBands", new String[]{"rho_443", "rho_560", "rho_665"}));
        config.addProperty(Property.create("wavelengthsOfReflectanceBands", WAVELENGTHS.clone()));
        config.addProperty(Property.create("sunZenithAngle", "sun_zenith"));
        config.addProperty(Property.create("constants", new String[]{"aot"}));
        config.addProperty(Property.create("variables", new String[]{"chl", "tsm"}));
        return config;
    }

    /**
     * A product of 8 x 1 pixels whose band "sun_zenith" runs from 5 to 40 degrees.
     */
    static Band createSunZenithBand() {
        BufferedImage image = new BufferedImage(8, 1, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 8; x++) {
            image.getRaster().setSample(x, 0, 0, 5 + 5 * x);
        }
        Product product = new Product("scene", "example", 8, 1);
        Band band = product.addBand("sun_zenith", ProductData.TYPE_UINT8);
        band.setSourceImage(image);
        return band;
    }

    public static void main(String[] args) throws Exception {
        File description = writeLut(new File(args.length > 0 ? args[0] : "target/lut-example"));
        LUTForwardModel model = new LUTForwardModel(createConfig(description));
        double aot = 0.3;
        model.init(new RasterDataNode[]{createSunZenithBand()}, new double[]{aot}, ProgressMonitor.NULL);
        System.out.println("Model: " + model.getName() + ", bands " + Arrays.toString(model.getRequiredSpectralBandNames())
                           + ", wavelengths " + Arrays.toString(model.getWavelengths()));
        System.out.println("Parameters: " + Arrays.toString(model.getNonSpectralTargetBandNames()));
        double sza = 20;
        double chl = 3;
        double tsm = 2.5;
        double[] auxdata = model.processAuxdata(new double[]{sza}, new double[]{aot});
        double[] parameters = {auxdata[0], auxdata[1], chl, tsm};
        double[] signal = model.getModeledSignal(parameters);
        System.out.printf("sza=%s aot=%s chl=%s tsm=%s%n", sza, aot, chl, tsm);
        for (int i = 0; i < signal.length; i++) {
            System.out.printf("  %.0f nm: modelled %.6f, formula %.6f%n", WAVELENGTHS[i], signal[i], formula(sza, aot, chl, tsm, WAVELENGTHS[i]));
        }
        Matrix jacobian = model.getJacobianMatrix(parameters);
        System.out.println("Jacobian (rows: bands, columns: chl, tsm):");
        for (double[] row : jacobian.getArray()) {
            System.out.println("  " + Arrays.toString(row));
        }
        System.out.println("Lower bounds: " + Arrays.toString(model.getLowerBounds()));
        System.out.println("Upper bounds: " + Arrays.toString(model.getUpperBounds()));
        model.finishOptimization(signal, parameters);
        model.dispose();
    }
}
