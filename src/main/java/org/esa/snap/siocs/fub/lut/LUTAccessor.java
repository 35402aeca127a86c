package org.esa.snap.siocs.fub.lut;

import com.bc.ceres.binding.ValidationException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads a Look-Up-Table description, a properties file, and opens the binary table it names.
 * <pre>
 * table = lut.bin                          binary table, relative to the description: big-endian
 *                                          32-bit floats, row-major in dimension order
 * reflectances_type = irradiance_reflectances
 * dimensions = sza, aot, chl, wavelength   all dimensions in table order, the spectral one last
 * &lt;dim&gt;.values = 0, 30, 60                grid values, increasing
 * &lt;dim&gt;.interpolation = linear            or exp (non-spectral dimensions; linear by default)
 * &lt;dim&gt;.formula = sunZenithAngle          makes the dimension angle dependent: an expression over
 *                                          sunZenithAngle, viewZenithAngle, sunAzimuthAngle and
 *                                          viewAzimuthAngle
 * &lt;dim&gt;.unit, &lt;dim&gt;.description           optional
 * </pre>
 */
public class LUTAccessor {

    private final File descriptionFile;
    private final Properties description = new Properties();
    private final String[] dimensions;

    public LUTAccessor(File descriptionFile) throws IOException {
        this.descriptionFile = descriptionFile.getAbsoluteFile();
        try (Reader reader = new FileReader(descriptionFile)) {
            description.load(reader);
        }
        dimensions = split(description.getProperty("dimensions", ""));
    }

    /**
     * Checks that there are a spectral and at least one other dimension, that every dimension has
     * grid values and that the table holds one float per grid combination.
     */
    public void validate() throws ValidationException {
        if (dimensions.length < 2) {
            throw new ValidationException("Look-Up-Table needs a spectral and at least one other dimension");
        }
        long size = 4;
        for (String dimension : dimensions) {
            if (split(description.getProperty(dimension + ".values", "")).length == 0) {
                throw new ValidationException("No values for dimension " + dimension);
            }
            size *= getDimValues(dimension).length;
        }
        File table = getTableFile();
        if (!table.isFile() || table.length() != size) {
            throw new ValidationException("Look-Up-Table " + table + " must hold " + size + " bytes");
        }
    }

    public double[] getDimValues(String name) {
        if (getDimIndex(name) == -1) {
            throw new IllegalArgumentException("No dimension " + name);
        }
        String[] texts = split(description.getProperty(name + ".values", ""));
        double[] values = new double[texts.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.parseDouble(texts[i]);
        }
        return values;
    }

    /**
     * Position of the named dimension in the table, -1 when there is none.
     */
    public int getDimIndex(String name) {
        for (int i = 0; i < dimensions.length; i++) {
            if (dimensions[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String[] getAngleDependentDims() {
        List<String> dims = new ArrayList<>();
        for (String name : getTargetNames()) {
            if (description.getProperty(name + ".formula") != null) {
                dims.add(name);
            }
        }
        return dims.toArray(new String[0]);
    }

    /**
     * Parallel to getAngleDependentDims.
     */
    public String[] getFormulaeForAngleDependentDims() {
        String[] dims = getAngleDependentDims();
        String[] formulae = new String[dims.length];
        for (int i = 0; i < dims.length; i++) {
            formulae[i] = description.getProperty(dims[i] + ".formula").trim();
        }
        return formulae;
    }

    /**
     * One name per non-spectral dimension.
     */
    public String[] getInterpolations() {
        String[] names = getTargetNames();
        String[] interpolations = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            interpolations[i] = description.getProperty(names[i] + ".interpolation", "linear").trim();
        }
        return interpolations;
    }

    /**
     * Absolute path of the description file.
     */
    public String getLUTPath() {
        return descriptionFile.getPath();
    }

    public int[] getLUTShapes() {
        int[] shapes = new int[dimensions.length];
        for (int i = 0; i < shapes.length; i++) {
            shapes[i] = getDimValues(dimensions[i]).length;
        }
        return shapes;
    }

    public int getNumberOfNonSpectralProperties() {
        return dimensions.length - 1;
    }

    public String getReflectancesType() {
        return description.getProperty("reflectances_type", "").trim();
    }

    /**
     * Names of the non-spectral dimensions, in table order.
     */
    public String[] getTargetNames() {
        String[] names = new String[getNumberOfNonSpectralProperties()];
        System.arraycopy(dimensions, 0, names, 0, names.length);
        return names;
    }

    public String getUnit(String name) {
        return description.getProperty(name + ".unit", "").trim();
    }

    public String getDescription(String name) {
        return description.getProperty(name + ".description", "").trim();
    }

    public ImageInputStream openLUTStream() throws IOException {
        return new FileImageInputStream(getTableFile());
    }

    private File getTableFile() {
        return new File(descriptionFile.getParentFile(), description.getProperty("table", "").trim());
    }

    private static String[] split(String list) {
        return list.isBlank() ? new String[0] : list.trim().split("\\s*,\\s*");
    }
}
